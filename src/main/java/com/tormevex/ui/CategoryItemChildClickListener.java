/*
 * Handles taps on the follow and detail buttons inside a list row, using the row position to look
 * up the video in the fragment's videoList.
 */
package com.tormevex.ui;

import android.view.View;

import com.tormevex.R;
import com.tormevex.adapter.ItemButtonListener;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowButton;

class CategoryItemChildClickListener implements ItemButtonListener {
    final CategoryFragment category;

    CategoryItemChildClickListener(CategoryFragment category) {
        this.category = category;
    }

    @Override
    public void onItemButtonClick(int pos, View view)
    {
        // pos indexes category.videoList directly, so the adapter rows must stay in the same order
        // as that list.
        Video video = category.videoList.get(pos);
        switch(view.getId())
        {
        case R.id.id_button_brief_follow:
            // The button's tag holds the FollowButton, which is passed to the callback so it can
            // update that button.
            FollowButton followButton = (FollowButton)view.getTag();
            // Toggles the follow state: videos not yet followed are followed, followed ones are
            // unfollowed.
            if (!video.isFollowed()) {
                FavoriteManager.getInstance().follow(video, new FollowCallback(category, followButton));
                return;
            }
            FavoriteManager.getInstance().unfollow(video, new UnfollowCallback(category, followButton));
            return;
        case R.id.id_button_brief_show_detail:
            Logger.debug("FragmentCategory", category.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
            category.openDetail(video);
            return;
        }
    }
}
