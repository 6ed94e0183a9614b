/*
 * Resets the app state when the mandatory-upgrade failure dialog is acknowledged.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppManager;

class UpgradeExitClickListener implements DialogInterface.OnClickListener {
	final UpgradeReceiver receiver;

	UpgradeExitClickListener(UpgradeReceiver r) {
	    receiver = r;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
	    AppManager.getInstance().resetAppState();
	}
}
