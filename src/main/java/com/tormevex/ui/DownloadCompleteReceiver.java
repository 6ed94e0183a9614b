/*
 * Receives the system DownloadManager completion broadcast, which DownloadFragment registers in
 * onResume, and asks DownloadCenter to recheck download status.
 */
package com.tormevex.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormevex.data.DownloadCenter;
import com.tormevex.log.Logger;

class DownloadCompleteReceiver extends BroadcastReceiver {

    final DownloadFragment fragment;

    DownloadCompleteReceiver(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id falls back to 0 when the extra is absent and is only logged; the status check
        // runs on every broadcast, whatever the id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Logger.verbose("intent", "" + downloadId);
        DownloadCenter.getInstance().checkDownloadStatus();
    }
}
