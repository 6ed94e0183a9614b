/*
 * Handles MediaPlayer errors for the simple player. It logs the raw what/extra codes, swaps known
 * codes for readable labels in a second log line, resets the video view, then picks a recovery. An
 * unknown-category error goes to handleUnknownError, a timed-out extra posts an ErrorRetryTask on
 * the player's handler, and any other error shows a toast and finishes the activity.
 */
package com.tormevex.ui;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.tormevex.log.Logger;

class ErrorListener implements android.media.MediaPlayer.OnErrorListener {
    final ActivitySimpleVideoPlayer player;

    ErrorListener(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
        Logger.error("ActivitySimpleVideoPlayer", (new StringBuilder()).append("OnError: what=").append(i).append(", extra=").append(j).toString());
        // These default to the plain numbers, and the switches below replace them only for
        // recognised constants; for example, what=100 becomes the SERVER_DIED label, while what=5
        // stays "5".
        String s = String.valueOf(i);
        String s1 = String.valueOf(j);
        switch (i) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                s = "MEDIA_ERROR_SERVER_DIED (100)";
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                s = "MEDIA_ERROR_UNKNOWN (1)";
                break;
        }
        switch (j) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                s1 = "MEDIA_ERROR_UNSUPPORTED (-1010)";
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                s1 = "MEDIA_ERROR_MALFORMED (-1007)";
                break;

            case MediaPlayer.MEDIA_ERROR_IO:
                s1 = "MEDIA_ERROR_IO (-1004)";
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                s1 = "MEDIA_ERROR_TIMED_OUT (-110)";
                break;
        }
        player.videoView.resetState();
        Logger.error("ActivitySimpleVideoPlayer", (new StringBuilder()).append("errWhat: ").append(s).append(", errExtra: ").append(s1).toString());
        // what is checked first, so what=1 with extra=-110 goes to handleUnknownError and not to
        // the retry.
        if (i == MediaPlayer.MEDIA_ERROR_UNKNOWN)
            player.handleUnknownError();
        else
        if (j == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            // The restart is posted rather than called directly, so it runs after this callback
            // has returned.
            player.handler.post(new ErrorRetryTask(this));
        } else {
            Toast.makeText(player, "\u89C6\u9891\u53D1\u751F\u9519\u8BEF", Toast.LENGTH_SHORT).show();
            player.finish();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
