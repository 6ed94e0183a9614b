/*
 * Sends the list's pull-to-refresh and load-more gestures to the fragment's refresh and load-more
 * methods, which log and apply the state-101 rules.
 */
package com.tormevex.ui;

import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListViewListener;

class CategoryListViewListener implements XListViewListener {
    final CategoryFragment category;

    CategoryListViewListener(CategoryFragment category) {
        this.category = category;
    }

    @Override
    public void onRefresh()
    {
        Logger.debug("FragmentCategory", category.getDisplayName() + ": onRefresh()");
        category.refreshCategoryRankList();
    }

    @Override
    public void onLoadMore()
    {
        Logger.debug("FragmentCategory", category.getDisplayName() + ": onLoadMore()");
        category.loadMoreCategoryRankList();
    }
}
