/*
 * Resolves a video page URL into one MediaProfile of segment links. parse rewrites the URL
 * according to which of four URL shapes it matches, recording the video id, then fetches the
 * resulting page for a title and, if still unknown, the id. It then fetches an XML info document
 * for that id. A new VideoInfoParser turns the XML into segment URLs, a format and a total size,
 * which become PlayItems without size or duration in a stream appended to streams.
 */
package com.tormevex.source.youku;

import android.text.Html;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;
import com.tormevex.log.Logger;

public class QqSource extends VideoSource {

    public QqSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("qq", url);
    }

    @Override
    protected void fetch() {

    }

    @Override
    protected void parse(String name) throws IOException, XmlPullParserException {
        String p1_1 = "^http://v.qq.com/([^\\?]+)\\?vid.*";
        String p1_2 = "http://v.qq.com/[^\\?]+\\?vid=(\\w+)";
        String p1_3 = "http://sns.video.qq.com/tvideo/fcgi-bin/video?vid=%s";

        String p2_1 = "^http://y.qq.com/([^\\?]+)\\?vid.*";
        String p2_2 = "http://y.qq.com/[^\\?]+\\?vid=(\\w+)";
        String p2_3 = "http://v.qq.com/page/%s.html";
        String p2_4 = "<meta http-equiv=\"refresh\" content=\"0;url=([^\"]*)";

        String p3_1 = "^http://static.video.qq.com/.*vid=.*";
        String p3_2 = "http://static.video.qq.com/.*vid=(\\w+)";
        String p3_3 = "http://v.qq.com/page/%s.html";

        String p4_1 = "^http://v.qq.com/cover/.*\\.html.*";
        String p4_2 = "vid:\"([^\"]+)\"";

        // Works on a local copy so this.url keeps the address the source was created with.
        String url = this.url;
        //process url
        do {
            // The do/while(false) is only a breakable scope: a matching shape rewrites url and
            // breaks out, and an unmatched URL falls through unchanged.
            Pattern pattern = Pattern.compile(p1_1);
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                this.videoId = NetUtil.extractMatch(url, p1_2);
                url = String.format(p1_3, this.videoId);
                break;
            }

            pattern = Pattern.compile(p2_1);
            matcher = pattern.matcher(url);
            if (matcher.matches()) {
                this.videoId = NetUtil.extractMatch(url, p2_2);
                url = String.format(p2_3, this.videoId);

                String html2 = NetUtil.fetchHtml(url, false);
                String ret = NetUtil.extractMatch(html2, p2_4);
                // With a meta refresh, the target's part before .html is kept and the video id
                // re-appended; without one, url stays the /page/ address.
                if (ret != null && !ret.equals("")) {
                    String videoURL = NetUtil.extractMatch(ret, "(.*)\\.html");
                    url = String.format("%s/%s.html", videoURL, this.videoId);
                }
                // the redirect target is still checked against the remaining patterns
            }

            pattern = Pattern.compile(p3_1);
            matcher = pattern.matcher(url);
            if (matcher.matches()) {
                this.videoId = NetUtil.extractMatch(url, p3_2);
                url = String.format(p3_3, this.videoId);
                break;
            }

            // Cover pages carry no id in the URL, so the page is fetched and the id read from a
            // vid:"..." script field.
            pattern = Pattern.compile(p4_1);
            matcher = pattern.matcher(url);
            if (matcher.matches()) {
                String html3 = NetUtil.fetchHtml(url, false);
                this.videoId = NetUtil.extractMatch(html3, p4_2);
                url = String.format(p1_3, this.videoId);
                break;
            }
        } while (false);

        //process html
        String html = NetUtil.fetchHtml(url, false);
        String p = "<title>(.+?)</title>";
        ArrayList<String> patterns = new ArrayList<String>();
        patterns.add(p);
        p = "title:\"([^\"]+)\"";
        patterns.add(p);
        this.title = (String) NetUtil.extractAll(html, patterns).get(0);
        // Trims the title and decodes HTML entities through Android's Html.fromHtml.
        this.title = Html.fromHtml(this.title.trim()).toString();

        // URLs that matched no shape, or yielded no id, fall back to a vid field in the fetched
        // page.
        if (this.videoId == null || this.videoId.equals("")) {
            String p5 = "vid:\"([^\"]+)\"";
            this.videoId = NetUtil.extractMatch(html, p5);
        }

        try {
            html = NetUtil.fetchHtml(String.format("http://www.acfun.tv/getinfo?vids=%s", this.videoId), false);
            // parseVideoInfo returns null when a required field is missing; the
            // NullPointerException from info.getUrls() is then caught below, logged and rethrown.
            VideoInfo info = new VideoInfoParser(this).parseVideoInfo(html);
            ArrayList<PlayItem> playItemList = new ArrayList<PlayItem>();
            for (Object link : info.getUrls()) {
                playItemList.add(new PlayItem((String) link, -1, -1));
            }
            // The file extension serves as both profile id and format; duration is unknown, so -1.
            MediaProfile mp = new MediaProfile(info.getFormat(), info.getFormat(), "高清", info.getSize(), -1);
            mp.setSegments(playItemList);
            if (streams == null) {
                streams = new ArrayList<MediaProfile>();
            }
            streams.add(mp);

        } catch (Exception e) {
            Logger.error("VIDEOSOURCE", "Error in parsing XML");
            throw e;
        }
    }
}
