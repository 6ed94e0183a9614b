package com.tormevex.data;

import com.tormevex.videosource.VideoSource;

/**
 * Result of resolving an episode page's play source: the loaded source, or an error message.
 */
public interface LoadCallback {
    public void onSourceLoaded(VideoSource source);

    public void onError(String message);
}
