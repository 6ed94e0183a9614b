/*
 * Handles declining or canceling an optional upgrade offer by clearing ActivityMain's
 * upgradeDialog.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class UpgradeNegativeListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final UpgradeReceiver receiver;

	UpgradeNegativeListener(UpgradeReceiver r) {
	    receiver = r;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
	    // With the reference cleared, the next status 0 broadcast can show the offer again.
	    receiver.main.upgradeDialog = null;
	}

	@Override public void onCancel(DialogInterface dialog) {
	    receiver.main.upgradeDialog = null;
	}
}
