/*
 * Switches to the next episode unless a switch is already under way.
 */
package com.tormevex.ui;

import android.view.View;

class VideoPlayerNextEpisodeClickListener implements View.OnClickListener {
    final ActivityVideoPlayer player;

    VideoPlayerNextEpisodeClickListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // Setting 201 before the switch makes a second tap, or a fetch-dialog cancel, take no
        // effect during the change.
        if (player.getStateMachine().getSelectedId() != 201) {
            player.setState(201);
            player.resetEpisodeState();
            player.videoView.pause();
            player.playNextEpisode();
        }
    }
}
