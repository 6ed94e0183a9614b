package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.data.Video;
import com.tormevex.follow.FollowActionCallback;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

/**
 * Whether the follow succeeds or fails, the page returns to the loaded state (102). A failure with
 * a non-null video also shows a toast. followButton is stored but not used here.
 */
public class FollowCallback implements FollowActionCallback {

	final CommonFragment f;
	private FollowButton followButton;
	
	public FollowCallback(CommonFragment fragment, FollowButton followButton) {
		this.f = fragment;
		this.followButton = followButton;
	}

	@Override
	public void onSuccess(Video video) {
		// This assumes video is not null on success. onFailure, by contrast, checks for null.
		Logger.debug(f.logTag, f.getDisplayName() + ": follow video ok: [" + video.mTitle
				+ "][" + video.mBaiduId + "]");
		f.requestLoad(102);
	}

	@Override
	public void onFailure(Video video) {
		if (video != null) {
			Logger.error(f.logTag, f.getDisplayName() + ": follow video failed: [" + video.mTitle
					+ "][" + video.mBaiduId + "]");
			Toast.makeText(f.getActivity(), f.getString(R.string.error_operation_failed),
					Toast.LENGTH_SHORT).show();
		}
		f.requestLoad(102);
	}

}
