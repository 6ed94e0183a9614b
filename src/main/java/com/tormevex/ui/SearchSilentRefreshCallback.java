/*
 * Handles a search refresh like SearchRefreshCallback, except that failure and empty results only
 * report states 103 and 104, never call onSearchNotFound, and leave the adapter untouched.
 */
package com.tormevex.ui;

import com.tormevex.app.AppConfig;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class SearchSilentRefreshCallback implements VideoListCallback{

	final SearchFragment fragment;
	
	/*package*/ SearchSilentRefreshCallback(SearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onFailed() {
		Logger.warn("FragmentSearch", fragment.getDisplayName() + ": list refresh failed");
		fragment.requestLoad(103);
	}

	@Override
	public void onListLoaded(VideoList list, int loadCount) {
		if(list.size() == 0){
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": list is empty");
			fragment.requestLoad(104);
		}else if(loadCount < AppConfig.PAGE_SIZE){
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": list reach the end [" + loadCount + "/" + list.size() + "]");
			// Follow state must be synced before setVideos so the new rows draw the matching
			// follow buttons.
			fragment.syncFollowedState();
			fragment.searchAdapter.setVideos(list);
			fragment.listView.setPullLoadEnable(false);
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
