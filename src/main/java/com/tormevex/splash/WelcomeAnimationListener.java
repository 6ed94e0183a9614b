/*
 * When the welcome animation ends, waits a further 500 ms and then opens the main activity; start
 * and repeat events are ignored.
 */
package com.tormevex.splash;

import android.view.animation.Animation;

class WelcomeAnimationListener implements Animation.AnimationListener {

	final ActivityWelcome activity;

	WelcomeAnimationListener(ActivityWelcome activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		activity.goToMain();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
