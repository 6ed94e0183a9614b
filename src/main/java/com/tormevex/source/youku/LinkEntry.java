/*
 * Classifies one string scraped from the parsing service's page as a URL (kind 1), a number (kind
 * 2) or a profile with format and quality (kind 3). parse returns null when the string fits none
 * of these kinds.
 */
package com.tormevex.source.youku;

public class LinkEntry {
    // Known quality names and formats
    public static final String QUALITY_NAMES[] = {"高清", "标清", "超清", "1080P", "720P", "低清", "流畅"};
    public static final String FORMATS[] = {"mp4", "flv", "m3u8"};

    // Kind: 1 = URL, 2 = number, 3 = profile
    int kind, number;
    String url, format, quality;

    private LinkEntry(int kind, String url, String format, String quality, int number) {
        this.kind = kind;
        this.url = url;
        this.format = format;
        this.quality = quality;
        this.number = number;
    }

    public static LinkEntry parse(String item) {
        LinkEntry linkEntry = null;

        // If the whole item starts with http, it is likely to be a URL
        if (item.startsWith("http")) {
            // Links that contain the service's own host marker are skipped, and null is returned
            // for them.
            if (!item.contains("flvxz")) {
                // Spaces and newlines inside the scraped href are removed before it is stored.
                item = item.replace(" ", "").replace("\n", "");
                linkEntry = new LinkEntry(1, item, null, null, -1);
            }
        } else {
            // Is item a number?
            int number;
            try {
                // parseInt accepts a sign, so "-3" becomes a number entry. Surrounding spaces make
                // it fall through to profile parsing.
                number = Integer.parseInt(item);
                linkEntry = new LinkEntry(2, null, null, null, number);
            } catch (NumberFormatException e) {
                // It is a profile
                String quality = null;
                // The first name in array order that occurs anywhere in the text wins. For
                // example, "1080P MP4" gives quality "1080P" and format "mp4".
                for (String s : QUALITY_NAMES) {
                    if (item.contains(s)) {
                        quality = s;
                        break;
                    }
                }

                String format = null;
                for (String s : FORMATS) {
                    // Formats are matched only in upper case, so text containing lowercase "mp4"
                    // yields no format.
                    if (item.contains(s.toUpperCase())) {
                        format = s;
                        break;
                    }
                }

                // We must get both
                if (quality != null && format != null) {
                    linkEntry = new LinkEntry(3, null, format, quality, -1);
                }
            }
        }

        return linkEntry;
    }

    public int getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public String getQuality() {
        return quality;
    }
}
