// Stand-in for the Domob SDK's real-time splash ad (cn.domob.android.ads.v), which is not served: it
// fetches and draws no ad; when shown it reports presented, then closed after a moment (main thread).
package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class v {

	static final long SHOW_MILLIS = 1500L;

	w listener;

	public v(Context context, String publisherId, String placementId, DomobSplashAd.DomobSplashMode mode) {
	}

	public void a(w l) {
		listener = l;
	}

	public void a(Context context, View holder) {
		final w l = listener;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.a();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				l.b();
			}
		}, SHOW_MILLIS);
	}
}
