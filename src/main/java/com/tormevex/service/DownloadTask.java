package com.tormevex.service;

import com.tormevex.data.Video;

/**
 * Binds a video, its title and its downloader.
 */
class DownloadTask {
    public String title;
    public VideoDownloader downloader;
    public Video video;

    public DownloadTask(Video video, String title, VideoDownloader downloader) {
        this.video = video;
        this.title = title;
        this.downloader = downloader;
    }
}
