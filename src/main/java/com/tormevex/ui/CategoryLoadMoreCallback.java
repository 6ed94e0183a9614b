/*
 * Handles a load-more result: it logs the newly appended videos, updates the rows and decides
 * whether more pages can be pulled. rc is the number of videos the page added.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

class CategoryLoadMoreCallback implements VideoListCallback {
    final CategoryFragment category;

    CategoryLoadMoreCallback(CategoryFragment category) {
        this.category = category;
    }

    @Override
    public void onListLoaded(VideoList videoList, int rc) {
        // Fewer than PAGE_SIZE new videos, including zero or a negative count, means the end of
        // the list. Load-more is disabled and a "no more data" toast is shown.
        if (rc == 0 || rc < AppConfig.PAGE_SIZE) {
            Logger.debug("FragmentCategory", category.getDisplayName() + ": loading more ok -> reach the end [" + rc + "/" + videoList.size() + "]");

            if (rc > 0) {
                // The new videos sit at the end of the list. For example, with rc 7 and a size of
                // 47, dumping starts at index 40.
                videoList.dumpVideos(videoList.size() - rc);

                // Follow state is synced before notifyDataSetChanged so the redrawn rows show it.
                category.syncFollowedState();

                category.adapter.notifyDataSetChanged();
            }
            category.listView.setPullLoadEnable(false);
            Toast.makeText(category.getActivity(), category.getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
            category.requestLoad(102);
        } else {
            Logger.debug("FragmentCategory", category.getDisplayName() + ": loading more ok [" + rc + "/" + videoList.size() + "]");

            if (rc > 0) {
                videoList.dumpVideos(videoList.size() - rc);

                category.syncFollowedState();

                category.adapter.notifyDataSetChanged();
            }
            // A full page means more may follow, so load-more is re-enabled.
            category.listView.setPullLoadEnable(true);
            category.requestLoad(102);
        }
    }

    @Override
    public void onFailed() {
        Logger.warn("FragmentCategory", category.getDisplayName() + ": loading more failed");
        // On failure the state becomes 103 and the pull-load setting is left unchanged.
        category.requestLoad(103);
        Toast.makeText(category.getActivity(), category.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
    }
}
