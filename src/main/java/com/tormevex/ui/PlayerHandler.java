/*
 * Message handler for the simple player, running on the looper it is given. Message 0 is a retry
 * loop that reschedules itself every two seconds and counts attempts in player.retryCount, then
 * shows a toast and finishes after five. Message 1 is a once-per-second poll that copies the video
 * position into player.currentPosition; the first time isCheckpointReached holds, it sends message
 * 2 instead of rescheduling.
 */
package com.tormevex.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class PlayerHandler extends Handler {
    final ActivitySimpleVideoPlayer player;

    PlayerHandler(ActivitySimpleVideoPlayer simplevideoplayer, Looper looper) {
        super(looper);
        player = simplevideoplayer;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 0:
                // Retry up to five times, two seconds apart, before giving up
                if (player.retryCount < 5) {
                    player.handler.sendEmptyMessageDelayed(0, 2000L);
                    player.retryCount++;
                } else {
                    // When the count is already 5, this sixth message ends the activity;
                    // retryCount is not reset here.
                    Toast.makeText(player, "\u7F51\u7EDC\u9519\u8BEF\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5", Toast.LENGTH_LONG).show();
                    player.finish();
                }
                break;

            case 1:
                // Track playback position once per second while playing
                if (player.videoView.isPlaying()) {
                    int i = player.videoView.getCurrentPosition();
                    // A negative position is stored as 0; otherwise the position is read a second
                    // time.
                    int j = 0;
                    if (i >= 0)
                        j = player.videoView.getCurrentPosition();
                    player.currentPosition = j;
                    // Sending 2 replaces the next poll, so polling stops once the checkpoint is
                    // reported, and the flag keeps 2 from being sent twice.
                    if (!player.checkpointReported && player.isCheckpointReached()) {
                        player.handler.sendEmptyMessage(2);
                        player.checkpointReported = true;
                    } else {
                        player.handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                }
                break;
        }
    }
}
