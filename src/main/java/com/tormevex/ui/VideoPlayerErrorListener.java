package com.tormevex.ui;

import android.media.MediaPlayer;

import com.tormevex.log.Logger;

/**
 * A clip that cannot be played natively gives up on native play: onPlayFailed opens the episode's
 * page instead. Returning true keeps MediaPlayer from also calling the completion listener.
 */
class VideoPlayerErrorListener implements MediaPlayer.OnErrorListener {
    final ActivityVideoPlayer player;

    VideoPlayerErrorListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // What and extra are only logged; every error takes the same path whatever their values.
        Logger.error("ActivityVideoPlayer", "onError(): what=" + what + ", extra=" + extra
                + ", clip [" + player.clipIndex + "]");
        player.onPlayFailed();
        return true;
    }
}
