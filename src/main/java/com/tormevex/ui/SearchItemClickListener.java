/*
 * Opens the detail screen for a tapped search result. The Video is read from the list's adapter at
 * the tapped position, its title is logged, and it is passed to SearchFragment.openDetail, which
 * starts ActivityDetail with its id and type.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Video;
import com.tormevex.log.Logger;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchFragment fragment;

    SearchItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Video video = (Video) parent.getAdapter().getItem(position);

        Logger.debug("FragmentSearch", fragment.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
        fragment.openDetail(video);
    }
}
