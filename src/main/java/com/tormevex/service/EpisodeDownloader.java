/*
 * Downloads one episode on its own thread. run marks it running and requests play info. On
 * success, downloadClip handles the current index, and ClipDownloadListener calls it again for the
 * next index, so clips are walked in order until the index reaches the clip count. Bytes from
 * finished clips accumulate in downloadedBytes. Ok, stopped and failed each clear running and
 * report to the listener with that total. start works once and refuses an instance built with a
 * null episode.
 */
package com.tormevex.service;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.DownloadProgressListener;
import com.tormevex.data.Episode;
import com.tormevex.videosource.PlayItem;
import com.tormevex.log.FileUtils;
import com.tormevex.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads one episode clip by clip on its own thread. Progress and the final outcome go to the
 * listener.
 */
public class EpisodeDownloader extends Thread  {
	static final String LOG_PREFIX = "DownloadEpisode";

	private DownloadProgressListener listener;

	Episode episode = null;
	private volatile boolean running;
    private volatile boolean stopRequested;
	private volatile boolean started;
	private int baiduId;
	private volatile boolean startFailed = false;

	/**
	 * index of the current downloaded clip
	 */
	volatile int clipIndex = 0;

	volatile long downloadedBytes = 0;
	volatile long totalSize = -1;

	/**
	 * Every DownloadClip started is added here, and none is removed in this class, so stopDownload
	 * can reach whichever one is still running.
	 */
	private volatile Queue activeClips = new ConcurrentLinkedQueue();



	/**
	 * A null episode leaves episode and listener null and sets startFailed, so start() logs and
	 * refuses instead of running.
	 */
	public EpisodeDownloader(final Episode episode, DownloadProgressListener listener) {
		if (episode == null) {
			startFailed = true;
		}
		else {
			this.episode = episode;
			this.baiduId = episode.mBaiduId;
			this.listener = listener;
		}
	}

	/**
	 * Entered from onPlayInfoOk and then from ClipDownloadListener.onOk after each clip. A stop
	 * request is honoured here only at clip boundaries; stopDownload halts clips that are already
	 * active.
	 */
	final void downloadClip(final int clipIndex)
    {
        if (stopRequested){
            onDownloadStopped();
            return;
        }

		// Once the index reaches the clip count, the episode completes; with zero clips it
		// completes at once.
		if (clipIndex < this.episode.getClipCount())
		{
			final String filePath = DownloadCenter.buildIndexedDirectory(episode, clipIndex);
			Logger.debug(LOG_PREFIX, "downloadClip(): " + clipIndex + "/" + this.episode.getClipCount() + ": " + filePath);

			final java.io.File downloaded = new java.io.File(filePath);
			// An existing file is reused only when the episode gives the clip a positive size. A
			// shorter file falls through to be downloaded again to the same path. Example: for a
			// size of 2,000,000, a 2,000,000-byte file adds those bytes and recurses to the next
			// index.
			if (downloaded.exists() && this.episode.getClipSize(clipIndex) > 0) {
				if (downloaded.length() < this.episode.getClipSize(clipIndex))
				{
					Logger.debug(LOG_PREFIX, "clip [" + clipIndex + "] partially downloaded, try to continue...");
				}
				else {
					this.downloadedBytes += downloaded.length();
					Logger.debug(LOG_PREFIX, "clip [" + clipIndex + "] already downloaded, try to download next clip...");
					// Each already-finished clip adds one recursive call before the first real
					// download starts.
					this.clipIndex += 1;
					downloadClip(this.clipIndex);
					return;
				}
			}

			// Wi-Fi is checked for every clip, so losing Wi-Fi between clips ends the episode as
			// stopped, not failed.
			if (AppManager.isWifiEnabled())
			{
				// Segments share clipIndex with the clip count and the on-disk path. Each
				// DownloadClip reports to a new ClipDownloadListener bound to this downloader.
				final PlayItem clip = (PlayItem) this.episode.getPlaySource().getSegments().get(clipIndex);
				DownloadClip dClip = new DownloadClip(clip.getUrl(), filePath, new ClipDownloadListener(EpisodeDownloader.this));
                dClip.start();
                activeClips.add(dClip);
			}
			else {
				this.onDownloadStopped();
			}

		}
		else {
			Logger.debug(LOG_PREFIX, "episode download ok: " + DownloadCenter.buildEncodedDirectory(episode)
					+ ", total size: " + this.downloadedBytes + " (" + this.downloadedBytes / 1024 / 1024 + "M)");

			this.onDownloadOk();
		}
	}

	/**
	 * status notification
	 */
	final void onProgress(final long downloadedBytes, final long totalSize) {
		if (listener != null)
			listener.onProgressUpdate(downloadedBytes, totalSize);
	}

	/**
	 * delegate the actual downloading work to episode analyzer and the file downloader
	 */
	private void startDownload() {
		// The episode is marked downloading before play info is requested; the reply comes back
		// through EpisodeDownloadListener.
		this.episode.setDownloading();
		this.requestPlayInfo();
	}

	private void requestPlayInfo() {
		this.episode.fetchPlayInfo(0, new EpisodeDownloadListener(EpisodeDownloader.this));
	}

	final void onPlayInfoOk() {
	    Logger.debug(LOG_PREFIX, "get episode play info ok");

		this.notifyStarted();

		// Downloading starts from the stored clipIndex, which is 0 on a new instance; clips
		// already on disk are then skipped by the size check.
		this.downloadClip(this.clipIndex);
	}

    final void onPlayInfoFailed() {
	    Logger.error(LOG_PREFIX, "failed to get episode play info");
	    this.onDownloadFailed();
    }

    /**
	 * download state notification
	 */
	private void notifyStarted() {
		Logger.debug(LOG_PREFIX, "download started: " + DownloadCenter.buildEpisodeTag(episode));

		if (listener != null)
			listener.onStarted();
	}

	private void onDownloadOk() {
		Logger.debug(LOG_PREFIX, "download ok: " + DownloadCenter.buildEpisodeTag(episode));
		// Completion is persisted in two places: a preferences flag keyed by the episode tag and a
		// ".cache" file in the download directory named from the encoded tag.
		AppConfig.getPreferences().edit().putBoolean(DownloadCenter.buildEpisodeTag(this.episode), true).commit();
		final String episodeCacheFile = DownloadCenter.buildEncodedTag(episode) + ".cache";
		FileUtils.createFile(AppConfig.getDownloadDir(), episodeCacheFile);

		this.episode.setDownloaded();
		this.running = false;
		// Reports "episode ok" with its byte total.
		if (listener != null)
			listener.onOk(this.downloadedBytes);
	}

	/**
	 * Marks the episode paused and reports the bytes so far, including clips finished before the
	 * stop.
	 */
	final void onDownloadStopped() {
		Logger.warn(LOG_PREFIX, "download stopped: " + DownloadCenter.buildIndexedDirectory(episode, clipIndex));
		this.episode.setPaused();
		this.running = false;

		if (listener != null)
			listener.onStopped(this.downloadedBytes);
	}

	/**
	 * Marks the episode errored and reports the bytes so far, as onDownloadStopped does.
	 */
	final void onDownloadFailed() {
		Logger.error(LOG_PREFIX, "download failed: " + DownloadCenter.buildIndexedDirectory(episode, clipIndex));
		this.episode.setError();
		this.running = false;
		if (listener != null)
			listener.onFailed(this.downloadedBytes);
	}

	/**
	 * Sets the flag that is checked at the next clip boundary, cancels the episode's tasks and
	 * stops running clips. The outcome reaches the listener later through the clip callbacks, not
	 * from this method.
	 */
	public void stopDownload() {
		Logger.debug(LOG_PREFIX, "stop download: " + DownloadCenter.buildEpisodeTag(this.episode));
		this.stopRequested = true;

		if (this.episode != null) {
			this.episode.cancelTasks();
		}

		// stop any partial active downloading clips
		for (Object item : activeClips)
		{
			DownloadClip clip = (DownloadClip) item;
			if (clip != null && clip.isRunning()) {
				clip.stopDownload();
			}
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	public Episode getEpisode() {
		return this.episode;
	}

	@Override
	public void run() {
	    // running is set on the new thread, so isRunning may still read false just after start()
	    // returns.
	    this.running = true;
		this.startDownload();
	}

	@Override
	public void start() {
	    // started is set only after super.start(), so a repeat call logs an error instead of
	    // reaching Thread.start a second time.
	    if (started || startFailed)
	    {
	    	Logger.error(LOG_PREFIX, "failed to start");
	    }
	    else {
			Logger.debug(LOG_PREFIX, "start download: " + DownloadCenter.buildEpisodeTag(this.episode));
		    super.start();
			this.started = true;
	    }
	}
}
