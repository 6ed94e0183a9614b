/*
 * Links background work to Wi-Fi. When the network-state broadcast reports Wi-Fi connected, it may
 * request an update check, resends deferred analytics and schedules a restart of all downloads.
 * When a connectivity change leaves no active network, or a disconnected one, it stops all
 * downloads.
 */
package com.tormevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

class WifiStateReceiver extends BroadcastReceiver {
    final SHQService service;

    WifiStateReceiver(final SHQService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                Logger.warn("com.tormevex.android.HomeService", "Wifi is connected: " + networkInfo);

                // The update check depends on the auto-update setting, while the analytics resend
                // and the download restart happen on every connect.
                if (AppConfig.wifiAutoUpdate) {
                    service.sendCheckUpdateMessage(SHQService.MODE_DEFAULT);
                }

                // analyticsUploadPending: an earlier upload failed or was skipped.
                if (service.analyticsUploadPending) {
                    service.sendAnalyticsUpdateMessage();
                }

                service.scheduleRestartAllDownloads(0);
            }
        }
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The state is read from the service's active network rather than from the intent.
            final ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

            // no active network at all counts as disconnected
            if (activeNetworkInfo == null || activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                Logger.warn("com.tormevex.android.HomeService", "Wifi is disconnected: " + activeNetworkInfo);
                service.stopAllDownloads(false);
            }
        }
    }
}
