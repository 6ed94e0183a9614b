package com.tormevex.adapter;

import android.view.View;

/**
 * Forwards a follow click with the row position to the adapter's listener.
 */
class FollowClickListener implements View.OnClickListener {
	final VideoListAdapter outer;
	final int position;

	FollowClickListener(VideoListAdapter adapter, int position) {
		this.outer = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The listener is read at click time, so one set after binding still gets clicks; with
		// none set the click does nothing.
		if (outer.listener != null) {
			outer.listener.onItemButtonClick(position, v);
		}
	}
}
