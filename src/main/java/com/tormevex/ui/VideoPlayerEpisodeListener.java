/*
 * Turns episode-loading callbacks into calls to the player's onEpisodeLoaded.
 */
package com.tormevex.ui;

import com.tormevex.data.Callback;
import com.tormevex.data.Episode;

class VideoPlayerEpisodeListener implements Callback {
    final ActivityVideoPlayer player;

    VideoPlayerEpisodeListener(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // The no-argument form passes null, so onEpisodeLoaded must accept a missing episode.
        player.onEpisodeLoaded(null);
    }

    @Override
    public void run(Episode episode) {
        player.onEpisodeLoaded(episode);
    }
}
