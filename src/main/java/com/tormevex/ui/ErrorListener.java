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
        // Unrecognised codes fall back to their plain number in the log text.
        String s = String.valueOf(i);
        String s1 = String.valueOf(j);
        switch (i) {
            case 100:
                s = "MEDIA_ERROR_SERVER_DIED (100)";
                break;

            case 1:
                s = "MEDIA_ERROR_UNKNOWN (1)";
                break;
        }
        switch (j) {
            case -1010:
                s1 = "MEDIA_ERROR_UNSUPPORTED (-1010)";
                break;

            case -1007:
                s1 = "MEDIA_ERROR_MALFORMED (-1007)";
                break;

            case -1004:
                s1 = "MEDIA_ERROR_IO (-1004)";
                break;

            case -110:
                s1 = "MEDIA_ERROR_TIMED_OUT (-110)";
                break;
        }
        // Player state is reset before any branch so a restart or finish starts from a clean view.
        player.videoView.resetState();
        Logger.error("ActivitySimpleVideoPlayer", (new StringBuilder()).append("errWhat: ").append(s).append(", errExtra: ").append(s1).toString());
        // The what code is checked before extra, so an unknown error with a timeout extra goes to
        // handleUnknownError, not the retry.
        if (i == 1)
            player.handleUnknownError();
        else
        if (j == -110) {
            // Only timeouts retry; the restart is posted to run outside this callback.
            player.handler.post(new ErrorRetryTask(this));
        } else {
            Toast.makeText(player, "\u89C6\u9891\u53D1\u751F\u9519\u8BEF", Toast.LENGTH_SHORT).show();
            player.finish();
        }
        // Returning true marks the error handled, so MediaPlayer will not also call the completion
        // listener.
        return true;
    }
}
