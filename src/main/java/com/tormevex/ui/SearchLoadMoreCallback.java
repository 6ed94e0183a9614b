/*
 * Finishes a load-more request on the search list: on success it refreshes follow state and the
 * adapter when rows arrived, sets whether further pulls may load more, and reports state 102.
 */
package com.tormevex.ui;

import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class SearchLoadMoreCallback implements VideoListCallback{
	
	final SearchFragment fragment;
	
	/*package*/ SearchLoadMoreCallback(SearchFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onFailed() {
		Logger.warn("FragmentSearch", fragment.getDisplayName() + ": loading more failed");
		// A failure reports state 103 and shows a short error toast.
		fragment.requestLoad(103);
		Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_list_loading_failed), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onListLoaded(VideoList list, int loadCount) {
		// A page shorter than AppConfig.PAGE_SIZE marks the end; for example, 7 rows against a
		// page size of 20 disables load-more and shows the no-more-data toast.
		if(loadCount == 0 || loadCount < AppConfig.PAGE_SIZE){
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": loading more ok -> reach the end [" + loadCount + "/" + list.size() + "]");
			// An empty final page skips the follow sync and adapter update since no rows were
			// added.
			if(loadCount > 0){
				fragment.syncFollowedState();
				fragment.adapter.notifyDataSetChanged();
			}
			fragment.listView.setPullLoadEnable(false);
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_no_more_data), Toast.LENGTH_SHORT).show();
			fragment.requestLoad(102);
		}else{
			Logger.debug("FragmentSearch", fragment.getDisplayName() + ": loading more ok [" + loadCount + "/" + list.size() + "]");
			if(loadCount > 0){
				fragment.syncFollowedState();
				fragment.adapter.notifyDataSetChanged();
			}
			fragment.listView.setPullLoadEnable(true);
			fragment.requestLoad(102);
		}
	}

}
