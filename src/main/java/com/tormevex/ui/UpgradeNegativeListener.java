package com.tormevex.ui;

import android.content.DialogInterface;

class UpgradeNegativeListener implements DialogInterface.OnClickListener {
	final UpgradeReceiver receiver;

	UpgradeNegativeListener(UpgradeReceiver r) {
	    receiver = r;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
	    receiver.main.upgradeDialog = null;
	}
}
