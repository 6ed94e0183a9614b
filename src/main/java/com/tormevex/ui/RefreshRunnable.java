/*
 * Runs on the UI thread after a background delete finishes: passes the completed view to
 * disableSelection, notifies DownloadCenter with a null video and dismisses the progress dialog
 * that deleteSelected showed.
 */
package com.tormevex.ui;

import com.tormevex.data.DownloadCenter;

class RefreshRunnable implements Runnable {
    final DownloadListListener listener;

    RefreshRunnable(DownloadListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.disableSelection(listener.fragment.downloadedListView, listener.fragment.downloadedAdapter);
        DownloadCenter.getInstance().notifyVideoChanged(null);
        listener.fragment.dismissProgress();
    }
}
