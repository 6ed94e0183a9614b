/*
 * Forwards taps on the start-download button to the fragment's startDownload, logging the tap
 * first.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.log.Logger;

class DownloadButtonClickListener implements View.OnClickListener {

	final DetailDownloadFragment f;

	DownloadButtonClickListener(DetailDownloadFragment fragment) {
		this.f = fragment;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("FragmentDetailDownload", "download button clicked");
		f.startDownload();
	}

}
