/*
 * On cancelling the video URL fetch dialog, finishes the player activity unless the state machine
 * is at 201.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

import com.tormevex.log.Logger;

class VideoFetchCancelListener implements DialogInterface.OnCancelListener {
    final ActivityVideoPlayer player;

    VideoFetchCancelListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.warn("ActivityVideoPlayer", "video url fetching cancelled");
        // 201 is the state the episode buttons set before switching, so a cancel during a switch
        // keeps the activity open.
        if (player.getStateMachine().getSelectedId() != 201) {
            player.finish();
        }
    }
}
