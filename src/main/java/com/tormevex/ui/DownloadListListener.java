/*
 * Callback for each background video delete started by deleteSelected; onFinished posts
 * RefreshRunnable through runOnUiThread, so its view work runs on the UI thread.
 */
package com.tormevex.ui;

import com.tormevex.data.DoneCallback;

class DownloadListListener implements DoneCallback {

    final DownloadFragment fragment;

    DownloadListListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
    }
}
