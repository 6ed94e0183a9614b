package com.tormevex.ui;

import android.media.MediaPlayer;

import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;

class VideoPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final ActivityVideoPlayer player;

    VideoPlayerPreparedListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.debug("ActivityVideoPlayer", "onPrepared(): clip [" + player.clipIndex + "]");
        // The progress dialog is dismissed before the state changes to 102.
        player.dismissProgressDialog();
        player.setState(102);
        // Reports whole seconds since the stamp set by VideoPlayerHandler; 4,700 ms reports as 4.
        UMengStats.onVideoCacheTime(player, player.video,
                (int) ((System.currentTimeMillis() - player.cachingStartTime) / 1000L));
        // Duration is taken once here, and VideoPlayerHandler refreshes it while playing.
        player.clipDuration = player.videoView.getDuration();
        player.videoView.start();
        // The controller takes next first, then previous. There is no previous clip at the first
        // clip; next past the last clip goes on to the next episode.
        player.mediaController.setPrevNextListeners(player.controllerNextListener,
                player.video.getCurrentEpisode().isFirstClip(player.clipIndex) ? null : player.controllerPrevListener);
        // Cleared only after the listeners are set, ending the switch the completion listener
        // began.
        player.clipSwitching = false;
        // Starts the once-per-second position polling loop in VideoPlayerHandler.
        player.handler.removeMessages(1);
        player.handler.sendEmptyMessageDelayed(1, 1000L);
    }
}
