/*
 * Handles the result of a first-page load of the find screen's ranking list. An empty list moves
 * the fragment to state 104. Otherwise the videos go to topRankAdapter after the followed state is
 * synced, and the fragment moves to state 102. Pull-to-load-more stays on only when the page came
 * back full. A failure moves the fragment to state 103 and shows an error toast.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class FindListCallback implements VideoListCallback {
    final FindFragment fragment;

    FindListCallback(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListLoaded(VideoList list, int count) {
        // The size is checked before count, so an empty list never reaches the adapter and leaves
        // the load-more setting as it was.
        if (list.size() == 0) {
            Logger.debug("FragmentFind", fragment.getDisplayName() + ": list is empty");
            fragment.requestLoad(104);
        } else if (count < AppConfig.PAGE_SIZE) {
            Logger.debug("FragmentFind", fragment.getDisplayName() + ": list reach the end [" + count + "/" + list.size() + "]");
            list.dumpAllVideos();
            fragment.syncFollowedState();
            fragment.topRankAdapter.setVideos(list);
            fragment.listView.setPullLoadEnable(false);
            fragment.requestLoad(102);
        } else {
            Logger.debug("FragmentFind", fragment.getDisplayName() + ": list refresh ok [" + count + "/" + list.size() + "]");
            list.dumpAllVideos();
            fragment.syncFollowedState();
            fragment.topRankAdapter.setVideos(list);
            fragment.listView.setPullLoadEnable(true);
            fragment.requestLoad(102);
        }
    }

    @Override
    public void onFailed() {
        Logger.warn("FragmentFind", fragment.getDisplayName() + ": list refresh failed");
        fragment.requestLoad(103);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
    }
}
