/*
 * When the caching dialog of ActivityVideoPlayer is cancelled, this logs a warning and finishes
 * that activity, unless its state machine has id 201 selected.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.log.Logger;

class VideoCacheCancelListener implements DialogInterface.OnCancelListener {
    final ActivityVideoPlayer player;

    VideoCacheCancelListener(ActivityVideoPlayer activityvideoplayer) {
        player = activityvideoplayer;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        Logger.warn("ActivityVideoPlayer", "video caching cancelled");
        if (player.getStateMachine().getSelectedId() != 201)
            player.finish();
    }
}
