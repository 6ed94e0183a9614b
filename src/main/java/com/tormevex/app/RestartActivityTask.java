/*
 * Relaunches the app by passing the stored activity to AppManager.relaunchApp when run.
 */
package com.tormevex.app;

import android.app.Activity;

class RestartActivityTask implements Runnable {
    final Activity activity;
    final AppManager manager;

    RestartActivityTask(AppManager mgr, Activity a) {
        manager = mgr;
        activity = a;
    }

    public void run() {
    	AppManager.relaunchApp(activity);
    }
}
