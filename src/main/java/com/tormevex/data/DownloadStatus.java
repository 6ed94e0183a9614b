/*
 * Holds one item's download progress as an integer state from 0 to 5, plus byte counts, a
 * percentage and a title. The named setters and predicates all read and write that same state
 * field. The fields are volatile, so a value written on one thread is seen by readers on another.
 */
package com.tormevex.data;

import java.io.Serializable;

public class DownloadStatus implements Serializable {
    private static final long serialVersionUID = 8984185572331206851L;
    // 0: idle, 1: downloading, 2: processing, 3: paused, 4: downloaded, 5: error
    private volatile int mDownloadState        = 0;
    private volatile long mDownloadSize        = 0L;
    private volatile long mTotalSize           = 0L;
    private volatile int mPercentage           = 0;
    private volatile String mDownloadTitle     = "";
    
    public DownloadStatus() {}
    
    public int getDownloadState() {
        return mDownloadState;
    }
    /**
     * Out-of-range values are dropped silently: setDownloadState(6) leaves the previous state in
     * place.
     */
    public void setDownloadState(int state) { 
        if ( state >= 0 && state <= 5 ) 
            mDownloadState = state; 
    }
    public void setDownloadSize(long size) { mDownloadSize = size; }
    public void setDownloadTitle(String title) { mDownloadTitle = title; }
    public void setPercentage(int percent) { mPercentage = percent; }
    public void setTotalSize(long size) { mTotalSize = size; }
    /**
     * True only in idle (0) or paused (3). Every other state, including error (5), returns false
     * until reset() is called.
     */
    public boolean canStart() {
        return  
            mDownloadState == 0
                || mDownloadState == 3;
    }
    public void setDownloading() { mDownloadState = 1; }
    public boolean isDownloading() { return mDownloadState == 1; }
    public void setProcessing() { mDownloadState = 2; }
    public boolean isProcessing() { return mDownloadState == 2; }
    public void setPaused() { mDownloadState = 3; }
    public void setDownloaded() { mDownloadState = 4; }
    public void setError() { mDownloadState = 5; }
    public boolean isPaused() { return mDownloadState == 3; }
    public boolean isDownloaded() { return mDownloadState == 4; }
    public boolean isError() { return mDownloadState == 5; }
    /**
     * Only the state goes back to idle; sizes, percentage and title keep their last values.
     */
    public void reset() { mDownloadState = 0; }
    public long getDownloadSize() { return mDownloadSize; }
    public long getTotalSize() { return mTotalSize; }
    public int getPercentage() { return mPercentage; }
    public String getDownloadTitle() { return mDownloadTitle; }
}
