/*
 * After the download scan started by the Baidu splash completes, starts the main service with code
 * 110 only when some download is still listed as in progress.
 */
package com.tormevex.splash;

import com.tormevex.app.AppManager;
import com.tormevex.data.CompletionCallback;
import com.tormevex.data.DownloadCenter;

class PendingDataCallback implements CompletionCallback {

	final ActivitySplashBaidu activity;

	PendingDataCallback(ActivitySplashBaidu activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		DownloadCenter dc = DownloadCenter.getInstance();

		if (!dc.getDownloadingList().isEmpty()) {
			AppManager.startMainService(110);
		}
	}
}
