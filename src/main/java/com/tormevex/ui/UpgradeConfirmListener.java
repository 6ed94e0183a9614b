/*
 * Confirm-button handler of the upgrade offer: it shows the download progress dialog and starts
 * downloading the APK from the given URL.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.R;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	final UpgradeReceiver receiver;
	final String apkUrl;

	UpgradeConfirmListener(UpgradeReceiver r, String url) {
	    receiver = r;
	    apkUrl = url;
	}

	@Override public void onClick(DialogInterface dialog,
	        int which) {
		// Mandatory upgrades get a null cancel listener, so UpgradeCancelListener and its
		// onDownloadCanceled call are never attached.
		DialogInterface.OnCancelListener cancelListener =
		        receiver.main.mandatoryUpgrade ? null : new UpgradeCancelListener(this);
		receiver.main.downloadProgressDialog = receiver.main.showIconProgressDialog("\u8f6f\u4ef6\u66f4\u65b0"
				, "\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e...", R.drawable.download
				, false, cancelListener);
		// Progress is shown in KB; UpgradeReceiver divides the byte counts by 1024 to match.
		receiver.main.downloadProgressDialog.setProgressNumberFormat("%1dKB / %2dKB");
		receiver.main.downloadApk(apkUrl);
	}
}
