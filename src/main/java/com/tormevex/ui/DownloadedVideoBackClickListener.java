/*
 * The toolbar's back button ends selection mode by calling disableSelection with the fragment's
 * list view and adapter.
 */
package com.tormevex.ui;

import android.view.View;

class DownloadedVideoBackClickListener implements View.OnClickListener {
    final DownloadedVideoFragment fragment;

    DownloadedVideoBackClickListener(DownloadedVideoFragment downloadedvideoFragment) {
        fragment = downloadedvideoFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.disableSelection(fragment.listView, fragment.episodeAdapter);
    }
}
