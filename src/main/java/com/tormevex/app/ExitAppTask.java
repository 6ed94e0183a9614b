/*
 * Ends the process after first reporting the kill to analytics and then saving all download state.
 */
package com.tormevex.app;

import com.tormevex.data.DownloadCenter;

class ExitAppTask implements Runnable {
    final AppManager manager;

    ExitAppTask(AppManager mgr) {
        manager = mgr;
    }

    public void run() {
        com.umeng.analytics.MobclickAgent.onKillProcess(AppManager.appContext);

        DownloadCenter.getInstance().saveAll();

        System.exit(0);
    }
}
