package com.tormevex.ui.component;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Returning false lets the web player load every URL itself rather than handing it to another app.
 */
class PlayerWebViewClient extends WebViewClient {
	final WebPlayerView webView;

	PlayerWebViewClient(WebPlayerView webView) {
		this.webView = webView;
	}

	/**
	 * This applies only to navigations; a direct loadUrl call does not pass through here.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
