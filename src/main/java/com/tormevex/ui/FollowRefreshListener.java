/*
 * Forwards the follow list's pull gestures to the fragment. Pull-down runs refreshFollowedList,
 * which ignores the request while in state 101, and pull-up runs loadMoreFollowedList.
 */
package com.tormevex.ui;

import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListViewListener;

class FollowRefreshListener implements XListViewListener {
    final FollowFragment fragment;

    FollowRefreshListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Logger.debug("FragmentFollow", fragment.getDisplayName() + ": onRefresh()");
        fragment.refreshFollowedList();
    }

    @Override
    public void onLoadMore() {
        Logger.debug("FragmentFollow", fragment.getDisplayName() + ": onLoadMore()");
        fragment.loadMoreFollowedList();
    }
}
