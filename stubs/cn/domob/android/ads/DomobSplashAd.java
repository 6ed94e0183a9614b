// Stand-in for the Domob SDK (cn.domob.android.ads.DomobSplashAd), which is not served: only its mode enum is used.
package cn.domob.android.ads;

public class DomobSplashAd {

	public enum DomobSplashMode {
		DomobSplashModeFullScreen
	}
}
