package com.tormevex.service;

/**
 * task to start next episode download
 */
class NextEpisodeTask implements Runnable {
	final VideoEpisodeListener owner;

	NextEpisodeTask(final VideoEpisodeListener listener) {
		this.owner = listener;
	}

	@Override
	public void run() {
		owner.owner.downloadNextEpisode();
	}
}
