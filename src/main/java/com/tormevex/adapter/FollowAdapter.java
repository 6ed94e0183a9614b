package com.tormevex.adapter;

import android.content.Context;

/**
 * 
 * FollowAdapter shows the followed list with the rows of VideoListAdapter.
 * 
 * 
 */
public class FollowAdapter extends VideoListAdapter {

	/**
	 * Adds no behaviour; rows, listener and binding all come from VideoListAdapter.
	 */
	public FollowAdapter(Context context) {
		super(context);
	}
}
