/*
 * Static HTTP and regex helpers shared by the video sources. fetchHtml downloads a URL into one
 * string. fetchFlvUrl asks the parsing service about a page URL and can dump the reply to a file.
 * extractMatch and extractAll return the first capture group of a regex. resolveRedirect unwraps
 * relative search-result links. Both fetchers join lines without separators, so regexes run on the
 * result see no line breaks.
 */
package com.tormevex.videosource;

import android.text.TextUtils;
import android.util.Base64;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtil {
    /**
     * The configured timeout is applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = AppConfig.networkTimeout;
    /**
     * Maps MIME types to file extensions. Keys are compared exactly, so case matters, as in
     * "video/MP2T".
     */
    private static final Map MIME_EXTENSIONS = new HashMap();

    static {
        MIME_EXTENSIONS.put("video/3gpp", "3gp");
        MIME_EXTENSIONS.put("video/f4v", "flv");
        MIME_EXTENSIONS.put("video/mp4", "mp4");
        MIME_EXTENSIONS.put("video/MP2T", "ts");
        MIME_EXTENSIONS.put("video/quicktime", "mov");
        MIME_EXTENSIONS.put("video/webm", "webm");
        MIME_EXTENSIONS.put("video/x-flv", "flv");
        MIME_EXTENSIONS.put("video/x-ms-asf", "asf");
        MIME_EXTENSIONS.put("audio/mpeg", "mp3");
    }

    // Fetch a real redirect link
    public static String resolveRedirect(String link) throws IOException {
        // Baidu
        if (link.startsWith("/link?url=")) {
            // A relative "/link?url=" path is fetched from its host, and the first href in the
            // reply is taken. If no href is found, the method falls through and returns null.
            String resp = fetchHtml("http://v.baidu.com" + link, false);
            Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(resp);
            if (m.find()) {
                String url = m.group(1);

                // Further decode
                if (url.contains("v.baidu.com")) {
                    // When the href points back to the same host, the real target is the
                    // URL-decoded url= parameter. If that parameter is missing, null is returned.
                    for (String s : url.split("&")) {
                        if (s.startsWith("url=")) {
                            // substring(4) drops the "url=" prefix.
                            return URLDecoder.decode(s.substring(4), "UTF-8");
                        }
                    }
                } else {
                    return url;
                }
            }
        } else {
            // Any other link is returned unchanged.
            return link;
        }

        return null;
    }

    // A simpler regex extractor
    public static String extractMatch(String source, String regex) {
        Pattern patt = Pattern.compile(regex);
        Matcher m = patt.matcher(source);
        if (m.find()) {
            // Returns the first match's group 1. The regex must define at least one group,
            // otherwise group(1) throws.
            return m.group(1);
        }

        // Returns an empty string rather than null when nothing matches. Callers test for that.
        return "";
    }

    public static String fetchHtml(String url, boolean spoofUA) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader bf;

        // Fetch the HTML
        HttpURLConnection conn = null;
        try {
            URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (spoofUA) {
                // Only when spoofUA is set is a desktop browser User-Agent sent. Otherwise the
                // platform default is used.
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:13.0) Gecko/20100101 Firefox/13.0");
            }
            bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line terminators, so the lines are concatenated with nothing
                // between them.
                builder.append(line);
            }
        } catch (IOException e) {
            Logger.debug("VIDEOSOURCE", "Getting HTML failed");
            throw e;
        } finally {
            try {
                // conn is null if the URL or connection setup threw. The resulting exception is
                // swallowed here so the original IOException still propagates.
                conn.disconnect();
            } catch (Exception e) {

            }
        }

        return builder.toString();
    }

    // Extract all matches
    public static ArrayList extractAll(String source, ArrayList regexList) {
        ArrayList resultList = new ArrayList();

        for (Object aRegexList : regexList) {
            String result = NetUtil.extractMatch(source, (String) aRegexList);
            // Empty results are dropped, so the returned list can be shorter than regexList and
            // its positions need not line up.
            if (!result.equals("")) {
                resultList.add(result);
            }
        }

        return resultList;
    }

    public static String fetchFlvUrl(String site, String url) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader bf;

        // Use a random server from lists
        String server = "www.flvxz.com";
        if (!TextUtils.isEmpty(site)) {
            // Only site "56" picks one of two mirror hosts at random. All other sites use the
            // default host.
            if (site.equals("56")) {
                String servers[] = {"q1.flvxz.com", "q2.flvxz.com"};
                server = servers[new Random().nextInt(servers.length)];
            }
        }

        // Fetch the HTML
        HttpURLConnection conn = null;
        try {
            String _url = url.replace("://", ":##");

            // Get base64 encoded
            String encoded = Base64.encodeToString(_url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            // Get flvxz URL
            _url = "https://" + server + "/getFlv.php?url="
                    + encoded
                     + "&_=" + System.currentTimeMillis();

            // The Referer carries the same encoded value. The _= timestamp makes each request URL
            // distinct.
            String referer = "http://flv.cn/?url=" + encoded;

            Logger.info("VIDEOSOURCE", _url);

            URL urlObj = new URL(_url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);

            conn.setRequestProperty("User-Agent", AppConfig.getUserAgent());
            conn.setRequestProperty("Referer", referer);

            bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }

            // Save the response
            if (AppConfig.dumpResponses) {
                // The full body is saved only when the dumpResponses config flag is set.
                saveResponse(builder.toString());
            }
        } catch (IOException e) {
            Logger.error("VIDEOSOURCE", "Getting HTML failed");
            throw e;
        } finally {
            try {
                conn.disconnect();
            } catch (Exception e) {

            }
        }

        return builder.toString();
    }

    // Save the response to resp.js
    public static void saveResponse(String response) {
        // Null or empty responses are not written. Each call overwrites resp.js in the data
        // directory, and write errors are ignored.
        if (!TextUtils.isEmpty(response)) {
            File file = new File(AppConfig.getDataDir() + File.separator + "resp.js");
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(file);

                // UTF-8 by default
                fout.write(response.getBytes());
            } catch (Exception e) {

            } finally {
                try {
                    fout.close();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }
}
