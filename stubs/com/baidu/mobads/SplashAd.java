// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.SplashAd), which is not served: it fetches and
// draws no ad; on the main thread it reports the splash presented, then dismissed after a moment.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

	public enum SplashType {
		REAL_TIME, CACHE
	}

	static final long SHOW_MILLIS = 1500L;

	public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
			String adPlaceId, boolean canClick, SplashType type) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdPresent();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAdDismissed();
			}
		}, SHOW_MILLIS);
	}
}
