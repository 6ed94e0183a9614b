/*
 * Read-only holder for what VideoInfoParser extracts: segment link strings, the format from the
 * file name's last three characters, and the summed segment size. The constructor overwrites the
 * initializer's defaults.
 */
package com.tormevex.source.youku;

import java.util.ArrayList;

public class VideoInfo {

    final VideoInfoParser owner;
    private ArrayList urls; // link urls
    private String format;
    private int size;

    {
        this.urls = null;
        this.format = null;
        this.size = 0;
    }

    public VideoInfo(final VideoInfoParser owner, ArrayList aUrls, String aFormat, int aSize) {
        this.owner = owner;
        this.urls = aUrls;
        this.format = aFormat;
        this.size = aSize;
    }

    public ArrayList getUrls() {
        return urls;
    }

    public String getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }
}
