/*
 * Adds per-episode success and failure to the video-level progress events.
 */
package com.tormevex.service;

import com.tormevex.data.DownloadProgressListener;
import com.tormevex.data.Episode;

public interface VideoDownloadCallback extends DownloadProgressListener {
	void onEpisodeOk(long totalBytes, Episode episode);
	void onEpisodeFailed(long totalBytes);
}
