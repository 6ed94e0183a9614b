/*
 * Resets the app without ending the process: finishes tracked activities, clears the splash flag
 * and starts an async refresh of downloads.
 */
package com.tormevex.app;

import com.tormevex.data.DownloadCenter;

class ResetStateTask implements Runnable {
    final AppManager manager;

    ResetStateTask(AppManager mgr) {
        manager = mgr;
    }

    public void run() {
        manager.finishAllActivities();

        manager.setSplashAlreadyShown(false);

        // refresh downloaded list
        DownloadCenter.getInstance().refreshAsync();
    }
}
