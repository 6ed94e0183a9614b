package com.tormevex.ui;

import android.media.MediaPlayer;

import com.tormevex.log.Logger;

/**
 * The end of a clip plays the next one; past the last clip the next episode follows.
 */
class VideoPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final ActivityVideoPlayer player;

    VideoPlayerCompletionListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.debug("ActivityVideoPlayer", "onCompletion(): clip [" + player.clipIndex + "]");
        // Set before the switch starts. VideoPlayerPreparedListener clears it once the next clip
        // is prepared.
        player.clipSwitching = true;
        player.playNextClip();
    }
}
