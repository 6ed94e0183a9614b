/*
 * Runs on downloader threads and moves each event onto the service's UI handler, with either the
 * video id in arg1 or an object in obj. Progress is the only event passed straight to the service
 * instead. Video-level endings remove the head download; episode-level endings reset the video's
 * episode state and leave the head in place.
 */
package com.tormevex.service;

import com.tormevex.data.Episode;
import com.tormevex.data.Video;

/**
 * Sends video download events to the service UI handler with codes 1000 to 1006, which
 * ServiceMessageHandler handles.
 */
class ServiceDownloadCallback implements VideoDownloadCallback {
    final Video video;
    final SHQService service;

    ServiceDownloadCallback(final SHQService service, final Video video) {
        this.service = service;
        this.video = video;
    }

    @Override
    public void onStarted() {
        // Sends 1000, which the handler broadcasts as started.
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1000, video.mBaiduId, 0));
    }

    @Override
    public void onProgressUpdate(final long downloaded, final long total) {
        service.updateDownloadProgress(video.mBaiduId, downloaded, total);
    }

    @Override
    public void onOk(final long downloadedBytes) {
        // The three video-level endings share this order: remove the head download, then post.
        // Stopped sends only the id, while ok and failed send the Video itself.
        service.removeHeadDownload();
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1003, video));
    }

    @Override
    public void onEpisodeOk(long totalBytes, Episode episode) {
        // The head download stays in place here because the video downloader continues with its
        // next episode.
        video.resetEpisodeState();
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1005, episode));
    }

    @Override
    public void onStopped(final long downloadedBytes) {
        service.removeHeadDownload();
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1002, video.mBaiduId, 0));
    }

    @Override
    public void onFailed(final long downloadedBytes) {
        service.removeHeadDownload();
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1004, video));
    }

    @Override
    public void onEpisodeFailed(long totalBytes) {
        video.resetEpisodeState();
        service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1006, video));
    }

}
