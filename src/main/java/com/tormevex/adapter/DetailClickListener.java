package com.tormevex.adapter;

import android.view.View;

/**
 * Forwards a detail-button click with the row position to the downloaded adapter's listener.
 */
class DetailClickListener implements View.OnClickListener {
	final DownloadedAdapter adapter;
	/**
	 * Fixed when the listener is made, so a row bound to another position needs a new listener.
	 */
	final int position;

	DetailClickListener(DownloadedAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onItemButtonClick(position, v);
		}
	}
}
