/*
 * Listener for the real-time Baidu splash ad, mirroring the cached one. The ad and bottom
 * containers become visible only when an ad is presented. Dismissal marks the splash as shown and
 * lets the activity jump now or after it regains focus.
 */
package com.tormevex.splash;

import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAdListener;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;

class RealTimeSplashListener implements SplashAdListener {

	final ActivitySplashBaidu activity;
	final RelativeLayout adContainer;
	final RelativeLayout bottomContainer;

	RealTimeSplashListener(ActivitySplashBaidu activity,
			RelativeLayout adContainer, RelativeLayout bottomContainer) {
		this.activity = activity;
		this.adContainer = adContainer;
		this.bottomContainer = bottomContainer;
	}

	@Override
	public void onAdClick() {
		Logger.info("ActivitySplashBaidu", "RT: onAdClick()");
	}

	@Override
	public void onAdDismissed() {
		Logger.info("ActivitySplashBaidu", "RT: onAdDismissed()");
		AppManager.getInstance().setSplashAlreadyShown(true);
		activity.onSplashDismissed();
	}

	@Override
	public void onAdFailed(String arg0) {
		Logger.warn("ActivitySplashBaidu", "RT: onAdFailed()");

		try {
			// On failure it waits 1.5 s before jumping to main, the same delay the cached listener
			// uses.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}

		activity.goToMain();
	}

	@Override
	public void onAdPresent() {
		Logger.warn("ActivitySplashBaidu", "RT: onAdPresent()");

		adContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.VISIBLE);
	}
}
