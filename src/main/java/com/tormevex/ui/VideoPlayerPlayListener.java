package com.tormevex.ui;

import android.app.AlertDialog;

import com.tormevex.R;
import com.tormevex.data.Callback;
import com.tormevex.data.Episode;

/**
 * Listens for the caching proxy: once the episode's play info is in, the player starts on the
 * proxy's local URL; a failure shows a dialog whose cancelling finishes the player.
 */
class VideoPlayerPlayListener implements Callback {
    final ActivityVideoPlayer activity;

    VideoPlayerPlayListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Run() with no episode is the failure path.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.error_fetch_play_url_failed))
                .setOnCancelListener(new DialogCancelFinisher(this))
                .show();
    }

    @Override
    public void run(Episode episode) {
        // The URL comes from the proxy for the current fetch session, not from the episode passed
        // in.
        activity.startPlay(activity.playUrlFetcher.getLocalUrl(activity.fetchSessionId));
    }
}
