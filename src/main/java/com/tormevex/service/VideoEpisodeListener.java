package com.tormevex.service;

import com.tormevex.data.DownloadProgressListener;
import com.tormevex.data.Episode;

/**
 * Relays one episode's events to its video downloader.
 */
class VideoEpisodeListener implements DownloadProgressListener {
	final VideoDownloader owner;
	final Episode episode;

	VideoEpisodeListener(final VideoDownloader owner, final Episode episode) {
		this.owner = owner;
		this.episode = episode;
	}

	@Override
	public void onProgressUpdate(final long downloaded, final long total) {
		// The episode's own total replaces the total passed in.
		this.owner.onProgress(downloaded, this.episode.getTotalSize());
	}

	@Override
	public void onOk(final long downloadedBytes) {
		owner.totalBytes += downloadedBytes;
		owner.onProgress(downloadedBytes, this.episode.getTotalSize());

		// notify owner to download next episode
		this.owner.episodeQueue.poll();
		this.owner.onEpisodeOk(this.episode);
		this.owner.downloadNextEpisode();
	}

	@Override
	public void onStarted() {
		this.owner.onVideoStarted();
	}

	@Override
	public void onStopped(final long downloadedBytes) {
		owner.totalBytes += downloadedBytes;
		owner.onProgress(downloadedBytes, this.episode.getTotalSize());
		this.owner.onVideoStopped();
	}

	@Override
	public void onFailed(final long downloadedBytes) {
		owner.totalBytes += downloadedBytes;
		owner.onProgress(downloadedBytes, this.episode.getTotalSize());

		// remove the failed episode from the queue
		this.owner.episodeQueue.poll();
		this.owner.onEpisodeFailed();

		// continue with the next episode after one second
		this.owner.handler.postDelayed(new NextEpisodeTask(this), 1000);
	}
}
