/*
 * Handles the button of the non-cacheable-source prompt by storing false for its preference, so
 * startDownload shows a toast instead of the dialog from then on.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppConfig;

class NonCacheablePromptClickListener implements DialogInterface.OnClickListener {

	final DetailDownloadFragment f;
	
	NonCacheablePromptClickListener(DetailDownloadFragment fragment) {
		this.f = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppConfig.getPreferences().edit()
				.putBoolean("show_prompt_non_cacheable_video_source",
						false)
				.commit();
	}

}
