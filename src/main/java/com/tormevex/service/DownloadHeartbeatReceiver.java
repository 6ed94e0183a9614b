/*
 * Reacts to the download heartbeat broadcast by asking the service to schedule a restart of all
 * downloads, passing 0. Other actions are ignored.
 */
package com.tormevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.tormevex.log.Logger;

class DownloadHeartbeatReceiver extends BroadcastReceiver {
    final SHQService service;

    DownloadHeartbeatReceiver(final SHQService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.tormevex.service.DOWNLOAD_HEATBEAT_ACTION")) {
            Logger.info("com.tormevex.android.HomeService", "broadcast receiver: restart all downloads");

            final Time now = new Time();
            now.setToNow();

            service.scheduleRestartAllDownloads(0);
        }
    }
}
