/*
 * Points AppConfig.storagePath at AppConfig.secondaryStoragePath when pressed and confirms with an
 * info dialog showing that path, closed by its single button.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormevex.app.AppConfig;

class SetSecondaryDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	/*package*/ SetSecondaryDialogListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppConfig.storagePath = AppConfig.secondaryStoragePath;
		new AlertDialog.Builder(activity)
		.setTitle("设置成功")
		.setMessage(AppConfig.storagePath)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("知道了", null)
		.show();
	}

}
