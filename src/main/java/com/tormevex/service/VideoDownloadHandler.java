/*
 * Main-looper handler for one VideoDownloader. Message 0 makes the owner try its next episode;
 * other codes are ignored.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VideoDownloadHandler extends Handler {
	final VideoDownloader owner;

	VideoDownloadHandler(final VideoDownloader downloader, final Looper looper) {
		super(looper);
		this.owner = downloader;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
			case 0: {
				this.owner.downloadNextEpisode();
				break;
			}
		}
	}
}
