/*
 * Handles the button of the storage-location note by storing false for its preference and then
 * letting MainActivity go on with changing the file path.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppConfig;

class StorageNoteClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	StorageNoteClickListener(MainActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppConfig.getPreferences().edit()
				.putBoolean("show_note_on_change_storage_location", false)
				.commit();
		activity.doChangeFilePath();
	}

}
