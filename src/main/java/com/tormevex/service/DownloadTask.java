package com.tormevex.service;

import com.tormevex.data.Video;

/**
 * Binds a video, its path and its downloader.
 */
class DownloadTask {
    public String path;
    public VideoDownloader downloader;
    public Video video;

    public DownloadTask(Video video, String path, VideoDownloader downloader) {
        this.video = video;
        this.path = path;
        this.downloader = downloader;
    }
}
