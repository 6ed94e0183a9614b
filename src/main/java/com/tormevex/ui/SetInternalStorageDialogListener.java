/*
 * Points AppConfig.storagePath at AppConfig.internalStoragePath when the dialog button is pressed,
 * then shows the new path in a dialog whose one button just closes it.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormevex.app.AppConfig;

class SetInternalStorageDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	/*package*/ SetInternalStorageDialogListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppConfig.storagePath = AppConfig.internalStoragePath;
		new AlertDialog.Builder(activity)
		.setTitle("设置成功")
		.setMessage(AppConfig.storagePath)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("知道了", null)
		.show();
	}

}
