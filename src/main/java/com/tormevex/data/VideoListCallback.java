package com.tormevex.data;

/**
 * Result of a page load of a VideoList: the list with the number of entries of the page, or
 * onFailed when the load failed or was refused.
 */
public interface VideoListCallback {
    /**
     * count is the number of entries in the page just loaded, not the size of the whole list.
     */
    public void onListLoaded(VideoList list, int count);

    public void onFailed();
}
