/*
 * Handles buttons inside a search result row: the position picks the video from the fragment's
 * search list, and the clicked view's id chooses between opening its detail and toggling follow.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.R;
import com.tormevex.adapter.ItemButtonListener;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

class SearchItemButtonListener implements ItemButtonListener {
	
	final SearchFragment fragment;
	
	/*package*/ SearchItemButtonListener(SearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onItemButtonClick(int position, View v) {
		Video video = fragment.searchList.get(position);
		switch(v.getId()){
		case R.id.id_button_brief_show_detail:
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
			fragment.openDetail(video);
			break;
		case R.id.id_button_brief_follow:
			// The follow button is kept as the clicked view's tag and goes to the callback with
			// the fragment.
			FollowButton button = (FollowButton) v.getTag();
			// Unfollowed videos are followed and followed ones unfollowed; any other button id is
			// ignored.
			if(!video.isFollowed()){
				FavoriteManager.getInstance().follow(video, new FollowCallback(fragment, button));
			}else{
				FavoriteManager.getInstance().unfollow(video, new UnfollowCallback(fragment, button));
			}
			break;
		default:
			break;
		}
	}

}
