package com.tormevex.videosource;

import com.tormevex.log.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An generic video source interface
 */
public abstract class VideoSource {
    protected String title, site, url, videoId;
    protected ArrayList streams = null;
    protected String extraInfo;

    /**
     * Create an instance of video source
     *
     * @param url   The URL to the target page
     */
    public VideoSource(String site, String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        // fetch and parse run before any subclass field initializer or constructor body, so
        // overrides must not depend on subclass fields. An exception from either one leaves no
        // instance.
        Logger.debug("VIDEOSOURCE", "Play URL: " + url);
        this.url = url;
        title = null;
        token = null;
        key = null;
        ready = false;
        streams = null;
        extraInfo = null;

        this.site = site;

        // Fetch the source
        fetch();

        // Parse it
        parse(null);
    }

    // Parse an existing source
    protected abstract void parse(String source) throws IOException, ParseException, JSONException, XmlPullParserException;

    // Fetch the source
    protected abstract void fetch() throws IOException, JSONException;

    // Get a stream by its ID
    protected MediaProfile findStream(String id) {
        // Find the media stream which matches the given ID
        if (streams != null) {
            // Returns the first stream with a matching id, or null. Every stream's id must be
            // non-null.
            for (Object streamObj : streams) {
                MediaProfile stream = (MediaProfile) streamObj;
                if (stream.getId().equals(id)) {
                    return stream;
                }
            }
        }

        return null;
    }

    /**
     * Get site name
     * @return  The site name
     */
    public String getSite() {
        return site;
    }

    /**
     * Get video title
     * @return  The video title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get an array of available streams
     * @return  An array of MediaProfile
     */
    public ArrayList getStreams() {
        // Returns the internal list itself. It is null if parse never set it.
        return streams;
    }

    protected boolean ready = false;
    protected String token, key;
}
