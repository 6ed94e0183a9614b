/*
 * Each handled message measures a DownloadClip's speed. Below 20 KB/s, after a first check that
 * had bytes to compare against, it stops the clip and sets failed. Otherwise it schedules the next
 * check.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

/**
 * 下载速度监控定时器
 */
class DownloadSpeedHandler extends Handler {

	final DownloadClip clip;

	DownloadSpeedHandler(DownloadClip clip, Looper looper) {
		super(looper);
		this.clip = clip;
	}

	@Override
	public void handleMessage(Message msg) {
		// The result is KB per second. For example, 204800 new bytes over a 5000 ms interval gives
		// 200 / 5 = 40.
		long currentSpeed = (clip.downloaded - clip.lastBytes) / 1024L / (AppConfig.speedCheckInterval / 1000L);
		Logger.info("DownloadClip", "download speed: " + currentSpeed + " KB");
		if (clip.lastBytes > 0L && currentSpeed < 20) {
			clip.stopDownload();
			clip.failed = true;
		} else {
			clip.handler.sendEmptyMessageDelayed(0, AppConfig.speedCheckInterval);
		}
		clip.lastBytes = clip.downloaded;
	}

}
