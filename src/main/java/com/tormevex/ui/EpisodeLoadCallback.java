/*
 * Adapts the data layer's Callback to the simple player: both callback forms forward to
 * onEpisodeLoaded, and the no-argument form passes null.
 */
package com.tormevex.ui;

import com.tormevex.data.Callback;
import com.tormevex.data.Episode;

class EpisodeLoadCallback implements Callback {
    final ActivitySimpleVideoPlayer player;

    EpisodeLoadCallback(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public void run() {
        // The no-argument form has no episode to pass, so onEpisodeLoaded must accept null.
        player.onEpisodeLoaded(null);
    }

    @Override
    public void run(Episode episode) {
        player.onEpisodeLoaded(episode);
    }
}
