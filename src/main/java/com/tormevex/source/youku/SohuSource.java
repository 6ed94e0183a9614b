/*
 * Resolves a video page into one MediaProfile of clips. parse gets the video id from a share URL
 * or the page, requests the play JSON, and, when it has a data object, probes FORMATS in order for
 * a nonzero alternate vid whose JSON is then fetched. That JSON supplies the title, allot host,
 * prot and per-clip arrays, and buildUrl turns each clip into a keyed URL with one extra request
 * per clip. Sizes and durations are summed into a copy of the chosen format's profile, which is
 * appended to streams.
 */
package com.tormevex.source.youku;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;
import com.tormevex.log.Logger;

public class SohuSource extends VideoSource {

    /**
     * Probe order for formats; getId() names the JSON key holding that format's vid. These shared
     * static entries are only read.
     */
    private static final MediaProfile[] FORMATS = new MediaProfile[] {
            new MediaProfile("highVid", "mp4", "高清", -1, -1),
            new MediaProfile("norVid", "mp4", "标清", -1, -1),
            new MediaProfile("superVid", "mp4", "超清", -1, -1),
            new MediaProfile("oriVid", "mp4", "原画", -1, -1)
    };

    public SohuSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("sohu", url);
    }

    /**
     * Splits the pipe-separated reply, using field 0 as host and field 3 as key; fewer than four
     * fields throws ArrayIndexOutOfBoundsException. The host's last character is dropped before
     * newSite is appended, e.g. host "h/", newSite "/a.mp4" and key "K" give "h/a.mp4?key=K".
     */
    private String buildUrl(String base, String prot, String file, String newSite) throws IOException {
        String url = String.format("http://%s/?prot=%s&file=%s&new=%s", base, prot, file, newSite);
        String body = NetUtil.fetchHtml(url, false);
        String[] items= body.split("\\|");
        String host = items[0];
        String key = items[3];
        String temp = host.substring(0, host.length() - 1) + newSite;
        return String.format("%s?key=%s", temp, key);
    }

    @Override
    protected void fetch() {

    }

    @Override
    protected void parse(String name) throws IOException, JSONException {
        if (this.url.matches("^http://share.vrs.sohu.com.*")) {
            this.videoId = NetUtil.extractMatch(this.url, "id=(\\d+)");
        } else {
            String html = NetUtil.fetchHtml(this.url, false);
            // Accepts vid followed by a colon or equals sign with optional quotes; the leading
            // non-word character keeps names like pvid from matching.
            this.videoId = NetUtil.extractMatch(html, "\\Wvid\\s*[\\:=]\\s*[\\'\"]?(\\d+)[\\'\"]?");
        }

        // Runs only when assertions are enabled; otherwise a null id flows into the request URL.
        assert this.videoId != null;
        try {
            String site, api, body;
            JSONObject json = null, json_data = null;
            if (this.url.matches("^http://tv.sohu.com/.*")) {
                api = "http://hot.vrs.sohu.com/vrs_flash.action?vid=%s";
                site = String.format(api, this.videoId);
                body = NetUtil.fetchHtml(site, false);

                json = new JSONObject(body);
                json_data = json.optJSONObject("data");
            } else {
                api = "http://my.tv.sohu.com/play/videonew.do?vid=%s&referer=http://my.tv.sohu.com";
                site = String.format(api, this.videoId);
                body = NetUtil.fetchHtml(site, false);

                json = new JSONObject(body);
                json_data = json.optJSONObject("data");
            }

            if (json_data != null) {
                // select the first available format (in FORMATS order)
                MediaProfile mp = FORMATS[0];
                // mp is set before the test, so if no format has a nonzero vid it ends as the last
                // entry and json remains the first response.
                for (MediaProfile format : FORMATS) {
                    mp = format;
                    int vid = json_data.optInt(format.getId(), 0);
                    if (vid != 0) {
                        api = "http://hot.vrs.sohu.com/vrs_flash.action?vid=%s";
                        site = String.format(api, vid);
                        body = NetUtil.fetchHtml(site, false);

                        json = new JSONObject(body);
                        break;
                    }
                }
                String allot = json.optString("allot");
                String prot = json.optString("prot");
                json_data = json.optJSONObject("data");

                this.title = json_data.optString("tvName");
                JSONArray clipsBytes = json_data.optJSONArray("clipsBytes");
                JSONArray clipsUrl = json_data.optJSONArray("clipsURL");
                JSONArray clipsDuration = json_data.optJSONArray("clipsDuration");
                JSONArray su = json_data.optJSONArray("su");

                // Skipped unless assertions are enabled; the loops below index all four arrays
                // with the same i.
                assert (clipsBytes != null && clipsUrl != null && clipsDuration != null && su != null);
                assert (clipsBytes.length() == clipsUrl.length() && clipsUrl.length() == su.length() && clipsDuration.length() == su.length());

                int totalSize = 0;
                float totalDuration = 0;
                // get total size and total duration
                for (int i = 0; i < clipsBytes.length(); ++i) {
                    totalSize += clipsBytes.getInt(i);
                    totalDuration += clipsDuration.getDouble(i);
                }
                ArrayList<PlayItem> playItemList = new ArrayList<PlayItem>();
                for (int i = 0; i < clipsUrl.length(); ++i) {
                    String url = this.buildUrl(allot, prot, clipsUrl.getString(i), su.getString(i));
                    playItemList.add(new PlayItem(url, clipsBytes.getInt(i), clipsDuration.getDouble(i)));
                }
                // A new profile is built rather than filling mp, since mp is one of the shared
                // static FORMATS entries.
                MediaProfile mediaProfile = new MediaProfile(mp.getId(), mp.getFormat(), mp.getQuality(), totalSize, totalDuration);
                mediaProfile.setSegments(playItemList);
                if (this.streams == null) {
                    this.streams = new ArrayList<MediaProfile>();
                }
                this.streams.add(mediaProfile);
            } else {
                // With no data object nothing is added to streams and no exception reaches the
                // caller.
                Logger.debug("VIDEOSOURCE", "No data in JSON response");
            }
        } catch (JSONException e) {
            Logger.error("VIDEOSOURCE", "JSON not parsed");
            throw e;
        }
    }
}
