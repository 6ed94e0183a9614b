/*
 * Reports the result of an unfollow request back to the page: in both outcomes it returns the page
 * to state 102, which shows the list again, and on failure with a known video it also logs the
 * error and shows a toast.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.data.Video;
import com.tormevex.follow.FollowActionCallback;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

public class UnfollowCallback implements FollowActionCallback {

	final CommonFragment f;
	private FollowButton followButton;
	
	public UnfollowCallback(CommonFragment fragment, FollowButton followButton) {
		this.f = fragment;
		this.followButton = followButton;
	}

	@Override
	public void onSuccess(Video video) {
		Logger.debug(f.logTag, f.getDisplayName() + ": unfollowed video ok: ["
				+ video.mTitle + "][" + video.mBaiduId + "]");
		f.requestLoad(102);
	}

	@Override
	public void onFailure(Video video) {
		// A null video skips the log and toast but still restores state 102.
		if (video != null) {
			Logger.error(f.logTag, f.getDisplayName() + ": unfollowed video failed: ["
					+ video.mTitle + "][" + video.mBaiduId + "]");
			Toast.makeText(f.getActivity(), f.getString(R.string.error_operation_failed),
					Toast.LENGTH_SHORT).show();
		}
		f.requestLoad(102);
	}

}
