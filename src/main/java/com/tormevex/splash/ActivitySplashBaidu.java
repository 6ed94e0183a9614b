/*
 * Entry splash screen that chooses between the welcome page and a Baidu ad before opening the main
 * activity. onCreate starts a download scan, then reads a persisted launch counter. Below 5, or
 * while AppConfig disables splash ads, it bumps the counter and routes to the welcome page.
 * Otherwise it shows an ad, unless a splash was already shown or the launch came from the update
 * notification. The ad listeners call back onSplashDismissed or goToMain.
 */
package com.tormevex.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAd.SplashType;
import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.ActivityMain;

public class ActivitySplashBaidu extends Activity {

	/**
	 * Set when the ad is dismissed while the window lacks focus, so onRestart can retry the jump
	 * later.
	 */
	public boolean pendingJump = false;

	final void onSplashDismissed() {

		Logger.debug("ActivitySplashBaidu", "this.hasWindowFocus():"
				+ this.hasWindowFocus());

		// Jumps when focused or when a jump was already deferred, so the retry from onRestart
		// always jumps because pendingJump is then true.
		if (hasWindowFocus() || pendingJump) {
			goToMain();
		} else {
			pendingJump = true;
		}
	}

	private void loadSplashAd(Intent ad) {
		// Wi-Fi selects the real-time ad type; any other connection uses the cached type.
		boolean wifi = AppManager.isWifiEnabled();
		if (wifi)
			showSplashAd(SplashType.REAL_TIME);
		else
			showSplashAd(SplashType.CACHE);
	}

	private void showSplashAd(SplashType launchType) {

		RelativeLayout adsRl = (RelativeLayout) findViewById(R.id.adsRl);
		RelativeLayout bottomRl = (RelativeLayout) findViewById(R.id.bottomRl);

		if (launchType == SplashType.REAL_TIME) {
			final RealTimeSplashListener listener = new RealTimeSplashListener(
					this, adsRl, bottomRl);
			new SplashAd(this, adsRl, listener, "", true, SplashType.REAL_TIME);
		} else {
			final CacheSplashListener listener = new CacheSplashListener(this,
					adsRl, bottomRl);
			new SplashAd(this, adsRl, listener, "", true, SplashType.CACHE);
		}

	}

	/**
	 * Reuses the launching intent, so its extras such as cmd, video_id, type and launcher reach
	 * the target activity, then finishes this activity.
	 */
	private void jumpTo(Class clazz) {
		Intent intent = this.getIntent();
		Logger.debug(
				"ActivitySplashBaidu",
				"jump(): cmd["
						+ intent.getIntExtra("cmd", 0)
						+ "], baidu_id["
						+ intent.getIntExtra("video_id", 0)
						+ "], type["
						+ intent.getStringExtra("type")
						+ "]");
		intent.setClass(this, clazz);
		IntentLauncher.launch(this, intent);
		finish();
	}

	private int getShownCount() {
		SharedPreferences prefs = AppConfig.getPreferences();

		return prefs.getInt("splash-shown-time", 0);
	}

	final void goToMain() {
		jumpTo(ActivityMain.class);
	}

	private void goToWelcome() {
		jumpTo(ActivityWelcome.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DownloadCenter dc = DownloadCenter.getInstance();
		dc.scanDownloads(new PendingDataCallback(this));

		int showCount = getShownCount();
		// Example: a stored count of 4 gives no ad, is written back as 5, and the next launch can
		// show an ad if AppConfig enables it.
		boolean adsEnabled = showCount >= 5
				&& AppConfig.isSplashAdEnabled();
		if (!adsEnabled) {
			SharedPreferences.Editor editor = AppConfig.getPreferences().edit();
			showCount++;
			editor.putInt("splash-shown-time", showCount).commit();

			goToWelcome();

			// The main service is started with code 100 on both branches that show a splash; the
			// direct jump to main does not start it here.
			AppManager.startMainService(100);
		} else {
			String launcher = this.getIntent().getStringExtra("launcher");
			Logger.debug("ActivitySplashBaidu", "launcher [" + launcher + "]");

			if (!AppManager.getInstance().isSplashAlreadyShown()
					&& (TextUtils.isEmpty(launcher) || !launcher
							.equalsIgnoreCase("com.tormevex.android.HomeService.Notification.Update"))) {
				AppManager.startMainService(100);

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setContentView(R.layout.splash_baidu);
				this.loadSplashAd(this.getIntent());
			} else {
				goToMain();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 必须先调用setIntent更新当前Intent
		Logger.debug("ActivitySplashBaidu",
				"onNewIntent(): set new intent as current intent");
		// This lets a later jumpTo forward the new intent's extras rather than those of the intent
		// that created the activity.
		setIntent(intent);
		this.loadSplashAd(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (pendingJump) {
			onSplashDismissed();
		}
	}
}
