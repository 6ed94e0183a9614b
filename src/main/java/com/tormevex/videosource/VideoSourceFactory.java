/*
 * Picks a VideoSource subclass from a video URL's host. The host is reduced to its last two
 * labels, and the first of those becomes the site name, which is matched against a fixed set. An
 * unmatched or unsupported site returns null. Building a source runs its fetch and parse
 * immediately, so both factory methods do network I/O and can throw. createGeneric always builds a
 * GenericSource for the given site.
 */
package com.tormevex.videosource;

import com.tormevex.source.youku.GenericSource;
import com.tormevex.source.youku.IqiyiSource;
import com.tormevex.source.youku.LetvSource;
import com.tormevex.source.youku.PptvSource;
import com.tormevex.source.youku.QqSource;
import com.tormevex.source.youku.SohuSource;
import com.tormevex.source.youku.TudouSource;
import com.tormevex.source.youku.YoukuSource;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Video source class factory
 */
public class VideoSourceFactory {
    /**
     * Create an object by URL
     *
     * @param url The URL of video
     * @return A subclass of VideoSource
     */
    public static VideoSource createFromUrl(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        VideoSource source = null;

        // Domain
        String domain = NetUtil.extractMatch(url, "https?://([^/]+)/");
        if (domain != null) {
            // Check for .com.cn and remove
            if (domain.endsWith(".com.cn")) {
                domain = domain.substring(0, domain.length() - 3);
            }

            String tmp = NetUtil.extractMatch(domain, "(\\.[^.]+\\.[^.]+)$");
            if (tmp != null && tmp.length() > 0) {
                // Keeps the last two labels with a leading dot, for example ".sohu.com". A
                // single-label host does not match and is left unchanged.
                domain = tmp;
            }

            // Get domain name as site name
            String siteName = NetUtil.extractMatch(domain, "([^.]+)").toLowerCase();

            // Start
            if (siteName.equals("youku")) {
                source = new YoukuSource(url);
            } else if (siteName.equals("tudou")) {
                source = new TudouSource(url);
            } else if (siteName.equals("sohu")) {
                source = new SohuSource(url);
            } else if (siteName.equals("iqiyi")) {
                source = new IqiyiSource(url);
            } else if (siteName.equals("pptv")) {
                source = new PptvSource(url);
            } else if (siteName.equals("qq")) {
                source = new QqSource(url);
            } else if (siteName.equals("hunantv")) {
                // Not supported
            } else if (siteName.equals("letv")) {
                source = new LetvSource(url);
            }
        }

        return source;
    }

    public static VideoSource createGeneric(String site, String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        return new GenericSource(site, url);
    }
}
