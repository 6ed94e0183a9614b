/*
 * Turns a Youku video id into playable streams with a single JSON request. fetch delegates to
 * init, and parse does nothing. init fills the inherited title and adds one MediaProfile to
 * streams for each entry of the response's "streams" array. Each profile carries its segments as
 * PlayItems with url, size and duration. Any missing key makes a JSONObject getter throw, which
 * init logs and rethrows.
 */
package com.tormevex.source.youku;

import com.tormevex.log.Logger;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Resolves a Youku video id into its streams. Subclasses (Tudou) set videoId before init runs.
 */
public class YoukuSource extends VideoSource {
    /**
     * Uses "youku" as the site name. The second constructor lets callers pass their own site name
     * to the same superclass constructor.
     */
    public YoukuSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("youku", url);
    }

    public YoukuSource(String site, String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super(site, url);
    }

    @Override
    protected void fetch() throws IOException, JSONException {
        init();
    }

    // Fetch the segments of each stream by videoId; without one, the id comes from the URL
    protected void init() throws IOException, JSONException {
        if (videoId == null) {
            // Only used when no id was set beforehand. For example, ".../id_XAbc=.html" yields
            // "XAbc=", since the group allows word characters and '='.
            videoId = NetUtil.extractMatch(url, "id_([\\w=]+)");
        }

        try {
            JSONObject data = new JSONObject(NetUtil.fetchHtml("http://play.youku.com/play/get.json?vid=" + videoId, false));
            title = data.getString("title");
            JSONArray list = data.getJSONArray("streams");
            for (int i = 0; i < list.length(); i++) {
                JSONObject profile = list.getJSONObject(i);
                JSONArray segments = profile.getJSONArray("segments");
                // One list per stream, in the order the response gives its segments.
                ArrayList segList = new ArrayList();
                for (int j = 0; j < segments.length(); j++) {
                    JSONObject segment = segments.getJSONObject(j);
                    segList.add(new PlayItem(segment.getString("url"), segment.getInt("size"), segment.getDouble("duration")));
                }

                // The format string is passed as both of the first two arguments. Size and
                // duration come from the stream entry itself, not from summing its segments.
                MediaProfile stream = new MediaProfile(profile.getString("format"), profile.getString("format"),
                        profile.getString("quality"), profile.getInt("size"), profile.getDouble("duration"));
                stream.setSegments(segList);
                // streams is created only if it is still null. A second init appends to the
                // existing list instead of replacing it.
                if (streams == null) {
                    streams = new ArrayList();
                }
                streams.add(stream);
            }
        } catch (JSONException e) {
            Logger.error("VIDEOSOURCE", "Error in parsing JSON response");
            // Streams parsed before the failing entry stay in streams when the exception
            // propagates.
            throw e;
        }
    }

    @Override
    protected void parse(String source) {
        // Done in init
    }
}
