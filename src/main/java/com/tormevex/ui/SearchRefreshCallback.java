/*
 * Applies a fresh search result to the list, and shows the not-found state when the result is
 * empty or the load fails.
 */
package com.tormevex.ui;

import com.tormevex.app.AppConfig;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class SearchRefreshCallback implements VideoListCallback{
	
	final SearchFragment fragment;
	
	/*package*/ SearchRefreshCallback(SearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onFailed() {
		Logger.warn("FragmentSearch", fragment.getDisplayName() + ": list refresh failed");
		fragment.requestLoad(103);
		fragment.onSearchNotFound();
	}

	@Override
	public void onListLoaded(VideoList list, int loadCount) {
		// An empty list reports state 104 and a failure reports 103; both end in onSearchNotFound.
		if(list.size() == 0){
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": list is empty");
			fragment.requestLoad(104);
			fragment.onSearchNotFound();
		}else if(loadCount < AppConfig.PAGE_SIZE){
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": list reach the end [" + loadCount + "/" + list.size() + "]");
			// Followed state is synced before setVideos so the rows show the right follow buttons.
			fragment.syncFollowedState();
			fragment.searchAdapter.setVideos(list);
			fragment.listView.setPullLoadEnable(false);
			// State 102 is reported only after the adapter holds the new list.
			fragment.requestLoad(102);
		}else{
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": list refresh ok [" + loadCount + "/" + list.size() + "]");
			fragment.syncFollowedState();
			fragment.searchAdapter.setVideos(list);
			fragment.listView.setPullLoadEnable(true);
			fragment.requestLoad(102);
		}
	}

}
