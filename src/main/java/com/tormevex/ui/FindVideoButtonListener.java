/*
 * Handles taps on the buttons inside a find-list row. Taps are ignored while the fragment is in
 * state 101 or 105. Otherwise the fragment enters state 105 and either opens the video's detail or
 * follows or unfollows it through FavoriteManager, based on the video's current followed flag.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.R;
import com.tormevex.adapter.ItemButtonListener;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

class FindVideoButtonListener implements ItemButtonListener {
    final FindFragment fragment;

    FindVideoButtonListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemButtonClick(int position, View view) {
        // After the first accepted tap sets state 105, further taps return here until the state
        // changes, so repeated taps start no second request.
        if (fragment.getController().getSelectedId() == 101 || fragment.getController().getSelectedId() == 105) {
            return;
        }
        // The state is set before the view id is checked, so a tap on a button id that neither
        // case matches still enters state 105.
        fragment.requestLoad(105);

        Video video = fragment.videoList.get(position);
        switch(view.getId()) {
            case R.id.id_button_brief_show_detail:
                Logger.debug("FragmentFind", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
                fragment.openDetail(video);
                break;
            case R.id.id_button_brief_follow:
                // The tapped view's tag must hold a FollowButton; it is passed on to the follow or
                // unfollow callback.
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
