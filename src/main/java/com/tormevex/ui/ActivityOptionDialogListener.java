package com.tormevex.ui;

import android.content.DialogInterface;

/**
 * Shows the storage-path dialog whichever dialog button was pressed.
 */
class ActivityOptionDialogListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	/*package*/ ActivityOptionDialogListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.showStoragePathDialog(activity);
	}

}
