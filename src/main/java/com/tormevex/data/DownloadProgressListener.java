package com.tormevex.data;

/**
 * Download events: started, progress, ok, stopped and failed; the bytes are those downloaded so
 * far.
 */
public interface DownloadProgressListener {
    public void onStarted();

    /**
     * downloaded and total are byte counts, the same unit as the bytes passed to onOk, onStopped
     * and onFailed.
     */
    public void onProgressUpdate(long downloaded, long total);

    public void onOk(long bytes);

    public void onStopped(long bytes);

    public void onFailed(long bytes);
}
