/*
 * Handles taps on the buttons inside a follow-list row. The detail button opens the video through
 * the fragment. The follow button follows or unfollows the video through FavoriteManager,
 * depending on its current flag, and passes the FollowButton from the view's tag to the callback.
 * There is no state guard; it only returns when the fragment has no list yet.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.R;
import com.tormevex.adapter.ItemButtonListener;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

class FollowVideoButtonListener implements ItemButtonListener {
    final FollowFragment fragment;

    FollowVideoButtonListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemButtonClick(int position, View view) {
        if (fragment.videoList == null) {
            return;
        }
        Video video = fragment.videoList.get(position);
        switch(view.getId()) {
            case R.id.id_button_brief_show_detail:
                Logger.debug("FragmentFollow", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
                fragment.openDetail(video);
                break;
            case R.id.id_button_brief_follow:
                FollowButton fb = (FollowButton) view.getTag();
                if (!video.isFollowed()) {
                    FavoriteManager.getInstance().follow(video, new FollowCallback(fragment, fb));
                } else {
                    FavoriteManager.getInstance().unfollow(video, new UnfollowCallback(fragment, fb));
                }

                break;
        }
    }
}
