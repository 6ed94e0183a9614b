package com.tormevex.data;

/**
 * Deletes a video's offline data and episode files in the background, then reports done.
 */
final class VideoDeleteThread extends Thread {
    final Video video;
    final DoneCallback callback;

    VideoDeleteThread(Video video, DoneCallback callback) {
        this.video = video;
        this.callback = callback;
    }

    @Override
    public void run() {
        DataManager.deleteVideo(video);
        // Fires on this background thread, only after deleteVideo has returned.
        if (callback != null) {
            callback.onFinished();
        }
    }
}
