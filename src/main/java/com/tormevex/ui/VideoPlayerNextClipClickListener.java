/*
 * Moves playback to the next clip after clearing the media controller's prev/next listeners, when
 * a controller exists.
 */
package com.tormevex.ui;

import android.view.View;

class VideoPlayerNextClipClickListener implements View.OnClickListener {
    final ActivityVideoPlayer player;

    VideoPlayerNextClipClickListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        if (player.mediaController != null) {
            player.mediaController.setPrevNextListeners(null, null);
        }
        player.playNextClip();
    }
}
