package com.tormevex.videosource;

/**
 * A play item
 */
public class PlayItem {
    private String url = "";
    private final int size;
    private final double duration;

    /**
     * Create a play item child
     *
     * @param url           The URL to the item
     * @param size          The size of the item in bytes
     * @param duration      Duration in seconds
     */
    public PlayItem(String url, int size, double duration) {
        // Callers pass -1 for size and duration when the value is unknown.
        this.url = url;
        this.size = size;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public double getDuration() {
        return duration;
    }
}
