/*
 * A WebView that builds its own container tree. It inflates a screen layout, puts itself in the
 * main content frame, and exposes an outer wrapper through getLayout, which callers add to their
 * UI in place of the view itself. FullscreenChromeClient uses the package-private customContainer,
 * customView and customViewCallback to swap a full-screen video view in and out;
 * isCustomViewShowing reads that state and hideCustomView drives it. The context passed in must be
 * an Activity, because init casts it.
 */
package com.tormevex.ui.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormevex.R;

public class WebPlayerView extends WebView {
	/**
	 * Shared match-parent params used to fill the wrapper with the inflated screen.
	 */
	static final FrameLayout.LayoutParams FULL_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	/**
	 * Starts as true; when false, the back key is never turned into history navigation.
	 */
	private boolean historyEnabled;
	private FrameLayout contentContainer;
	FrameLayout customContainer;
	private FrameLayout screenRoot;
	private FrameLayout wrapper;
	Context context;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	private FullscreenChromeClient chromeClient;

	public WebPlayerView(Context mContext) {
		super(mContext);
		this.historyEnabled = true;
		init(mContext);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context mContext) {	
		this.context = mContext;
		Activity mActivity = (Activity) this.context;
		 wrapper = new FrameLayout(mContext); 
		// Inflated without a parent and then added to the wrapper, so getLayout returns a frame
		// that already holds the whole screen.
		screenRoot = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.custom_webview_screen, null);
		contentContainer = (FrameLayout) screenRoot.findViewById(R.id.main_content);
		customContainer = (FrameLayout) screenRoot.findViewById(R.id.fullscreen_custom_content);
		wrapper.addView(screenRoot, FULL_PARAMS);
		chromeClient = new FullscreenChromeClient(this);
		setWebChromeClient(chromeClient);
		setWebViewClient(new PlayerWebViewClient(this));
		
		WebSettings webSettings = getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		webSettings.setDomStorageEnabled(true);
		
		// Added last, once the clients and settings are in place; attaching here means the view
		// must not already have a parent.
		contentContainer.addView(this);
	}

	public boolean isCustomViewShowing() {
		if (customView != null) {
			return true;
		} else {
			return false;
		}
	}

	public void hideCustomView() {
		// Goes through the chrome client so that this call and a page-initiated exit take the same
		// path.
		chromeClient.onHideCustomView();
	}

	public boolean isHistoryEnabled() {
		return this.historyEnabled;
	}

	public FrameLayout getLayout() {
		return wrapper;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back returns to the previous page only while history is enabled, no full-screen view is
		// up and there is a page to go back to; otherwise WebView's default key handling runs.
		if ((isHistoryEnabled()) && (keyCode == KeyEvent.KEYCODE_BACK) && (customView == null) && canGoBack()) {
			goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void setHistoryEnabled(boolean historyEnabled2) {
		historyEnabled = historyEnabled2;
	}
}
