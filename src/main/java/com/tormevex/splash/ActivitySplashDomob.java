/*
 * Alternative splash screen that shows a Domob full-screen ad and then opens the main activity
 * with the launching intent's extras. onCreate shows the ad only when no splash was already shown
 * and the launch did not come from the update notification; otherwise it jumps straight to main.
 * DomobSplashListener calls onSplashClosed when done, and DomobSplashLaunchTask, posted to a
 * handler, hands the splash_holder view to splashAd.
 */
package com.tormevex.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.domob.android.ads.DomobSplashAd.DomobSplashMode;
import cn.domob.android.ads.v;

import com.tormevex.R;
import com.tormevex.app.AppManager;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.ActivityMain;

public class ActivitySplashDomob extends Activity {

	/**
	 * Created in onCreate and read by DomobSplashLaunchTask; it stays null on the direct-jump
	 * branch.
	 */
	v splashAd;
	private final boolean skipSplash = false;

	final void onSplashClosed() {
		jumpToMain();
	}

	private void jumpToMain() {
		Intent intent = this.getIntent();
		Logger.debug(
				"ActivitySplashDomob",
				"jump(): cmd["
						+ intent.getIntExtra("cmd", 0)
						+ "], baidu_id["
						+ intent.getIntExtra("video_id", 0)
						+ "], type["
						+ intent.getStringExtra("type")
						+ "]");
		intent.setClass(this, ActivityMain.class);

		// The splash finishes before the main activity starts, and the forwarded intent keeps its
		// cmd, video_id and type extras.
		finish();
		IntentLauncher.launch(this, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String launcher = this.getIntent().getStringExtra("launcher");
		Logger.debug("ActivitySplashDomob", "launcher [" + launcher + "]");

		if (!skipSplash
				&& !AppManager.getInstance().isSplashAlreadyShown()
				&& (launcher == null || !launcher
						.equalsIgnoreCase("com.tormevex.android.HomeService.Notification.Update"))) {
			AppManager.startMainService(100);
			// Window flags and the no-title feature are set before setContentView, because Android
			// requires requestWindowFeature to come before content is set.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// 使用自定义布局文件的方法来创建开屏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.splash_domob);

			// 设置sdk参数
			splashAd = new v(this, "YOUR_PUBLISHER_ID",
					"YOUR_PLACEMENT_ID",
					DomobSplashMode.DomobSplashModeFullScreen);
			splashAd.a(new DomobSplashListener(this));

			Handler han = new Handler();
			Runnable run = new DomobSplashLaunchTask(this);

			// Posting with a 1 ms delay runs the task on a later pass of the message loop, after
			// onCreate returns and the layout is in place.
			han.postDelayed(run, 1);
		} else {
			onSplashClosed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("ActivitySplashDomob", "onDestroy()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
			// Consuming the key keeps the splash up until the listener closes it; other keys get
			// default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("ActivitySplashDomob", "onPause()");
	}

	@Override
	public void onRestart() {
		Logger.debug("ActivitySplashDomob", "onRestart()");

		super.onRestart();
	}
}
