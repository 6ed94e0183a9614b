/*
 * Handles browser-side callbacks for a WebPlayerView. It lazily creates the default video poster
 * and the loading view, asks the user before granting location access, mirrors page progress and
 * title onto the hosting Activity, and swaps full-screen custom views in and out. Showing and
 * hiding share state stored on the WebPlayerView (customView, customContainer,
 * customViewCallback), so onHideCustomView has nothing to undo until onShowCustomView has run. The
 * webView's context is cast to Activity, so it must be one.
 */
package com.tormevex.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tormevex.R;

class FullscreenChromeClient extends WebChromeClient {
		private Bitmap defaultPoster;
		private View loadingView;
		final WebPlayerView webView;

		FullscreenChromeClient(WebPlayerView webView) {
			this.webView = webView;
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on the first request and reused for later calls.
			if (defaultPoster == null) {
				defaultPoster = BitmapFactory.decodeResource(webView.getResources(), R.drawable.default_video_poster);
			}
			return defaultPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(webView.context);
				loadingView = inflater.inflate(R.layout.progress_video_loading, null);
			}
			return loadingView;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Each way out of the dialog (OK, Cancel, or dismissing it) calls the callback once;
			// the final false asks WebView not to remember the decision.
			new AlertDialog.Builder(webView.context)
					.setMessage(origin + " would like to use your current location.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		@Override
		public void onHideCustomView() {
			// The guard makes a second hide a no-op once customView has been cleared.
			if (webView.customView != null) {
				webView.customView.setVisibility(View.GONE);
				webView.customContainer.removeView(webView.customView);
				webView.customView = null;
				webView.customContainer.setVisibility(View.GONE);
				// WebView is told the full-screen view is gone only after it has been detached,
				// and then the page is shown again.
				webView.customViewCallback.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * WebView reports progress from 0 to 100 while the window progress feature expects 0 to
		 * 10000, so 50 becomes 5000.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) webView.context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			((Activity) webView.context).setTitle(title);
		}

		@Override
		public void onShowCustomView(View view,WebChromeClient.CustomViewCallback callback) {
			
			webView.setVisibility(View.GONE);
			
			// If a custom view is already showing, the new one is declined at once through its
			// callback, and the web view stays hidden.
			if (webView.customView != null) {
				callback.onCustomViewHidden();
			} else {
				webView.customContainer.addView(view);
				webView.customView = view;
				webView.customViewCallback = callback;
				webView.customContainer.setVisibility(View.VISIBLE);
			}
		}
	}
