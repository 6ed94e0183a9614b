/*
 * Runs once the media is prepared. It logs how long the first buffering took since
 * prepareStartTime, sets state 102, hides the progress dialog and records the duration. If the
 * duration reaches AppConfig.MIN_VIDEO_DURATION, it starts playback, wires the previous/next
 * controls, sets the title and starts the once-per-second position poll (message 1). Otherwise it
 * pauses and posts a restart.
 */
package com.tormevex.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

class PreparedListener implements android.media.MediaPlayer.OnPreparedListener {
    final ActivitySimpleVideoPlayer player;

    PreparedListener(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Logger.error("ActivitySimpleVideoPlayer", (new StringBuilder()).append("\u9996\u6B21\u7F13\u51B2\u65F6\u95F4:").append(System.currentTimeMillis() - player.prepareStartTime).toString());
        player.setState(102);
        player.dismissProgressDialog();
        player.duration = player.videoView.getDuration();
        Logger.debug("ActivitySimpleVideoPlayer", (new StringBuilder()).append("currPos/duration: ").append(player.currentPosition).append("/").append(player.duration).toString());
        if (player.duration >= AppConfig.MIN_VIDEO_DURATION) {
            player.videoView.start();
            // A control gets its listener only when a neighbouring episode exists, so for the
            // first episode previous is null and that control has no listener.
            View.OnClickListener prevListener = player.video.findPreviousEpisode(player.currentEpisode) == null ? null : player.prevListener;
            View.OnClickListener nextListener = player.video.findNextEpisode(player.currentEpisode) == null ? null : player.nextListener;
            // The next listener is passed first, then the previous one.
            player.mediaController.setPrevNextListeners(nextListener, prevListener);
            player.titleBar.setTitle(player.video.mTitle);
            // Starts the PlayerHandler poll that keeps currentPosition up to date.
            player.handler.sendEmptyMessageDelayed(1, 1000L);
        } else {
            // Duration too short to be valid; pause and restart playback
            player.videoView.pause();
            // Posted, so the restart runs after this callback has returned.
            player.handler.post(new PrepareRetryTask(this));
        }
    }
}
