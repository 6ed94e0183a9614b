package com.tormevex.data;

import com.tormevex.videosource.VideoSource;

/**
 * Result of a video-info fetch: the loaded source, or an error message.
 */
public interface LoadCallback {
    public void onProfileLoaded(VideoSource source);

    public void onError(String message);
}
