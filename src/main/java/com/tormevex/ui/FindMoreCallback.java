/*
 * Handles the result of loading one more page into the find list; count is the number of videos
 * that page added. The new videos are the last count entries of the list, so only they are dumped
 * before the followed state is synced and the adapter redraws. A short or empty page turns off
 * pull-to-load-more and shows a "no more data" toast. Either way the fragment returns to state
 * 102, while a failure moves it to 103 with an error toast.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class FindMoreCallback implements VideoListCallback {
    final FindFragment fragment;

    FindMoreCallback(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListLoaded(VideoList list, int count) {
        // An empty page also lands here: with count 0 nothing is added to the adapter, and only
        // paging is ended.
        if (count == 0 || count < AppConfig.PAGE_SIZE) {
            Logger.debug("FragmentFind", fragment.getDisplayName() + ": loading more ok -> reach the end [" + count + "/" + list.size() + "]");

            if (count > 0) {
                // list.size() - count is the index where the new page starts. For example, a list
                // of 45 after a page of 5 passes 40.
                list.dumpVideos(list.size() - count);
                fragment.syncFollowedState();
                fragment.adapter.notifyDataSetChanged();
            }

            fragment.listView.setPullLoadEnable(false);
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
            fragment.requestLoad(102);

        } else {
            Logger.debug("FragmentFind", fragment.getDisplayName() + ": loading more ok [" + count + "/" + list.size() + "]");
            if (count > 0) {
                list.dumpVideos(list.size() - count);
                fragment.syncFollowedState();
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.listView.setPullLoadEnable(true);

            fragment.requestLoad(102);
        }
    }

    @Override
    public void onFailed() {
        Logger.warn("FragmentFind", fragment.getDisplayName() + ": loading more failed");
        fragment.requestLoad(103);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
    }
}
