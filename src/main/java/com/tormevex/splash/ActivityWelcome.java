/*
 * Welcome page for early launches. It plays a 1.5 s animation whose alpha stays at 1.0, so nothing
 * visibly fades, and when the animation ends WelcomeAnimationListener opens the main activity with
 * the current intent. Launches from the update notification skip the animation and go to main at
 * once.
 */
package com.tormevex.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.tormevex.R;
import com.tormevex.log.Logger;
import com.tormevex.ui.ActivityMain;

public class ActivityWelcome extends Activity {

	private View welcomeView;

	final void goToMain() {
		Intent intent = this.getIntent();
		intent.setClass(this, ActivityMain.class);
		startActivity(intent);

		finish();
	}

	private void playWelcomeAnimation(Intent intent) {
		// A null intent does nothing here, leaving the page on screen with no jump.
		if (intent != null) {
			String launcher = intent.getStringExtra("launcher");
			Logger.debug("WelcomeActivity", "launcher [" + launcher + "]");

			if (TextUtils.isEmpty(launcher)
					|| !launcher.equalsIgnoreCase("com.tormevex.android.HomeService.Notification.Update")) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
				aa.setDuration(1500);
				welcomeView.startAnimation(aa);
				aa.setAnimationListener(new WelcomeAnimationListener(this));
			} else {
				goToMain();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("WelcomeActivity", "onCreate()");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		welcomeView = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(welcomeView);

		Intent intent = this.getIntent();
		playWelcomeAnimation(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 必须先调用setIntent更新当前Intent
		Logger.debug("WelcomeActivity",
				"onNewIntent(): set new intent as current intent");
		// Replacing the intent first makes goToMain forward the new intent instead of the one from
		// onCreate.
		setIntent(intent);
		playWelcomeAnimation(intent);
	}
}
