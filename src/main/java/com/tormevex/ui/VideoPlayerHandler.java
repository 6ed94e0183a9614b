package com.tormevex.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Message 0 plays the proxy's local URL in obj; without one it asks the proxy again, two seconds
 * apart, five times before giving up. Message 1 polls the clip position once per second.
 */
class VideoPlayerHandler extends Handler {
    final ActivityVideoPlayer player;

    VideoPlayerHandler(ActivityVideoPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 0:
                if (message.obj != null) {
                    // The view is created on the first URL that arrives, not earlier.
                    if (player.videoView == null) {
                        player.initPlayerView();
                    }
                    // Stamped just before setVideoPath so VideoPlayerPreparedListener can report
                    // the seconds from here to prepared.
                    player.cachingStartTime = System.currentTimeMillis();
                    player.videoView.setVideoPath((String) message.obj);
                } else if (player.retryCount < 5) {
                    player.retryCount++;
                    String url = player.playUrlFetcher.getLocalUrl(player.fetchSessionId);
                    if (!TextUtils.isEmpty(url)) {
                        // A URL found now is played through a fresh message 0 rather than
                        // directly, so the path above stays the only way to start.
                        sendMessage(obtainMessage(0, url));
                    } else {
                        sendEmptyMessageDelayed(0, 2000L);
                    }
                } else {
                    Toast.makeText(player, "\u7F51\u7EDC\u9519\u8BEF\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5", Toast.LENGTH_LONG).show();
                    player.finish();
                }
                break;

            case 1:
                // Track the clip's position and duration while playing; stops with the activity.
                if (player.videoView != null && player.videoView.isPlaying()) {
                    player.clipPosition = player.videoView.getCurrentPosition();
                    player.clipDuration = player.videoView.getDuration();
                }
                // The loop ends by itself once the activity is finishing.
                if (!player.isFinishing()) {
                    sendEmptyMessageDelayed(1, 1000L);
                }
                break;
        }
    }
}
