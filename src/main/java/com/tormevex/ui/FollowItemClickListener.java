/*
 * Handles row taps in the follow list. In the adapter's edit mode, a tap toggles the row's check
 * box and logs the new state. Otherwise it opens the video's detail through the fragment. The
 * video is read from the adapter at the tapped position, and in edit mode the row view's tag must
 * be a VideoViewHolder.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.adapter.VideoViewHolder;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

class FollowItemClickListener implements AdapterView.OnItemClickListener {
    final FollowFragment fragment;

    FollowItemClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Video video = (Video)parent.getAdapter().getItem(pos);
        if (fragment.followAdapter.isEditMode()) {
            VideoViewHolder vh = (VideoViewHolder) view.getTag();
            vh.checkBox.toggle();
            String status;
            if (vh.checkBox.isChecked()) {
                status = "selected";
            } else {
                status = "unselected";
            }
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": video [" + video.mTitle + "] " + status);
        } else {
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
            fragment.openDetail(video);
        }
    }
}
