/*
 * Relays change notifications from the followed list registered with AppManager to the fragment's
 * onFollowedListChanged; invalidation is ignored.
 */
package com.tormevex.ui;

import android.database.DataSetObserver;

public class FollowedListObserver extends DataSetObserver {

	final CommonFragment f;
	protected FollowedListObserver(CommonFragment fragment) {
		f = fragment;
	}

	@Override
	public void onChanged() {
		f.onFollowedListChanged();
	}

	@Override
	public void onInvalidated() {
		// DO NOTHING
	}

}
