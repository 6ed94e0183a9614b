/*
 * Handles the result of an upgrade check. A failure is only logged. A reported update is compared
 * with the installed package and is broadcast through the handler's service only when its version
 * is strictly newer.
 */
package com.tormevex.service;

import android.content.pm.PackageInfo;

import com.tormevex.app.AppManager;
import com.tormevex.app.UpdateCallback;
import com.tormevex.app.UpdateInfo;
import com.tormevex.log.Logger;

class UpgradeCheckCallback implements UpdateCallback {

	final WorkerMessageHandler handler;

	UpgradeCheckCallback(WorkerMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCheckFailed() {
		Logger.debug("com.tormevex.android.HomeService", "check upgrade info failed");
	}

	@Override
	public void onUpdateAvailable(UpdateInfo updateInfo) {

		Logger.debug("com.tormevex.android.HomeService", "check upgrade info ok");

		PackageInfo packageInfo = AppManager.getInstance().getPackageInfo();
		// Only a strictly greater version code counts: an update with code 42 against an installed
		// 42 logs nothing further and broadcasts nothing.
		if (updateInfo.versionCode > packageInfo.versionCode) {
			Logger.warn("com.tormevex.android.HomeService", "current version: ["
					+ packageInfo.versionCode + "][" + packageInfo.versionName
					+ "]");
			Logger.warn("com.tormevex.android.HomeService", "new version: ["
					+ updateInfo.versionCode + "][" + updateInfo.versionName
					+ "]");

			handler.service.broadcastUpgradeInfo(updateInfo);
		}
	}

}
