/*
 * Resets the app state when the mandatory-upgrade failure dialog is canceled.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.app.AppManager;

class UpgradeExitCancelListener implements DialogInterface.OnCancelListener {
	final UpgradeReceiver receiver;

	UpgradeExitCancelListener(UpgradeReceiver r) {
	    receiver = r;
	}

	@Override public void onCancel(DialogInterface dialog) {
	    AppManager.getInstance().resetAppState();
	}
}
