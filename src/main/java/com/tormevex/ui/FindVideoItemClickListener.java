/*
 * Handles taps on a top-rank row. The tapped Video is read from the list's adapter by position,
 * its title is logged, and it is passed to the fragment's openDetail.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Video;
import com.tormevex.log.Logger;

class FindVideoItemClickListener implements AdapterView.OnItemClickListener {

    final FindFragment fragment;

    FindVideoItemClickListener(FindFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Video video = (Video) parent.getAdapter().getItem(position);
        Logger.debug("FragmentFind", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");

        fragment.openDetail(video);
    }
}
