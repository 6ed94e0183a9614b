/*
 * Keeps URL navigation inside the player's WebView and does nothing when a page finishes.
 */
package com.tormevex.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class VideoPlayerWebViewClient extends WebViewClient {
    final ActivityVideoPlayer player;

    VideoPlayerWebViewClient(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself, not hand it to another app.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }
}
