/*
 * Handles the result of a follow request, switching the follow button to its followed image and
 * text on success.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.data.Video;
import com.tormevex.follow.FollowActionCallback;
import com.tormevex.log.Logger;

class FollowResultListener implements FollowActionCallback {
	final FollowClickListener clickListener;
	
	FollowResultListener(FollowClickListener listener) {
		clickListener = listener;
	}
	
	@Override
	public void onSuccess(Video video) {
	    Logger.debug("ActivityDetail", "follow video ok: ["
	            + video.mTitle + "][" + video.mBaiduId + "]");
	    clickListener.followButton
	            .setImageResource(R.drawable.bg_detail_followed);
	    clickListener.followButton
	            .setText(clickListener.detail.getString(R.string.abc_followed));
	    // Returns the detail screen to state 102 so the follow button accepts clicks again.
	    clickListener.detail.setState(102);
	}

	@Override
	public void onFailure(Video video) {
		// The failure toast is skipped when the callback gives a null video, but the state is
		// reset in every case.
		if (video != null) {
			Logger.error("ActivityDetail", "follow video failed: ["
	                + video.mTitle + "][" + video.mBaiduId + "]");
			Toast.makeText(clickListener.detail,
		               clickListener.detail.getString(R.string.error_operation_failed),
		               Toast.LENGTH_SHORT)
				 .show();
		}
		clickListener.detail.setState(102);
	}
}
