/*
 * Runnable posted from ActivitySplashDomob.onCreate that passes the activity and its splash_holder
 * view to the activity's splashAd.
 */
package com.tormevex.splash;

import com.tormevex.R;

class DomobSplashLaunchTask implements Runnable {

	final ActivitySplashDomob activity;

	DomobSplashLaunchTask(ActivitySplashDomob activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 显示开屏广告
		activity.splashAd.a(activity,
				activity.findViewById(R.id.splash_holder));
	}
}
