/*
 * Builds a video's stream list from a page that the remote parsing service returns for it, rather
 * than from the video site itself. parse fetches that page through NetUtil.fetchFlvUrl and pulls
 * segment links and quality labels out of it with one regex. It turns each match into a typed
 * LinkEntry, then groups them: each profile entry starts a MediaProfile, and the URL entries after
 * it become its segments. The finished profiles are sorted with QualityComparator and stored in
 * streams. fetch does nothing, so all the work happens in the parse call made by the VideoSource
 * constructor.
 */
package com.tormevex.source.youku;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class GenericSource extends VideoSource {
    public GenericSource(String site, String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super(site, url);
    }

    @Override
    protected void fetch() {
        // Do nothing
    }

    @Override
    protected void parse(String source) throws IOException {
        ArrayList linkList = new ArrayList();
        String html = NetUtil.fetchFlvUrl(getSite(), url);

        // Each match sets exactly one group: group 1 is a segment href, group 2 is the text of a
        // red span, and group 3 is the text of a quality span. Group 2 and 3 text is later
        // classified by LinkEntry.parse as a number or a profile.
        Pattern pattern = Pattern.compile("(?:rel=\"noreferrer\"\\s+href=\"([^\"]*)\")|(?:<span style=\"color:red;\">(.*?)</span>)|(?:<span class=\"quality\">(.*?)</span>)");
        Matcher matcher = pattern.matcher(html);

        while (matcher.find()) {
            String item = null;

            // If group 1 has value, then it is a url of a segment
            if (matcher.group(1) != null) {
                item = matcher.group(1);
            } else if (matcher.group(2) != null) {
                item = matcher.group(2);
            } else if (matcher.group(3) != null) {
                item = matcher.group(3);
            }

            if (item != null) {
                LinkEntry linkEntry = LinkEntry.parse(item);
                if (linkEntry != null) {
                    linkList.add(linkEntry);
                }
            }
        }

        ArrayList streamList = new ArrayList();
        MediaProfile profile = null;
        ArrayList playItems = null;
        // Entries are walked in page order. For example, [profile A, url1, url2, profile B, url3]
        // yields A with two segments and B with one. Number entries (kind 2) are skipped. URLs
        // that come before any profile are kept in playItems and end up at the front of the first
        // profile's segments.
        for (Object linkEntry : linkList) {
            LinkEntry e = (LinkEntry) linkEntry;

            // If it is a profile entry
            if (e.getKind() == 3) {
                // If profile isn't null, then we should add it first
                if (profile != null && playItems != null) {
                    profile.setSegments(playItems);
                    streamList.add(profile);
                    // Resetting the list gives the next profile its own segments. A profile
                    // followed directly by another profile has no items and is never added.
                    playItems = null;
                }

                // Create another profile
                profile = new MediaProfile(e.getFormat(), e.getFormat(), e.getQuality(), -1, -1);
                continue;
            }

            // URL
            if (e.getKind() == 1) {
                if (playItems == null) {
                    playItems = new ArrayList();
                }

                playItems.add(new PlayItem(e.getUrl(), -1, -1));
            }
        }

        // Save remaining
        if (profile != null && playItems != null) {
            // The last profile has no following profile entry to flush it, so it is added here if
            // it collected any URLs.
            profile.setSegments(playItems);
            streamList.add(profile);
        }

        // Streams are ordered by the index of their format in LinkEntry.FORMATS, then by the index
        // of their quality in LinkEntry.QUALITY_NAMES.
        Collections.sort(streamList, new QualityComparator(this));

        streams = streamList;
    }
}
