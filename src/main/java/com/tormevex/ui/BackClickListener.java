/*
 * Click handler that closes its ActivityVideoPlayer by calling finish on it when the attached view
 * is clicked.
 */
package com.tormevex.ui;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener {
    final ActivityVideoPlayer player;

    BackClickListener(ActivityVideoPlayer activityvideoplayer) {
        player = activityvideoplayer;
    }

    @Override
    public void onClick(View view) {
        player.finish();
    }
}
