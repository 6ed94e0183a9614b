package com.tormevex.data;

import com.tormevex.log.Logger;
import com.tormevex.videosource.VideoSource;

/**
 * Receives the resolved play source of an episode: a playable profile is kept, its timestamp
 * refreshed and the clips fetched; anything else ends the request as failed.
 */
class VideoUrlCallback implements LoadCallback {
    final Episode episode;
    final int quality;
    final Callback listener;

    VideoUrlCallback(Episode episode, int quality, Callback listener) {
        this.episode = episode;
        this.quality = quality;
        this.listener = listener;
    }

    @Override
    public void onSourceLoaded(VideoSource source) {
        // False means the source gave no playable profile. That path reports failure through the
        // same WrapperCallback as success.
        if (episode.loadPlayInfo(source)) {
            episode.refreshTimestamp();
            // The clip task is kept among the episode's pending tasks while it runs.
            episode.getPendingTasks().add(
                    DataManager.loadClipInfo(episode, quality, new WrapperCallback(this)));
        } else {
            Logger.warn("Episode", "getPlayInfo(): no playable profile: [" + episode.mHtmlUrl + "]");
            new WrapperCallback(this).run();
        }
    }

    @Override
    public void onError(String message) {
        Logger.warn("Episode", "getPlayInfo(): play source failed: " + message);
        new WrapperCallback(this).run();
    }
}
