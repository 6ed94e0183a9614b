/*
 * When playback reaches the end, this logs the final position, clears the player's stored position
 * and duration, then asks the activity to play the next item.
 */
package com.tormevex.ui;

import android.media.MediaPlayer;

import com.tormevex.log.Logger;

class CompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    final ActivitySimpleVideoPlayer player;

    CompletionListener(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        Logger.debug("ActivitySimpleVideoPlayer", (new StringBuilder()).append("onCompletion: current position: ").append(player.videoView.getCurrentPosition()).toString());
        // Both values are zeroed before playNext runs, so that call sees a fresh position and
        // length.
        player.currentPosition = 0;
        player.duration = 0;
        player.playNext();
    }
}
