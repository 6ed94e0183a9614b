package com.tormevex.data;

/**
 * Download events; the names do not match their meaning: onFinished = started,
 * onProgress = ok, onSpeedChanged = stopped, onSizeKnown = failed.
 */
public interface DownloadProgressListener {
    public void onFinished();

    public void onProgressUpdate(long downloaded, long total);

    public void onProgress(long bytes);

    public void onSpeedChanged(long bytes);

    public void onSizeKnown(long bytes);
}
