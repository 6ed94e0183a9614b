/*
 * Opens the detail screen for a tapped row, taking the video from the list's adapter at the tapped
 * position.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tormevex.data.Video;
import com.tormevex.log.Logger;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryFragment category;

    CategoryItemClickListener(CategoryFragment category) {
        this.category = category;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the item through parent.getAdapter(), not the fragment's videoList.
        Video video = (Video) parent.getAdapter().getItem(position);
        Logger.debug("FragmentCategory", category.getDisplayName() + ": luanch video detail activity for [" + video.mTitle + "]");
        category.openDetail(video);
    }
}
