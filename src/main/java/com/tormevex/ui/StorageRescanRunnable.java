/*
 * After a rescan, on the UI thread, notifies a download change with null as the video, then tells
 * the activity the storage changed.
 */
package com.tormevex.ui;

import com.tormevex.data.DownloadCenter;

class StorageRescanRunnable implements Runnable{
	
	final StorageRescanCallback scanCallback;

	/*package*/ StorageRescanRunnable(StorageRescanCallback scanCallback){
		this.scanCallback = scanCallback;
	}

	@Override
	public void run() {
		DownloadCenter.getInstance().notifyVideoChanged(null);
		scanCallback.dialogListener.activity.onStorageChanged();
	}

}
