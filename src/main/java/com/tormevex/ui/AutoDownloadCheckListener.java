/*
 * Persists the auto-download setting for the fragment's current video whenever the checkbox
 * toggles, keyed by the video's mBaiduId, and logs the new value under the given tag.
 */
package com.tormevex.ui;

import android.widget.CompoundButton;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

class AutoDownloadCheckListener implements CompoundButton.OnCheckedChangeListener {

	final DetailDownloadFragment f;
	final String logTag;
	
	AutoDownloadCheckListener(DetailDownloadFragment fragment, String tag) {
		this.f = fragment;
		this.logTag = tag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppConfig.setAutoDownload(f.video.mBaiduId, isChecked);
		Logger.info("FragmentDetailDownload", logTag + ": " + isChecked);
	}

}
