/*
 * Stores the text typed in the given EditText as AppConfig.storagePath and confirms with an info
 * dialog showing the new path.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tormevex.app.AppConfig;

class SetCustomValueDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	final EditText input;
	
	/*package*/ SetCustomValueDialogListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Whatever was typed, even empty text, becomes the path; only the static field is assigned
		// here.
		AppConfig.storagePath = input.getText().toString();
		new AlertDialog.Builder(activity)
		.setTitle("设置成功")
		.setMessage(AppConfig.storagePath)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("知道了", null)
		.show();
	}

}
