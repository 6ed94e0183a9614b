/*
 * Marks every episode in the fragment's list as selected, then calls notifyDataSetChanged so the
 * adapter redraws the rows from the changed flags.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.data.Episode;

class DownloadedVideoSelectAllClickListener implements View.OnClickListener {
    final DownloadedVideoFragment fragment;

    DownloadedVideoSelectAllClickListener(DownloadedVideoFragment downloadedVideoFragment) {
        fragment = downloadedVideoFragment;
    }

    @Override
    public void onClick(View view) {
        for (Object object : fragment.episodes) {
            Episode episode = (Episode) object;
            episode.select();
        }

        fragment.episodeAdapter.notifyDataSetChanged();
    }
}
