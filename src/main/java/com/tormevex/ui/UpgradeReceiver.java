/*
 * Drives the upgrade flow from broadcasts with the upgrade action, switching on the status extra:
 * 0 offers the upgrade, 1 reports download progress, 2 installs the downloaded APK, and 3 reports
 * a failed download. Other statuses and actions are ignored. State is kept on ActivityMain
 * (upgradeDialog, downloadProgressDialog, mandatoryUpgrade, installStarted) and shared with the
 * Upgrade* dialog listeners. The mandatory flag stored at status 0 later decides how the confirm
 * and failure paths behave.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;

class UpgradeReceiver extends BroadcastReceiver {

	final ActivityMain main;

	UpgradeReceiver(ActivityMain activity) {
	    main = activity;
	}

	@Override public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals("com.tormevex.UPGRADE_INFO.RECEIVER")) {
	        int status = intent.getIntExtra("status", 0);
	        // A new offer is shown only when no upgrade dialog is stored, so repeated status 0
	        // broadcasts do not stack dialogs.
	        if (status == 0 && main.upgradeDialog == null) {
	            String versionName = intent.getStringExtra("versionName");
	            String content = intent.getStringExtra("whatsNew");
	            String destUrl = intent.getStringExtra("apkUrl");
	            // Stored on the activity because UpgradeConfirmListener and the status 3 branch
	            // read it later.
	            main.mandatoryUpgrade = intent.getBooleanExtra("mandatory", false);
	            if (!TextUtils.isEmpty(versionName)) {
	            }

	            String whatsnew = "";
	            // The dialog message uses whatsNew only when it is non-empty.
	            if (!TextUtils.isEmpty(content)) {
	            	whatsnew = content;
	            }

	            AlertDialog.Builder builder = new AlertDialog.Builder(main)
	                    .setTitle("\u8f6f\u4ef6\u66f4\u65b0")
	                    .setMessage(whatsnew)
	                    .setPositiveButton("\u9a6c\u4e0a\u66f4\u65b0"
	                            , new UpgradeConfirmListener(this, destUrl));
	            // A mandatory offer has no decline button, ignores back and cannot be canceled, so
	            // the confirm button is the only way out. An optional offer clears upgradeDialog
	            // when declined or canceled.
	            if (main.mandatoryUpgrade) {
	                builder.setOnKeyListener(new UpgradeKeyListener(this));
	                builder.setCancelable(false);
	            } else {
	                builder.setNegativeButton(
	                        "\u4e0b\u6b21\u63d0\u9192",
	                        new UpgradeNegativeListener(this));
	                builder.setOnCancelListener(new UpgradeNegativeListener(this));
	            }
	            // Stores the shown dialog so the check above blocks duplicates until a listener or
	            // status 2 or 3 clears it.
	            main.upgradeDialog = builder.show();
	        } else if (status == 1) {
	            // Byte counts are turned into KB by integer division, for example 1536000 becomes
	            // 1500 and 1000 becomes 0.
	            int currSize = intent.getIntExtra("currSize", 0);
	            currSize /= 1024;
	            int total = intent.getIntExtra("totalSize", 0);
	            total /= 1024;

	            // Progress broadcasts are dropped when no download dialog exists; the max is only
	            // updated when it changes.
	            if (main.downloadProgressDialog != null) {
					if (main.downloadProgressDialog.getMax() != total) {
						main.downloadProgressDialog.setMax(total);
					}
					main.downloadProgressDialog.setProgress(currSize);
	            }
	        } else if (status == 2) {
	            // On success, downloads are saved and the progress dialog closed, then
	            // installStarted is set before the APK install is launched.
	            main.upgradeDialog = null;
	            String localPath = intent.getStringExtra("localApkUrl");
	            DownloadCenter.getInstance().saveAll();
	            //关闭下载进度条
	            main.dismissProgressDialog();
	            main.installStarted = true;
	            AppManager.installApk(localPath);
	        } else if (status == 3) {
	            // On failure, the stored dialog is cleared and progress dismissed. For mandatory
	            // upgrades the notice resets the app state whether it is acknowledged or canceled;
	            // for optional upgrades it is only informational.
	            main.upgradeDialog = null;
	            main.dismissProgressDialog();
	            if (main.mandatoryUpgrade) {
	                new AlertDialog.Builder(main)
	                        .setTitle("\u8f6f\u4ef6\u66f4\u65b0")
	                        .setMessage("\u4e0b\u8f7d\u66f4\u65b0\u5931\u8d25\uff0c\u6b64\u66f4\u65b0\u4e3a\u91cd\u8981\u66f4\u65b0\uff0c\u5728\u6210\u529f\u83b7\u53d6\u66f4\u65b0\u524d\u53ef\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u7a0b\u5e8f\uff0c\u8bf7\u60a8\u5148\u8fdb\u884c\u66f4\u65b0\u7136\u540e\u518d\u7ee7\u7eed\u4f7f\u7528\uff0c\u7a0b\u5e8f\u5373\u5c06\u5173\u95ed...")
	                        .setPositiveButton("\u77e5\u9053\u4e86"
	                                , new UpgradeExitClickListener(this))
	                        .setOnCancelListener(new UpgradeExitCancelListener(this))
	                        .show();
	            } else {
	                new AlertDialog.Builder(main)
	                        .setTitle("\u8f6f\u4ef6\u66f4\u65b0")
	                        .setMessage("\u4e0b\u8f7d\u66f4\u65b0\u5931\u8d25")
	                        .setPositiveButton("\u77e5\u9053\u4e86"
	                                , null).show();
	            }
	        }
	    }
	}
}
