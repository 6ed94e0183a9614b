/*
 * Runs on the main thread after each finished episode delete. It ends selection mode and dismisses
 * the progress dialog. Once the video has no downloaded episodes left, it also drops the video
 * from the completed download list and notifies DownloadCenter with null.
 */
package com.tormevex.ui;

import com.tormevex.data.DownloadCenter;
import com.tormevex.data.DownloadList;

class DownloadedVideoRefreshRunnable implements Runnable {

    final EpisodeDeleteCallback callback;

    DownloadedVideoRefreshRunnable(EpisodeDeleteCallback deleteCallback) {
        callback = deleteCallback;
    }

    @Override
    public void run() {
        callback.fragment.disableSelection(callback.fragment.listView, callback.fragment.episodeAdapter);

        DownloadList list = DownloadCenter.getInstance().getCompletedList();

        // drop the video from the completed list once it has no episodes left
        if (!list.isEmpty() && callback.fragment.video.countDownloadedEpisodes() == 0) {
            list.remove(callback.fragment.video);
            DownloadCenter.getInstance().notifyVideoChanged(null);
        }

        callback.fragment.dismissProgress();
    }
}
