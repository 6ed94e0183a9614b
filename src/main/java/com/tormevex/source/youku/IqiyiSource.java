/*
 * Turns a page URL into a single flv MediaProfile by calling the site's own JSON APIs. parse reads
 * the tvid and videoid attributes from the page and calls the vms API with a signed request. From
 * the returned versions it takes the file list with the highest bid not above 5. For each file it
 * decodes the path if needed, obtains a time-based dispatch key and requests the segment's real
 * URL. Each segment costs two more sequential HTTP requests. Segment sizes and durations are
 * summed into the profile.
 */
package com.tormevex.source.youku;

import com.tormevex.log.Logger;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class IqiyiSource extends VideoSource {
    public IqiyiSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("iqiyi", url);
    }

    // XOR a byte with a key chosen by its position
    private int scrambleByte(int input, int seed) {
        // The key repeats with period 3 over the seed. decodeSegmentUrl passes each byte's
        // distance from the end of the list as the seed.
        int mod = seed % 3;

        if (mod == 1) {
            return input ^ 121;
        } else if (mod == 2) {
            return input ^ 72;
        } else {
            return input ^ 103;
        }
    }

    private String fetchVmsResponse(String tvid, String vid, String uid) throws IOException {
        Random random = new Random();
        // tm falls in 1000..1999. It is sent in the query and also hashed into enc, so both must
        // use the same value.
        int tm = random.nextInt(1000) + 1000;
        // enc is the MD5 hex of the salt, followed by tm and tvid, concatenated in that order. tn
        // is a random float.
        String vmsRequest = "http://cache.video.qiyi.com/vms?key=fvip&src=p&tvId=" + tvid + "&vid=" + vid + "&vinfo=1&tm=" +
                tm +
                "&enc=" +
                md5Hex("VMS_SALT_PLACEHOLDER" + tm + tvid) +
                "&qyid=" + uid + "&tn=" + random.nextFloat();

        return NetUtil.fetchHtml(vmsRequest, false);
    }

    // Decode an obfuscated segment path made of '-' separated hex bytes
    private String decodeSegmentUrl(String encoded) {
        StringBuilder builder = new StringBuilder();

        // For example, "a-b-c" gives three items: item 0 is scrambled with seed 2, item 1 with
        // seed 1 and item 2 with seed 0. The appended characters are then reversed, so the output
        // holds them in the order c, b, a. Any non-hex item makes Integer.parseInt throw
        // NumberFormatException.
        String items[] = encoded.split("-");
        int itemCount = items.length;
        for (int i = itemCount - 1; i > -1; i--) {
            encoded = items[itemCount - i - 1];
            builder.append((char) scrambleByte(Integer.parseInt(encoded, 16), i));
        }

        return builder.reverse().toString();
    }

    /**
     * The 16 digest bytes are read as a positive BigInteger, so leading zero digits are lost in
     * toString(16). The loop pads the result back to 32 characters. On any exception it logs and
     * returns null.
     */
    private String md5Hex(String input) {
        byte[] data;
        String ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes("UTF-8"));
            data = digest.digest();
            BigInteger bi = new BigInteger(1, data);
            ret = bi.toString(16);
            while (ret.length() < 32) {
                ret = "0" + ret;
            }
        } catch (Exception e) {
            Logger.error("VIDEOSOURCE", "Error in hexdigest");
        }

        return ret;
    }

    // Compute the dispatch key for a segment name
    private String getDispatchKey(String segmentUrl) throws IOException, JSONException {
        try {
            Random random = new Random();
            JSONObject token = new JSONObject(NetUtil.fetchHtml("http://data.video.qiyi.com/t?tn=" + random.nextFloat(), false));
            // The server time t is divided by 600 and floored, so the key stays the same for a
            // 600-unit window. For example, t of 1200 or 1799 both give "2". A non-numeric t
            // throws NumberFormatException, which is not caught here.
            String time = Integer.toString((int) Math.floor((Integer.parseInt(token.getString("t")) / 600.0)));
            return this.md5Hex(time + "DISPATCH_SALT_PLACEHOLDER" + segmentUrl);
        } catch (JSONException e) {
            Logger.error("VIDEOSOURCE", "Error in parsing JSON response in getDispathKey");
            throw e;
        }
    }

    @Override
    protected void fetch() {
        // Do nothing
    }

    @Override
    protected void parse(String source) throws IOException, JSONException {
        // One random uid per parse is sent as qyid to the vms API and as su on every segment
        // request.
        String uid = UUID.randomUUID().toString();
        source = NetUtil.fetchHtml(url, true);

        // extractMatch returns an empty string when an attribute is missing, and that empty value
        // is still sent to the API.
        String tvid = NetUtil.extractMatch(source, "data-player-tvid=\"([^\"]+)\"");
        String vid = NetUtil.extractMatch(source, "data-player-videoid=\"([^\"]+)\"");

        try {
            // Call API and get data from response
            JSONObject rawData = new JSONObject(fetchVmsResponse(tvid, vid, uid));

            // Extract data
            JSONObject dataObj = rawData.getJSONObject("data");
            title = dataObj.getJSONObject("vi").getString("vn");
            JSONObject vpObj = dataObj.getJSONObject("vp");
            // Only the first entry of tkl is used.
            JSONObject tkl = vpObj.getJSONArray("tkl").getJSONObject(0);
            JSONArray vs = tkl.getJSONArray("vs");

            int bestBid = 0;
            JSONArray fs = null;

            // Find the url by biggest bid, up to 5
            int bid = 5;
            for (int i = 0; i < vs.length(); i++) {
                int thisBid = vs.getJSONObject(i).getInt("bid");
                if (thisBid <= bid && thisBid >= bestBid) {
                    bestBid = thisBid;
                    fs = vs.getJSONObject(i).getJSONArray("fs");
                }
            }

            // Get list of segments
            double videoDuration = 0.0;
            int totalSize = 0;

            ArrayList segList = new ArrayList();
            int i = 0;
            while (i < fs.length()) {
                String segment = fs.getJSONObject(i).getString("l");
                if (!segment.startsWith("/")) {
                    segment = decodeSegmentUrl(segment);
                }

                JSONObject fScript = fs.getJSONObject(i);
                int size = fScript.getInt("b");
                // The d field is in milliseconds and is converted here to seconds.
                double duration = fScript.getDouble("d") / 1000.0;

                totalSize += size;
                videoDuration += duration;
                // Takes the last path component up to its first dot. For example, "/a/b/abc.f4v"
                // gives "abc".
                String segmentUrl = segment.split("/")[segment.split("/").length - 1].split("\\.")[0];

                String dispatchKey = getDispatchKey(segmentUrl);
                String realData = vpObj.getString("du");
                // 47 is the char code of '/', so this finds the last slash of the du base URL.
                int slashIndex = realData.lastIndexOf(47);

                realData = NetUtil.fetchHtml(realData.substring(0, slashIndex) + "/" + dispatchKey + realData.substring(slashIndex) + segment + "?su=" + uid + "&client=&z=&bt=&ct=&tn=" + (new Random().nextInt(1000) + 1000), false);
                JSONObject retData = new JSONObject(realData);

                // The l field of this per-segment response is the playable URL. The size and
                // duration come from the vms data.
                PlayItem item = new PlayItem(retData.getString("l"), size,
                        duration);
                segList.add(item);
                ++i;
            }
            // The quality label is fixed, and totalSize and videoDuration are sums over all
            // segments.
            MediaProfile stream = new MediaProfile("flv", "flv", "高清", totalSize, videoDuration);
            stream.setSegments(segList);

            // Now create the stream list
            if (streams == null) {
                // The stream is appended to any existing list instead of replacing it.
                streams = new ArrayList();
            }

            streams.add(stream);
        } catch (JSONException e) {
            // JSON errors are logged and rethrown so the VideoSource constructor fails.
            Logger.error("VIDEOSOURCE", "Error in parsing JSON responses in extract");
            throw e;
        }
    }
}
