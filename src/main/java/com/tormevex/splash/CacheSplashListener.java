/*
 * Listener for the cached Baidu splash ad. It reveals the ad and bottom containers when the ad
 * appears. On dismissal it records the splash as shown and defers to the activity's dismissal
 * logic. If loading fails, it jumps to main after a pause.
 */
package com.tormevex.splash;

import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAdListener;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;

class CacheSplashListener implements SplashAdListener {

	final ActivitySplashBaidu activity;
	final RelativeLayout adContainer;
	final RelativeLayout bottomContainer;

	CacheSplashListener(ActivitySplashBaidu activity,
			RelativeLayout adContainer, RelativeLayout bottomContainer) {
		this.activity = activity;
		this.adContainer = adContainer;
		this.bottomContainer = bottomContainer;
	}

	@Override
	public void onAdClick() {
		Logger.info("ActivitySplashBaidu", "C: onAdClick()");
	}

	@Override
	public void onAdDismissed() {
		Logger.info("ActivitySplashBaidu", "C: onAdDismissed()");
		// Marking the splash as shown makes later splash-activity launches skip the ad and go
		// straight to main.
		AppManager.getInstance().setSplashAlreadyShown(true);

		activity.onSplashDismissed();
	}

	@Override
	public void onAdFailed(String arg0) {
		Logger.warn("ActivitySplashBaidu", "C: onAdFailed()");

		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}

		activity.goToMain();
	}

	@Override
	public void onAdPresent() {
		Logger.warn("ActivitySplashBaidu", "C: onAdPresent()");

		adContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.VISIBLE);
	}
}
