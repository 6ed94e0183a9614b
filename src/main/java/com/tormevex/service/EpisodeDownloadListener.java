/*
 * Adapts the play-info callback to an EpisodeDownloader: the no-argument run reports failure, and
 * the episode variant reports success.
 */
package com.tormevex.service;

import com.tormevex.data.Callback;
import com.tormevex.data.Episode;

class EpisodeDownloadListener implements Callback {
	final EpisodeDownloader owner;

	EpisodeDownloadListener(final EpisodeDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onPlayInfoFailed();
	}

	@Override
	public void run(final Episode episode) {
		owner.onPlayInfoOk();
	}
}
