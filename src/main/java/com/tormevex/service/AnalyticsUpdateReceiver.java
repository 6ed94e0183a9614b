/*
 * Handles the scheduled analytics broadcast. For the matching action it logs the fire time and
 * either uploads analytics at once or leaves the pending flag for WifiStateReceiver to act on. It
 * then reschedules the next alarm.
 */
package com.tormevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;

class AnalyticsUpdateReceiver extends BroadcastReceiver {
    final SHQService service;

    AnalyticsUpdateReceiver(final SHQService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only this action does any work; any other action delivered here falls through without
        // effect.
        if (intent.getAction().equals("com.tormevex.service.ANALYTICS_UPDATE_ACTION")) {
            final Time now = new Time();
            now.setToNow();
            Logger.info("com.tormevex.android.HomeService", "analytics update request fired on: [" + now + "]");

            // Without Wi-Fi only analyticsUploadPending is set, so that the upload is sent on reconnect.
            // The next upload is always scheduled.
            if (AppManager.isWifiEnabled())
                service.uploadAnalyticsData();
            else
                service.analyticsUploadPending = true;

            service.scheduleNextAnalyticsUpload();
        }
    }
}
