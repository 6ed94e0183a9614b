/*
 * Parses the XML info document with an Android pull parser and builds segment download links from
 * it. parseVideoInfo walks the tree through readElement, which recurses along root, vl and vi into
 * ul/ui or cl/ci. Along the way it stores the file name, key, URL prefix, segment ids and summed
 * sizes in instance fields. Because these fields accumulate, each instance serves one call. If a
 * required value is missing the method returns null; otherwise each segment id is spliced into the
 * file name and joined with the prefix and key into one URL.
 */
package com.tormevex.source.youku;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VideoInfoParser {

    final QqSource owner;

    private String fileName, fileKey, urlPrefix;
    private ArrayList segmentIds;
    /**
     * urlCount counts skipped url elements; only the second one seen is kept.
     */
    private int totalSize, urlCount;

    {
        this.fileName = null;
        this.fileKey = null;
        this.urlPrefix = null;
        this.segmentIds = null;
        this.totalSize = 0;
        this.urlCount = 0;
    }

    VideoInfoParser(final QqSource owner) {
        this.owner = owner;
    }

    /**
     * Returns the element's text and advances to its end tag; an element with no text gives "" and
     * leaves the parser on whatever event next() returned.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element up to its matching end tag; each child is recursed into, read
     * by readText or skipped, so every iteration starts after a complete child.
     */
    private void readElement(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG) break;
            if (eventType == XmlPullParser.END_DOCUMENT) break;

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (tagName.equals("root") && name.equals("vl")) {
                    readElement(parser, "vl");
                } else if (tagName.equals("vl") && name.equals("vi")) {
                    readElement(parser, "vi");
                } else if (tagName.equals("vi") && name.equals("fn")) {
                    this.fileName = readText(parser);
                } else if (tagName.equals("vi") && name.equals("fvkey")) {
                    this.fileKey = readText(parser);
                } else if (tagName.equals("vi") && name.equals("ul")) {
                    readElement(parser, "ul");
                } else if (tagName.equals("ul") && name.equals("ui")) {
                    readElement(parser, "ui");
                } else if (tagName.equals("ui") && name.equals("url")) {
                    // The first url is skipped and the second becomes the prefix. skipToEnd then
                    // consumes the rest of the document, so later elements, cl entries included,
                    // are never read, and each open readElement level exits on END_DOCUMENT.
                    if (urlCount == 1) {
                        this.urlPrefix = readText(parser);
                        skipToEnd(parser);
                    } else {
                        ++urlCount;
                        skipElement(parser);
                    }
                } else if (tagName.equals("vi") && name.equals("cl")) {
                    readElement(parser, "cl");
                } else if (tagName.equals("cl") && name.equals("ci")) {
                    readElement(parser, "ci");
                } else if (tagName.equals("ci") && name.equals("cs")) {
                    // parseInt throws NumberFormatException for empty or non-numeric cs text.
                    int cs = Integer.parseInt(readText(parser));
                    totalSize += cs;
                } else if (tagName.equals("ci") && name.equals("idx")) {
                    if (this.segmentIds == null) {
                        this.segmentIds = new ArrayList<String>();
                    }
                    this.segmentIds.add(readText(parser));
                } else {
                    skipElement(parser);
                }
            }
        }
    }

    /**
     * Skips the current element and its descendants by counting depth; it must start on a
     * START_TAG.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch(parser.next()) {
                case XmlPullParser.END_TAG:
                    --depth;
                    break;
                case XmlPullParser.START_TAG:
                    ++depth;
                    break;
            }
        }
    }

    private void skipToEnd(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) break;
        }
    }

    public VideoInfo parseVideoInfo(String xmlString) throws IOException, XmlPullParserException {
        VideoInfo result = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xmlString));
        // readElement requires this first start tag to be root, else require throws
        // XmlPullParserException.
        parser.nextTag();
        readElement(parser, "root");

        if (this.fileName != null && this.fileKey != null && this.urlPrefix != null && this.segmentIds != null && this.segmentIds.size() > 0 && this.totalSize > 0) {
            // One random locId is shared by every link of this call.
            String locId = UUID.randomUUID().toString();
            // Takes the last three characters, e.g. "abc.mp4" gives "mp4"; file names shorter than
            // four characters make the four-character substrings throw.
            String format = fileName.substring(fileName.length() - 3);
            ArrayList linkUrls = new ArrayList<String>();
            Iterator iter = this.segmentIds.iterator();
            while (iter.hasNext()) {
                String seg = (String)iter.next();
                // Inserts the segment id before the extension: prefix "P/", file "abc.mp4" and
                // segment "1" give "P/abc.1.mp4?vkey=...".
                String link = this.urlPrefix + this.fileName.substring(0, fileName.length() - 4) + "." + seg + this.fileName.substring(this.fileName.length() - 4) + "?vkey=" + this.fileKey + "&sdtfrom=v1000&type=" + format + "&locId=" + locId + "&&level=1&platform=11&br=133&fmt=hd&sp=0";
                linkUrls.add(link);
            }

            result = new VideoInfo(this, linkUrls, format, this.totalSize);
        }
        return result;
    }
}
