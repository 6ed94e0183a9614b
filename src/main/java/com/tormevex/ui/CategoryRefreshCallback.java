/*
 * Handles a first-page result: it puts the whole list into the adapter and enables load-more only
 * when the first page was full.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

class CategoryRefreshCallback implements VideoListCallback {
    final CategoryFragment category;

    CategoryRefreshCallback(CategoryFragment category) {
        this.category = category;
    }

    @Override
    public void onListLoaded(VideoList videoList, int rc) {
        // An empty list sets state 104 and returns without touching the adapter or the pull-load
        // setting, so earlier rows stay on screen.
        if (videoList.size() == 0) {
            Logger.debug("FragmentCategory", category.getDisplayName() + ": list is empty");
            category.requestLoad(104);
            return;
        }
        // rc below PAGE_SIZE means the first page already holds every video, so load-more is
        // turned off.
        if (rc < AppConfig.PAGE_SIZE) {
            Logger.debug("FragmentCategory", category.getDisplayName() + ": list reach the end [" + rc + "/" + videoList.size() + "]");

            videoList.dumpAllVideos();

            category.syncFollowedState();

            // setVideos hands the adapter the whole list after follow state is synced.
            category.videoAdapter.setVideos(videoList);
            category.listView.setPullLoadEnable(false);
            category.requestLoad(102);
        } else {
            Logger.debug("FragmentCategory", category.getDisplayName() + ": list refresh ok [" + rc + "/" + videoList.size() + "]");

            videoList.dumpAllVideos();

            category.syncFollowedState();

            category.videoAdapter.setVideos(videoList);
            category.listView.setPullLoadEnable(true);
            category.requestLoad(102);
        }
    }

    @Override
    public void onFailed() {
        Logger.warn("FragmentCategory", category.getDisplayName() + ": list refresh failed");
        category.requestLoad(103);
        Toast.makeText(category.getActivity(), category.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
    }
}
