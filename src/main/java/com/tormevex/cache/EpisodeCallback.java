/*
 * Receives the outcome of the episode's play-info fetch for HttpGetProxy and passes it on to the
 * proxy's playListener if one is set. On failure it only logs and forwards the no-argument run.
 */
package com.tormevex.cache;

import com.tormevex.app.AppConfig;
import com.tormevex.data.Callback;
import com.tormevex.data.Episode;
import com.tormevex.log.Logger;

/**
 * Starts the proxy once play info arrives. The byte size of the cached clip is minCacheSize.
 */
class EpisodeCallback implements Callback {

	final HttpGetProxy proxy;
	final int maxCacheFiles;

	EpisodeCallback(HttpGetProxy proxy, int maxCacheFiles) {
		this.proxy = proxy;
		this.maxCacheFiles = maxCacheFiles;
	}

	@Override
	public void run() {
		Logger.error("player.proxy.HttpGetProxy", "failed to get episode play info");
		if (proxy.playListener != null) {
			proxy.playListener.run();
		}
	}

	@Override
	public void run(Episode newEpisode) {
		Logger.debug("player.proxy.HttpGetProxy", "get episode play info ok");
		String dir = AppConfig.getCacheDir();
		long size = newEpisode.getClipSize(0);
		// Must run before resolveEpisode, whose cacheMedia relies on the cacheDir and minCacheSize
		// set here.
		proxy.startServer(dir, size, maxCacheFiles);
		proxy.resolveEpisode();
		if (proxy.playListener != null) {
			proxy.playListener.run(newEpisode);
		}
	}

}
