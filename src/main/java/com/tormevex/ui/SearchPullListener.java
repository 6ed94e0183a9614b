/*
 * Connects the search list's pull gestures to the fragment: pull-down reruns the search and
 * pull-up calls loadMoreCategoryRankList, logging each.
 */
package com.tormevex.ui;

import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListViewListener;

class SearchPullListener implements XListViewListener{
	
	final SearchFragment fragment;
	
	/*package*/ SearchPullListener(SearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		Logger.debug("FragmentSearch", fragment.getDisplayName() + ": onRefresh()");
		fragment.refreshSearchList();
	}

	@Override
	public void onLoadMore(){
		Logger.debug("FragmentSearch", fragment.getDisplayName() + ": onLoadMore()");
		fragment.loadMoreCategoryRankList();
	}

}
