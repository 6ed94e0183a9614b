package com.tormevex.ui;

import com.tormevex.data.DoneCallback;

/**
 * Deletion completion may not arrive on the main thread, so the UI work is posted to mainHandler.
 */
class EpisodeDeleteCallback implements DoneCallback {

    final DownloadedVideoFragment fragment;

    EpisodeDeleteCallback(DownloadedVideoFragment f) {
        fragment = f;
    }

    @Override
    public void onFinished() {
        fragment.mainHandler.post(new DownloadedVideoRefreshRunnable(this));
    }
}
