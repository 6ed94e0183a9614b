/*
 * Receives the result of FollowFragment's followed-list fetch. Both outcomes clear pendingRefresh,
 * so onDestroyView will not cancel a finished fetch. A loaded list replaces the fragment's
 * videoList and adapter contents and is announced through AppManager. An empty list leads to state
 * 104, while a non-empty one turns off load-more and leads to state 102. A failure leads to state
 * 103 with a toast.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppManager;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class FollowListCallback implements VideoListCallback {
    final FollowFragment fragment;

    FollowListCallback(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListLoaded(VideoList list, int count) {
        fragment.pendingRefresh = null;

        if (list.size() == 0) {
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": list is empty");

            fragment.videoList = list;
            fragment.followAdapter.setVideos(list);
            fragment.requestLoad(104);
            // Tells the rest of the app about the new list, which also runs onFollowedListChanged
            // for the state now set.
            AppManager.getInstance().notifyFollowedListChanged();

        } else {
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": list reach the end [" + count + "/" + list.size() + "]");

            fragment.listView.setPullLoadEnable(false);
            fragment.videoList = list;
            // State 102 is set before the notification, so the onFollowedListChanged it triggers
            // takes the 102 branch, which sorts the list and redraws the adapter.
            fragment.requestLoad(102);

            fragment.followAdapter.setVideos(list);
            AppManager.getInstance().notifyFollowedListChanged();
        }
    }

    @Override
    public void onFailed() {
        fragment.pendingRefresh = null;
        Logger.warn("FragmentFollow", fragment.getDisplayName() + ": list refresh failed");
        fragment.requestLoad(103);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
    }
}
