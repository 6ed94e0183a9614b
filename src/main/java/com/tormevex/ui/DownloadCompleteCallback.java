package com.tormevex.ui;

import com.tormevex.data.DoneCallback;

/**
 * Fetch completion may not arrive on the main thread, so the UI work is posted to mainHandler.
 */
class DownloadCompleteCallback implements DoneCallback {

    final DownloadedVideoFragment fragment;

    DownloadCompleteCallback(DownloadedVideoFragment f) {
        fragment = f;
    }

    @Override
    public void onFinished() {
        fragment.mainHandler.post(new DownloadedVideoRefreshRunnable(this));
    }
}
