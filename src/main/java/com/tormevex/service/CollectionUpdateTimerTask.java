/*
 * Timer-driven collection check: each run logs the time in RFC 2445 form and has the service check
 * the update list in default mode.
 */
package com.tormevex.service;

import android.text.format.Time;

import com.tormevex.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

class CollectionUpdateTimerTask extends TimerTask {
    Timer timer;
    SHQService service;

    /**
     * Cancels both this task and its timer, so timer must be set first.
     */
    public void stopTask() {
        this.cancel();
        timer.cancel();
    }

    @Override
    public void run() {
        final Time now = new Time();
        now.setToNow();
        Logger.info("com.tormevex.android.HomeService", "collection update request fired on: [" + now.format2445() + "]");

        service.checkUpdateList(SHQService.MODE_DEFAULT);
    }
}
