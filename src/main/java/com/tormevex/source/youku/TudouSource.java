/*
 * Variant of YoukuSource that reads the video id from a vcode field in the fetched page before the
 * inherited init runs.
 */
package com.tormevex.source.youku;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import com.tormevex.videosource.NetUtil;

public class TudouSource extends YoukuSource {

    public TudouSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("tudou", url);
    }

    /**
     * Tries a single-quoted vcode first, then a double-quoted one; returns null when neither
     * yields a non-empty value.
     */
    private String parseVideoId(String url) throws IOException {
        String html = NetUtil.fetchHtml(url, false);
        String result = NetUtil.extractMatch(html, "vcode\\s*[:=]\\s*\\'([^\\']+)\\'");

        if (result == null || result.equals("")) {
            // The fallback accepts a double-quoted vcode. An empty result becomes null.
            result = NetUtil.extractMatch(html, "vcode\\s*[:=]\\s*\\\"([^\\\"]+)\\\"");
        }
        if (result == null || result.equals("")) {
            return null;
        }
        return result;
    }

    @Override
    protected void init() throws IOException, JSONException {
        // Sets videoId before super.init() runs; a null id is passed on unchanged.
        this.videoId = parseVideoId(this.url);
        super.init();
    }
}
