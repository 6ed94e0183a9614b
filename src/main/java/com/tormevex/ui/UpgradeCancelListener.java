/*
 * Handles canceling the upgrade download dialog by clearing the dialog reference, dismissing the
 * progress dialog and telling ActivityMain the download was canceled.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnCancelListener {
	final UpgradeConfirmListener confirmListener;

	UpgradeCancelListener(UpgradeConfirmListener listener) {
	    confirmListener = listener;
	}

	@Override public void onCancel(DialogInterface dialog) {
	    // Clearing upgradeDialog lets UpgradeReceiver show the upgrade offer again on a later
	    // status 0 broadcast.
	    confirmListener.receiver.main.upgradeDialog = null;
	    confirmListener.receiver.main.dismissProgressDialog();
	    confirmListener.receiver.main.onDownloadCanceled();
	}
}
