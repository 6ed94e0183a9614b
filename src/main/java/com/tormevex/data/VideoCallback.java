package com.tormevex.data;

/**
 * Result of a video info or episodes load: the loaded video, or onFailed when it failed.
 */
public interface VideoCallback {
    /**
     * onFailed carries no cause, so callers can only report a generic failure.
     */
    public void onVideoReady(Video video);

    public void onFailed();
}
