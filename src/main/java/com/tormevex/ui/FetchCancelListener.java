/*
 * When the URL-fetch dialog is cancelled, this logs a warning and finishes the activity, unless
 * the player's state machine has id 201 selected, in which case the activity stays open.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.log.Logger;

class FetchCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ActivitySimpleVideoPlayer player;

    FetchCancelListener(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        Logger.warn("ActivitySimpleVideoPlayer", "video url fetching cancelled");
        if (player.getStateMachine().getSelectedId() != 201)
            player.finish();
    }
}
