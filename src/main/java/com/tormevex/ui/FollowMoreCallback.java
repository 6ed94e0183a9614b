/*
 * Receives each page loaded by FollowFragment.loadMoreFollowedList. A full page turns load-more on
 * and immediately asks for the next page, so pages keep coming until one is shorter than
 * AppConfig.PAGE_SIZE. That last page disables load-more, leads to state 102, and announces the
 * complete list through AppManager. A failure shows a toast and leads to state 103.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class FollowMoreCallback implements VideoListCallback {
    final FollowFragment fragment;

    FollowMoreCallback(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListLoaded(VideoList videoList, int pageCount) {
        // A page shorter than AppConfig.PAGE_SIZE means the list is complete, so others are
        // notified only once.
        if (pageCount < AppConfig.PAGE_SIZE) {
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": loading more ok -> reach the end [" + pageCount + "/" + videoList.size() + "]");

            fragment.listView.setPullLoadEnable(false);
            fragment.requestLoad(102);

            AppManager.getInstance().notifyFollowedListChanged();
        } else {
            Logger.debug("FragmentFollow", fragment.getDisplayName() + ": loading more ok [" + pageCount + "/" + videoList.size() + "]");
            // For example, if the page size were 20, pages of 20, 20 and 5 cause two more
            // requests, and the loop stops at the third page.
            fragment.listView.setPullLoadEnable(true);
            // 继续加载下一页，直到取完全部收藏
            fragment.loadMoreFollowedList();
        }
    }

    @Override
    public void onFailed() {
        Logger.warn("FragmentFollow", fragment.getDisplayName() + ": loading more failed");
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();

        fragment.requestLoad(103);
    }
}
