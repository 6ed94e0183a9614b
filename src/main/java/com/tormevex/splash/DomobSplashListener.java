/*
 * Callback given to the Domob splash object: a() records the splash as shown, b() sends the
 * activity to main through onSplashClosed, and c() only logs.
 */
package com.tormevex.splash;

import cn.domob.android.ads.w;

import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;

class DomobSplashListener implements w {

	final ActivitySplashDomob activity;

	DomobSplashListener(ActivitySplashDomob activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		Logger.info("ActivitySplashDomob", "onRTSplashStart");
		AppManager.getInstance().setSplashAlreadyShown(true);
	}

	@Override
	public void b() {
		Logger.info("ActivitySplashDomob", "onRTSplashClosed");
		activity.onSplashClosed();
	}

	@Override
	public void c() {
		Logger.info("ActivitySplashDomob", "onRTSplashLoadFailed");
	}
}
