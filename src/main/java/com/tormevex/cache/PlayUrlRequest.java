package com.tormevex.cache;

import com.tormevex.data.Episode;

/**
 * What the proxy is asked to play: the video's title and id and the episode to cache.
 */
public class PlayUrlRequest {

	final String title;
	final int videoId;
	final Episode episode;

	/**
	 * Stores the arguments as given, without checks.
	 */
	public PlayUrlRequest(String title, int videoId, Episode episode) {
		this.title = title;
		this.videoId = videoId;
		this.episode = episode;
	}

}
