/*
 * Click handler for the detail follow button: it follows or unfollows the video through
 * FavoriteManager, with state 105 marking the request in flight.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.data.Video;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

class FollowClickListener implements View.OnClickListener {
	final ActivityDetail detail;
	final Video video;
	final FollowButton followButton;
	
	FollowClickListener(ActivityDetail activity, Video v, FollowButton btn) {
		detail = activity;
		video = v;
		followButton = btn;
	}
	
	@Override public void onClick(View v) {
		Logger.debug("ActivityDetail", "follow button clicked");
		// Clicks are ignored in state 101 or 105. The result listeners set state 102 on both
		// success and failure, which lets clicks through again.
		if (detail.getStateMachine().getSelectedId() == 101
		        || detail.getStateMachine().getSelectedId() == 105) {
			return;
		} else {
			detail.setState(105);
			if (!video.isFollowed()) {
				// The video's current follow status picks the action; each result goes to its
				// matching listener.
				FavoriteManager.getInstance().follow(video, new FollowResultListener(this));
			} else {
				FavoriteManager.getInstance().unfollow(video, new UnfollowResultListener(this));
			}
		}
	}
}
