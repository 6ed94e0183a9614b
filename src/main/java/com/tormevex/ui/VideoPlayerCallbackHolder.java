/*
 * Adds no behaviour beyond PlayerCallback and keeps a reference to the player activity.
 */
package com.tormevex.ui;

import com.tormevex.cache.PlayerCallback;

class VideoPlayerCallbackHolder implements PlayerCallback {
    final ActivityVideoPlayer player;

    VideoPlayerCallbackHolder(ActivityVideoPlayer player) {
        this.player = player;
    }
}
