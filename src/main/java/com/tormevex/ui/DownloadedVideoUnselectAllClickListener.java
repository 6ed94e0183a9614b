/*
 * Clears the selected flag on every episode in the fragment's list and calls notifyDataSetChanged
 * so the adapter redraws. Selection mode itself stays on.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.data.Episode;

class DownloadedVideoUnselectAllClickListener implements View.OnClickListener {
    final DownloadedVideoFragment fragment;

    DownloadedVideoUnselectAllClickListener(DownloadedVideoFragment downloadedvideoFragment) {
        fragment = downloadedvideoFragment;
    }

    @Override
    public void onClick(View view) {
        for (Object object : fragment.episodes) {
            Episode episode = (Episode) object;
            episode.deselect();
        }

        fragment.episodeAdapter.notifyDataSetChanged();
    }
}
