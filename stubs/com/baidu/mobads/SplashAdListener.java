// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.SplashAdListener), which is not served.
package com.baidu.mobads;

public interface SplashAdListener {

	void onAdClick();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();
}
