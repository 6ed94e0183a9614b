/*
 * Resolves a play-page URL into a single MP4 stream. parse fetches the page, takes the video id
 * from the URL or the page body and the title from a meta tag, then calls fetchVideoInfo. That
 * method gets the server time through fetchTimestamp and scrambles it into the tkey parameter,
 * then picks the largest file from the play API and makes a second request for its final location.
 * The result becomes one MediaProfile with one segment, appended to the inherited streams list.
 */
package com.tormevex.source.youku;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;
import com.tormevex.log.Logger;

public class LetvSource extends VideoSource {

    public LetvSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("letv", url);
    }

    /**
     * Rotates i right by one bit eight times, a net right rotation by 8 bits, then XORs with a
     * fixed constant; adding the low bit at bit 31 acts as OR because i >>> 1 has a zero top bit.
     * Example: 0x00000100 becomes 0x00000001 before the XOR.
     */
    private int scramble(int i) {
        for (int j = 0; j < 8; j++) {
            i = (i >>> 1) + ((i & 1) << 31);
        }
        return i ^ 0xb074319;
    }

    /**
     * The first response's data[0].infos lists candidate files; the one with the largest gsize
     * wins, and ties keep the earliest because the test is strictly greater. If no entry has a
     * positive gsize, url still holds the API address and size 0 is reported.
     */
    private PlayItem fetchVideoInfo(String videoId) throws IOException, JSONException {
        String url, body;
        JSONArray dataArray = null, infoArray = null;
        JSONObject object = null, infoObject = null;
        int size = 0, maxSize = 0;
        double maxDuration = 0.0;

        url = String.format("http://api.letv.com/mms/out/common/geturl?platid=3&splatid=301&playid=0&vtype=9,13,21,28&version=2.0&tss=no&vid=%s&domain=www.letv.com&tkey=%s", videoId, scramble(fetchTimestamp()));
        body = NetUtil.fetchHtml(url, false);
        try {
            object = new JSONObject(body);
            dataArray = object.getJSONArray("data");
            infoObject = dataArray.getJSONObject(0);
            infoArray = infoObject.getJSONArray("infos");
            for (int i = 0; i < infoArray.length(); ++i) {
                size = infoArray.getJSONObject(i).getInt("gsize");
                if (size > maxSize) {
                    object = infoArray.getJSONObject(i);
                    maxSize = infoArray.getJSONObject(i).getInt("gsize");
                    maxDuration = infoArray.getJSONObject(i).getDouble("gdur");
                    url = object.getString("mainUrl");
                }
            }

            url += String.format("&ctv=pc&m3v=1&termid=1&format=1&hwtype=un&ostype=Linux&tag=letv&sign=letv&expect=3&tn=%s&pay=0&iscpn=f9051&rateid=1300", new Random().nextFloat());
            body = NetUtil.fetchHtml(url, false);

            object = new JSONObject(body);
            String location = object.getString("location");
            return new PlayItem(location, maxSize, maxDuration);
        } catch (JSONException e) {
            Logger.debug("VIDEOSOURCE", "Error parsing video info JSON");
            throw e;
        }
    }

    /**
     * Reads the server time as an int from stime; the random tn value only makes each request URL
     * differ. Parse errors are logged and rethrown.
     */
    private int fetchTimestamp() throws IOException, JSONException {
        String url = String.format("http://api.letv.com/time?tn=%s", new Random().nextFloat());
        String body = NetUtil.fetchHtml(url, false);

        try {
            JSONObject object = new JSONObject(body);
            return object.getInt("stime");
        } catch (JSONException e) {
            Logger.debug("VIDEOSOURCE", "Error in parsing JSON response for timestamp");
            throw e;
        }
    }

    @Override
    protected void fetch() {

    }

    @Override
    protected void parse(String name) throws IOException, JSONException {
        Pattern pattern;
        String body;

        body = NetUtil.fetchHtml(url, false);
        pattern = Pattern.compile("^http://www.letv.com/ptv/vplay/(\\d+).html.*");
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            videoId = NetUtil.extractMatch(url, "http://www.letv.com/ptv/vplay/(\\d+).html");
        } else {
            videoId = NetUtil.extractMatch(body, "vid=\"(\\d+)\"");
        }
        this.title = NetUtil.extractMatch(body, "name=\"irTitle\" content=\"(.*?)\"");
        PlayItem playItem = fetchVideoInfo(videoId);
        ArrayList<PlayItem> playItemList = new ArrayList<PlayItem>();
        playItemList.add(playItem);
        MediaProfile mp = new MediaProfile("mp4", "mp4", "高清", playItem.getSize(), playItem.getDuration());
        mp.setSegments(playItemList);
        if (this.streams == null) {
            this.streams = new ArrayList<MediaProfile>();
        }
        this.streams.add(mp);
    }
}
