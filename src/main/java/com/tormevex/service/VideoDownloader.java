/*
 * Downloads a video's episodes one at a time. run calls downloadNextEpisode, which gets the next
 * episode from the video, starts an EpisodeDownloader for it and queues it. VideoEpisodeListener
 * polls the queue when an episode ends and continues, at once on success or after one second on
 * the main looper on failure. When no episode is left, the video ends ok if all episodes are
 * finished and failed otherwise. A stop ends the whole video.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.app.AppManager;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloader for one specified video
 */
public class VideoDownloader extends Thread {
	private Video video = null;
	private int baiduId;
	private VideoDownloadCallback callback;

	private volatile boolean started;
	private volatile boolean running;
    private volatile boolean stopRequested;

	private volatile boolean startFailed = false;

	/**
	 * Sum of bytes from ended episodes, added by VideoEpisodeListener and passed with every video-
	 * and episode-level callback.
	 */
	volatile long totalBytes = 0;

	/**
	 * The head is the episode being downloaded; currentEpisode reads it, and listeners poll it
	 * when that episode ends.
	 */
	volatile Queue episodeQueue = new ConcurrentLinkedQueue();

	/**
	 * Bound to the main looper, so delayed continuations run on the main thread rather than on
	 * this thread.
	 */
	final Handler handler = new VideoDownloadHandler(this, Looper.getMainLooper());


	final void onProgress(final long downloadedBytes, final long totalSize) {
		if (callback != null)
			callback.onProgressUpdate(downloadedBytes, totalSize);
	}

	final void onEpisodeOk(Episode episode) {
		Logger.debug("DownloadVideo", "episode download ok: " + video.mTitle);

		if (callback != null) {
			callback.onEpisodeOk(totalBytes, episode);
		}
	}

	/**
	 * Without Wi-Fi the whole video fails, whereas EpisodeDownloader treats Wi-Fi loss between
	 * clips as a stop. A null episode does nothing.
	 */
	private void downloadEpisode(Episode episode) {
		if (this.stopRequested) {
			onVideoStopped();
		}
		else {
			if (episode != null) {
				if (AppManager.isWifiEnabled()){
					// delegate the downloading to episode downloader
					EpisodeDownloader episodeDownloader = new EpisodeDownloader(episode, new VideoEpisodeListener(this, episode));
					episodeDownloader.start();

					// add to queue
					episodeQueue.add(episodeDownloader);
				} else {
					onVideoFailed();
				}
			}
		}
	}

	private void scheduleNext() {
		// delegate to the download queue
		downloadNextEpisode();
	}

	final void onVideoStarted() {
		Logger.debug("DownloadVideo", "download started: " + video.mTitle);
		video.setDownloading();
		if (callback != null) {
			callback.onStarted();
		}
	}

	private void onVideoOk() {
		Logger.debug("DownloadVideo", "download ok: " + video.mTitle);

		video.setDownloaded();
		if (callback != null)
			callback.onOk(totalBytes);
	}

	final void onVideoStopped() {
		Logger.warn("DownloadVideo", "download stopped: " + video.mTitle);

		video.setPaused();
		if (callback != null)
			callback.onStopped(totalBytes);
	}

	private void onVideoFailed() {
		Logger.error("DownloadVideo", "download failed: " + video.mTitle);

		video.setError();
		if (callback != null)
			callback.onFailed(totalBytes);
	}

	final void onEpisodeFailed() {
		Logger.error("DownloadVideo", "episode download failed: " + video.mTitle);

		if (callback != null)
			callback.onEpisodeFailed(totalBytes);
	}

	/**
	 * Synchronized because it is entered from run, from episode callbacks after a success and from
	 * the main looper after a failure's delay.
	 */
	final synchronized void downloadNextEpisode() {

		Logger.debug("DownloadVideo", "try to download next episode...");
		Episode nextEpisode = video.nextEpisodeToDownload();

		if (nextEpisode != null) {
			Logger.debug("DownloadVideo", "found next episode: " + nextEpisode.getTitle(video.mType));

			// delegate to episode downloader to update sub state
			this.downloadEpisode(nextEpisode);
		}
		else if (video.isAllEpisodesFinished()) {
			// all done
			this.onVideoOk();
		}
	    else {
			// failed
			this.onVideoFailed();
		}

	}


	public VideoDownloader(Video video, VideoDownloadCallback listener) {
		if (video == null)
			startFailed = true;
		else {
			this.video = video;
			this.baiduId = video.mBaiduId;
			this.callback = listener;
		}
	}

	/**
	 * Sets the flag that is checked before the next episode starts and stops every running episode
	 * downloader in the queue.
	 */
	public void stopDownload() {
		this.stopRequested = true;
		if (this.episodeQueue != null) {
			for (Object item : this.episodeQueue) {
				EpisodeDownloader downloader = (EpisodeDownloader) item;
				if (downloader != null && downloader.isRunning()) {
					downloader.stopDownload();
				}
			}
		}
	}

	public Episode currentEpisode() {
		if (episodeQueue != null && !episodeQueue.isEmpty()) {
			return ((EpisodeDownloader) this.episodeQueue.peek()).getEpisode();
		}

		return null;
	}

	@Override
	public void run() {
		this.running = true;
		this.scheduleNext();
	}

	@Override
	public void start() {
		// Same single-start guard as EpisodeDownloader: a repeat start or a null video only logs.
		if (started || startFailed) {
			Logger.error("DownloadVideo", "failed to start video: " + (video != null ? video.mTitle : null));
		}
		else {
			super.start();
			started = true;
		}
	}



}
