package com.tormevex.data;

/**
 * Binds one Episode to a Callback so the episode can request or finalize its own URL later.
 */
class EpisodeCallback implements Callback {

	final Episode episode;
	final Callback callback;

	EpisodeCallback(final Episode episode, Callback callback) {
		this.episode = episode;
		this.callback = callback;
	}

	@Override
	public void run() {
		episode.onPlayInfoFailed(episode, callback);
	}

	@Override
	public void run(Episode episode) {
		// Finalizes with the episode passed in, not the stored one; only the receiver of
		// onPlayInfoLoaded is fixed.
		this.episode.onPlayInfoLoaded(episode, callback);
	}

}
