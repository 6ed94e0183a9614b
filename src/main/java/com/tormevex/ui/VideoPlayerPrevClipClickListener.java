/*
 * Moves playback to the previous clip after clearing the media controller's prev/next listeners,
 * when a controller exists.
 */
package com.tormevex.ui;

import android.view.View;

class VideoPlayerPrevClipClickListener implements View.OnClickListener {
    final ActivityVideoPlayer player;

    VideoPlayerPrevClipClickListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        if (player.mediaController != null) {
            player.mediaController.setPrevNextListeners(null, null);
        }
        player.playPrevClip();
    }
}
