package com.tormevex.data;

/**
 * Called when a background job is done; may arrive off the UI thread.
 */
public interface DoneCallback {
    /**
     * Implementations must not assume the UI thread when touching views.
     */
    public void onFinished();
}
