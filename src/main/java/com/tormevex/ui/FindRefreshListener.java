/*
 * Forwards the list view's pull gestures to the find fragment: pull-down calls refreshTopRankList
 * and pull-up calls loadMoreTopRankList, each logged under the fragment's display name.
 */
package com.tormevex.ui;

import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListViewListener;

class FindRefreshListener implements XListViewListener {
    final FindFragment fragment;

    FindRefreshListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Logger.debug("FragmentFind", fragment.getDisplayName() + ": onRefresh()");
        fragment.refreshTopRankList();
    }

    @Override
    public void onLoadMore() {
        Logger.debug("FragmentFind", fragment.getDisplayName() + ": onLoadMore()");
        fragment.loadMoreTopRankList();
    }
}
