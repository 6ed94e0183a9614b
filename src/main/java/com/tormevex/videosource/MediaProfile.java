package com.tormevex.videosource;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One playable variant of a video. segments holds PlayItem objects and stays null until
 * setSegments is called.
 */
public class MediaProfile {
    private final String id;        // The ID of the media stream
    private final int size;         // The size of the media in bytes
    private double duration;        // The duration of the video in seconds
    private final String format;    // The format of the video (flv, mp4, ...)
    private final String quality;   // The quality description of the stream (HD, normal...)
    private ArrayList segments;     // The array of segments
    private long createdAt = 0;     // The time the instance has been created, in ms

    public MediaProfile(String id, String format, String quality, int size, double duration) {
        this.id = id;
        this.format = format;
        this.quality = quality;
        this.size = size;
        this.duration = duration;
        segments = null;

        // Set once at construction, in milliseconds since the epoch.
        createdAt = System.currentTimeMillis();
    }

    // Get a segment by a given index
    public PlayItem getSegment(int index) {
        // An index outside the list, or a null list, gives null instead of throwing.
        return (index >= 0 && index < getSegmentCount()) ?
                (PlayItem) getSegments().get(index) :
                null;
    }

    public String getId() {
        return id;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes show here.
     */
    public void setSegments(ArrayList segments) {
        this.segments = segments;
    }

    public String getFormat() {
        return format;
    }

    public String getQuality() {
        return quality;
    }

    public ArrayList getSegments() {
        return segments;
    }

    public int getSegmentCount() {
        return (segments != null) ? segments.size() : 0;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    // Check if this profile points to a m3u8 file
    public boolean isM3u8() {
        // The format check ignores case. Otherwise only the first segment's URL decides, and its
        // ".m3u8" suffix check is case-sensitive.
        if (!TextUtils.isEmpty(getFormat()) && getFormat().equalsIgnoreCase("m3u8")) {
            return true;
        }

        if (getSegment(0) != null) {
            String url = getSegment(0).getUrl();
            return !TextUtils.isEmpty(url) && url.endsWith(".m3u8");
        }

        return false;
    }
}
