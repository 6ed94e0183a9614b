/*
 * Serves a video episode through a loopback HTTP proxy backed by a disk cache. The constructor
 * asks the episode for play info. On success EpisodeCallback calls startServer, which binds the
 * listening socket and starts AcceptLoopThread, and then resolveEpisode, which passes the first
 * clip to cacheMedia to start a DownloadThread. getLocalUrl blocks its caller while RedirectThread
 * and LocalUrlThread fill redirectUrl and localUrl. Fields such as stopped, daemon, currentSession
 * and startOffset are shared with those threads, and stop ends the server by setting stopped and
 * closing the socket.
 */
package com.tormevex.cache;

import android.text.TextUtils;

import com.tormevex.data.Callback;
import com.tormevex.data.DataManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.videosource.PlayItem;
import com.tormevex.log.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;

public class HttpGetProxy {

	int port;
	String host;
	ServerSocket daemon = null;
	int sessionId = -1;

	private DownloadThread downloadThread = null;
	Segment cacheInfo = null;
	String redirectUrl;

	String mediaUrl;
	private String cacheDir = null;
	private boolean ready = false;
	volatile boolean stopped = false;
	/**
	 * Never changed in this class, so resolveEpisode always caches the first segment.
	 */
	private int clipIndex = 0;

	String sourceUrl;
	String localUrl;
	private final String key;
	Callback playListener;
	SocketAddress address;
	String cachePath;
	/**
	 * Write offset handed to each new DownloadThread; volatile for reads across threads.
	 */
	volatile long startOffset = 0;
	private volatile long duration = 0;
	ProxySession currentSession = null;
	private PlayUrlRequest request = null;
	private long minCacheSize;
	private int maxCacheFiles;
	
	private PlayerCallback callback;

	// ///////////////////////////////////////////////////////////////////////////
	// // Parte 1, initialization functions
	public HttpGetProxy(String key, PlayUrlRequest request, int maxCacheFiles) {
		this.key = key;
		this.request = request;
		this.request.episode.fetchPlayInfo(1, new EpisodeCallback(this, maxCacheFiles));
	}

	void startServer(String cacheDir, long minCacheSize, int maxCacheFiles) {
		try {
			this.cacheDir = cacheDir;
			this.minCacheSize = minCacheSize;
			this.maxCacheFiles = maxCacheFiles;
			host = "127.0.0.1";
			daemon = new ServerSocket(0, 1, InetAddress.getByName(host));
			port = daemon.getLocalPort();
			File cacheDirFile = new File(this.cacheDir);
			cacheDirFile.mkdirs();
			new AcceptLoopThread(this).start();
			// Stays false if binding or thread start throws. isCacheValid later recomputes it from
			// the directory alone.
			ready = true;
		} catch (Exception e) {
			ready = false;
		}
	}

	final void resolveEpisode() {
		String key = DownloadCenter.buildEpisodeKey(request.episode, clipIndex);
		try {
			PlayItem item = (PlayItem) request.episode.getPlaySource().getSegments().get(clipIndex);
			cacheMedia(key, item.getUrl(), true);
		} catch (Exception e) {
			Logger.error("player.proxy.HttpGetProxy", ProxyUtils.stackTraceOf(e));
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// part 2, external interfaces
	public String getLocalUrl(String key) {
		String result = "";
		// Only the key given to the constructor gets a URL. A null, empty or different key yields
		// "".
		if (TextUtils.isEmpty(this.key) || !this.key.equals(key)) {
			return result;
		}
		if (!isCacheValid()) {
			// Without a usable cache the remote mediaUrl is returned unproxied.
			result = mediaUrl;
		} else {
			// Reset first, so the caller gets "" if localUrl is not set before the second wait
			// ends.
			localUrl = "";
			synchronized (this) {
				// Starting the worker while holding the monitor means its notify cannot run until
				// this thread is inside wait, so the wake-up is not lost. Each wait gives up after
				// 5 s, so the call can take about 10 s in the worst case.
				new RedirectThread(this).start();
				try {
					this.wait(5000);
				} catch (InterruptedException e) {
					Logger.error("player.proxy.HttpGetProxy", ProxyUtils.stackTraceOf(e));
				}
			}
			synchronized (this) {
				new LocalUrlThread(this).start();
				try {
					this.wait(5000);
				} catch (InterruptedException e) {
					Logger.error("player.proxy.HttpGetProxy", ProxyUtils.stackTraceOf(e));
				}
			}
			Logger.debug("player.proxy.HttpGetProxy", "getLocalURL(): " + localUrl);
			result = localUrl;
		}
		return result;
	}

	public synchronized void stop() {
		Logger.debug("player.proxy.HttpGetProxy", "stop proxy");
		stopped = true;
		stopCurrentDownload();
		// closing the server socket ends the accept threads blocked in accept()
		try {
			if (daemon != null)
				daemon.close();
		} catch (Exception e) {
		}
		if (currentSession != null)
			currentSession.stop();
	}

	public synchronized void setDuration(long duration) {
		Logger.verbose("player.proxy.HttpGetProxy", "setDuration(): " + duration);
		// Negative values are stored as 0; for example, -1 becomes 0.
		if (duration < 0)
			duration = 0;
		this.duration = duration;
	}

	public void setCallback(PlayerCallback callback) {
		this.callback = callback;
	}
	
	public void setPlayListener(Callback cb) {
		this.playListener = cb;
	}

	public void cacheMedia(String key, String url, boolean startDownload) {
		if (isCacheValid()) {
			// Trims the cache directory to maxCacheFiles before this clip's file is chosen.
			DataManager.trimCacheDir(cacheDir, maxCacheFiles);
			mediaUrl = url;
			String fileName = ProxyUtils.fileNameOf(key);
			cachePath = cacheDir + File.separator + fileName;
			File cacheFile = new File(cachePath);
			// An existing file, even a partial one, starts no new download here.
			if (cacheFile.exists()) {
				Logger.debug("player.proxy.HttpGetProxy", "cache file exist: " + cachePath
						+ ", size: " + cacheFile.length());
			} else {
				// Signals any running download to stop. The old thread may still finish its
				// current read while the new one starts.
				stopCurrentDownload();
				if (startDownload) {
					downloadThread = new DownloadThread(mediaUrl,
							cachePath, startOffset, minCacheSize);
					downloadThread.startDownload();
				}
			}
		}
	}

	public void stopCurrentDownload() {
		// Only a thread still marked as downloading is signalled, and this call does not wait for
		// it to end.
		if (downloadThread != null && downloadThread.isDownloading()) {
			downloadThread.stopDownload();
		}
	}

	/**
	 * Side effect: ready is recomputed here. It is true only if the directory exists and has room
	 * for more than minCacheSize bytes.
	 */
	public boolean isCacheValid() {
		// Needs cacheDir from startServer, because new File(null) throws NullPointerException.
		// Example: with minCacheSize 8 MB and 5 MB usable, it returns false.
		if (!(ready = new File(cacheDir).exists()))
			return ready;
		else
			return ready = new File(this.cacheDir).getUsableSpace() > this.minCacheSize;
	}

}
