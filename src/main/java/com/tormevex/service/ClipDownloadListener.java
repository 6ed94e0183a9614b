/*
 * Receives one clip's events for an EpisodeDownloader and folds that clip's bytes into the owner's
 * running total. On success it advances the owner to the next clip index, so clips download
 * strictly one after another.
 */
package com.tormevex.service;

import com.tormevex.data.DownloadProgressListener;
import com.tormevex.log.Logger;

class ClipDownloadListener implements DownloadProgressListener {
	final EpisodeDownloader owner;

	ClipDownloadListener(final EpisodeDownloader downloader) {
		this.owner = downloader;
	}

	@Override
	public void onProgressUpdate(final long downloaded, final long total) {
		// totalSize starts at -1 and is filled from the episode on the first progress event.
		// Reported progress is finished clips plus the current one: 3,000,000 already done plus
		// 500,000 now gives 3,500,000.
		if (owner.totalSize == -1)
			owner.totalSize = owner.episode.getTotalSize();

		owner.onProgress(this.owner.downloadedBytes + downloaded, this.owner.totalSize);
	}

	@Override
	public void onOk(final long downloadedBytes) {
		owner.downloadedBytes += downloadedBytes;
		Logger.debug(EpisodeDownloader.LOG_PREFIX, "try to download next clip...");
		owner.clipIndex += 1;
		owner.downloadClip(owner.clipIndex);
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onStopped(final long downloadedBytes) {
		owner.downloadedBytes += downloadedBytes;
		owner.onDownloadStopped();
	}

	@Override
	public void onFailed(final long downloadedBytes) {
		owner.downloadedBytes += downloadedBytes;
		owner.onDownloadFailed();
	}
}
