package com.tormevex.adapter;

import android.view.View;

/**
 * Forwards a row button click (follow or detail) with the row position to the adapter's listener.
 */
class ItemButtonClickListener implements View.OnClickListener {
	final VideoListAdapter adapter;
	/**
	 * Fixed at creation, so a row that is rebound to another item needs a new listener to report
	 * the right position.
	 */
	final int position;

	ItemButtonClickListener(VideoListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The listener is read at click time, so one set after binding still gets clicks; with
		// none set the click does nothing.
		if (adapter.listener != null) {
			adapter.listener.onItemButtonClick(position, v);
		}
	}
}
