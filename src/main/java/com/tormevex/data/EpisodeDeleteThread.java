package com.tormevex.data;

/**
 * Deletes one downloaded episode's files in the background, saves its video, then reports done.
 */
final class EpisodeDeleteThread extends Thread {
    final Episode episode;
    final DoneCallback callback;

    EpisodeDeleteThread(Episode episode, DoneCallback callback) {
        this.episode = episode;
        this.callback = callback;
    }

    @Override
    public void run() {
        DataManager.deleteEpisodeFiles(episode);
        DataManager.saveVideo(DownloadCenter.findVideoById(episode.mBaiduId));
        // The callback runs on this background thread, so a callback that touches views has to
        // post to the UI thread itself.
        if (callback != null) {
            callback.onFinished();
        }
    }
}
