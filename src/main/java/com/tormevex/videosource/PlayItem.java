package com.tormevex.videosource;

/**
 * A play item
 */
public class PlayItem {
    private String url = "";
    private final int order;
    private final double duration;

    /**
     * Create a play item child
     *
     * @param url           The URL to the item
     * @param order         The order of the item
     * @param duration      Duration in seconds
     */
    public PlayItem(String url, int order, double duration) {
        this.url = url;
        this.order = order;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public int getOrder() {
        return order;
    }

    public double getDuration() {
        return duration;
    }
}
