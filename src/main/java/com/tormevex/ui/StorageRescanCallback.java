/*
 * Called when the download rescan completes; moves the follow-up work onto the activity's UI
 * thread through StorageRescanRunnable.
 */
package com.tormevex.ui;

import com.tormevex.data.CompletionCallback;

class StorageRescanCallback implements CompletionCallback{
	
	final StorageLocationDialogListener dialogListener;
	
	/*package*/ StorageRescanCallback(StorageLocationDialogListener dialogListener){
		this.dialogListener = dialogListener;
	}

	@Override
	public void onComplete() {
		dialogListener.activity.runOnUiThread(new StorageRescanRunnable(this));
	}

}
