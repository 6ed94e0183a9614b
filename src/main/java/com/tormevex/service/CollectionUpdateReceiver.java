/*
 * Handles the scheduled collection-update broadcast. For the matching action it clears pending
 * collection updates, asks the service for an update check in default mode and schedules the next
 * alarm.
 */
package com.tormevex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.tormevex.log.Logger;

class CollectionUpdateReceiver extends BroadcastReceiver {
    final SHQService service;

    CollectionUpdateReceiver(final SHQService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.tormevex.service.COLLECTION_UPDATE_ACTION")) {
            final Time now = new Time();
            now.setToNow();
            Logger.info("com.tormevex.android.HomeService", "collection update request fired on: [" + now + "]");

            service.clearCollectionUpdates(SHQService.MODE_DEFAULT);
            service.sendCheckUpdateMessage(SHQService.MODE_DEFAULT);

            // This is rescheduled whether or not the check later succeeds.
            service.scheduleNextCollectionUpdate();
        }
    }
}
