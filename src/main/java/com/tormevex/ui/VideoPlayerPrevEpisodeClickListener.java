/*
 * Switches to the previous episode unless a switch is already under way.
 */
package com.tormevex.ui;

import android.view.View;

class VideoPlayerPrevEpisodeClickListener implements View.OnClickListener {
    final ActivityVideoPlayer player;

    VideoPlayerPrevEpisodeClickListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // Same 201 guard as the next-episode button: the state is set first, then the episode
        // state is reset and playback paused before loading.
        if (player.getStateMachine().getSelectedId() != 201) {
            player.setState(201);
            player.resetEpisodeState();
            player.videoView.pause();
            player.playPrevEpisode();
        }
    }
}
