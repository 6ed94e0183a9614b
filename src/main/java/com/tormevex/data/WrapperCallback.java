/*
 * Forwards Callback results to the episode and listener held by a VideoUrlCallback; run(Episode)
 * ignores its argument and reports that stored episode instead.
 */
package com.tormevex.data;

class WrapperCallback implements Callback {
	final VideoUrlCallback outer;

	WrapperCallback(VideoUrlCallback outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.episode.onPlayInfoFailed(outer.episode, outer.listener);
	}

	@Override
	public void run(Episode episode) {
		outer.episode.onPlayInfoLoaded(outer.episode, outer.listener);
	}

}
