/*
 * Relays change notifications from DownloadCenter to the owning fragment's onDownloadListChanged;
 * invalidation is ignored.
 */
package com.tormevex.ui;

import android.database.DataSetObserver;

public class DownloadListObserver extends DataSetObserver {

	final CommonFragment f;
	
	protected DownloadListObserver(CommonFragment fragment) {
		f = fragment;
	}

	@Override
	public void onChanged() {
		f.onDownloadListChanged();
	}

	@Override
	public void onInvalidated() {
		// DO NOTHING
	}

}
