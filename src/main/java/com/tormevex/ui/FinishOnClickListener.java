/*
 * Finishes the simple video player when clicked.
 */
package com.tormevex.ui;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final ActivitySimpleVideoPlayer player;

    FinishOnClickListener(ActivitySimpleVideoPlayer activity) {
        player = activity;
    }

    @Override
    public void onClick(View v) {
        player.finish();
    }
}
