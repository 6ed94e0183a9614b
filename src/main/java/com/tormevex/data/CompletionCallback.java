package com.tormevex.data;

/**
 * Called when the download lists have been scanned; may arrive off the UI thread.
 */
public interface CompletionCallback {
    /**
     * Called on the scan thread. Observers have been posted to, but may not have run yet.
     */
    public void onComplete();
}
