// Stand-in for the video sites the parsers of com.tormevex.source.youku call (iqiyi, letv, pptv, qq, sohu, tudou,
// youku, the generic resolver flvxz) and for their clip hosts. Set the JVM's http.proxyHost/http.proxyPort (and
// https.proxyHost/https.proxyPort for the generic resolver) to this server: it answers absolute-URI proxy requests
// and CONNECT tunnels, and plain requests for the clips it hands out (http://127.0.0.1:<port>/clip/...).
// What it answers is computed from the backend stand-in's catalogue: an episode page (its "url") gives the ids,
// the site's API gives the profile and the clip URLs, the clip host serves deterministic bytes with Range support.
// An episode with "clips": -1 has a page but a failing site API. Keys and tokens sent by the parsers are not checked.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    /** One episode as the sites know it. */
    static class Entry {
        String site, url, title, key;
        int num, clips;
        double seconds;

        double clipSeconds() {
            return seconds / clips;
        }

        int clipBytes() {
            return (int) (clipSeconds() * 2000);
        }
    }

    private static final String SOHU_ALLOT = "allot.vrs.sohu.com";

    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final Map<String, Entry> pages = new HashMap<String, Entry>();
    private final Map<String, Entry> ids = new HashMap<String, Entry>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean running = true;

    private SiteServer(int port, Catalogue catalogue) throws Exception {
        for (Catalogue.Episode e : catalogue.allEpisodes()) {
            if (e.url == null) {
                continue;
            }
            String title = e.title != null && e.title.length() > 0 ? e.title : e.video.title + " " + e.episode;
            register(e.url, title, e.clips, e.seconds);
        }
        tls = SiteTls.serverFactory();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "SiteServer");
        t.setDaemon(true);
        t.start();
    }

    public static SiteServer start(int port) {
        try {
            return new SiteServer(port, Catalogue.load());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }

    // Site name from the host, as VideoSourceFactory reads it
    static String siteOf(String url) {
        String domain = match(url, "https?://([^/]+)/");
        if (domain.endsWith(".com.cn")) {
            domain = domain.substring(0, domain.length() - 3);
        }
        String tmp = match(domain, "(\\.[^.]+\\.[^.]+)$");
        if (tmp.length() > 0) {
            domain = tmp;
        }
        return match(domain, "([^.]+)").toLowerCase(Locale.ROOT);
    }

    private void register(String url, String title, int clips, double seconds) {
        Entry en = new Entry();
        en.site = siteOf(url);
        en.url = url;
        en.title = title;
        en.clips = clips == 0 ? 2 : clips;
        en.seconds = seconds > 0 ? seconds : 120;
        en.num = 1000 + pages.size();
        en.key = String.valueOf(en.num);
        String site = en.site;
        if (site.equals("letv")) {
            en.clips = en.clips < 0 ? -1 : 1;
            String id = match(url, "vplay/(\\d+)\\.html");
            en.key = id.length() > 0 ? id : en.key;
        } else if (site.equals("qq")) {
            String id = match(url, "vid=(\\w+)");
            en.key = id.length() > 0 ? id : "q" + en.num;
        } else if (site.equals("youku")) {
            String id = match(url, "id_([\\w=]+)");
            en.key = id.length() > 0 ? id : "Y" + en.num;
        } else if (site.equals("tudou")) {
            en.key = "T" + en.num;
            site = "youku";
        }
        pages.put(url, en);
        ids.put(site + ":" + en.key, en);
    }

    private Entry byId(String site, String key) {
        Entry en = ids.get(site + ":" + key);
        return en != null && en.clips > 0 ? en : null;
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            serve(s);
                        } catch (Exception e) {
                            // connection dropped
                        } finally {
                            try {
                                s.close();
                            } catch (IOException e) {
                                // closed
                            }
                            open.remove(s);
                        }
                    }
                }, "SiteServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // stopped
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), "ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * Only one request is read and answered per connection, and the connection is then closed,
     * with every response saying Connection: close; an HTTP/1.1 server otherwise keeps a
     * connection open for further requests.
     */
    private void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String line = readLine(in);
        if (line == null) {
            return;
        }
        String[] parts = line.split(" ");
        Map<String, String> headers = readHeaders(in);
        String scheme = "http";
        // On CONNECT this server replies 200 at once and then acts as the TLS server itself, using
        // its own socket factory, whereas a real proxy opens a connection to the named host and
        // relays the bytes unchanged; only the host part of the CONNECT target is read, and its
        // port is ignored.
        if (parts[0].equals("CONNECT")) {
            String host = parts[1].split(":")[0];
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
            ssl.setUseClientMode(false);
            in = ssl.getInputStream();
            out = ssl.getOutputStream();
            line = readLine(in);
            if (line == null) {
                return;
            }
            parts = line.split(" ");
            headers = readHeaders(in);
            scheme = "https";
        }
        String target = parts[1];
        String url = target.startsWith("http://") || target.startsWith("https://") ? target
                : scheme + "://" + headers.get("host") + target;
        answer(parts[0], url, headers.get("range"), out);
        out.flush();
    }

    private void answer(String method, String url, String range, OutputStream out) throws Exception {
        int start = url.indexOf("://") + 3;
        int slash = url.indexOf('/', start);
        String host = (slash < 0 ? url.substring(start) : url.substring(start, slash)).toLowerCase(Locale.ROOT);
        host = host.replaceAll(":\\d+$", "");
        String rest = slash < 0 ? "/" : url.substring(slash);
        int qm = rest.indexOf('?');
        String path = qm < 0 ? rest : rest.substring(0, qm);
        Map<String, String> q = new HashMap<String, String>();
        if (qm >= 0) {
            for (String kv : rest.substring(qm + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
        }

        Matcher m;
        Entry en = pages.get(url);
        String body = null;
        String type = "text/html; charset=utf-8";
        if (en != null) {
            body = page(en);
        } else if (host.equals("cache.video.qiyi.com") && path.equals("/vms")) {
            en = byId("iqiyi", q.get("tvId"));
            body = en == null ? null : iqiyiVms(en);
            type = "application/json";
        } else if (host.equals("data.video.qiyi.com") && path.equals("/t")) {
            body = new JSONObject().put("t", System.currentTimeMillis() / 1000).toString();
            type = "application/json";
        } else if (host.equals("data.video.qiyi.com")
                && (m = Pattern.compile("^/[^/]+/videos/([^/]+)/(\\d+)\\.f4v$").matcher(path)).matches()) {
            en = byId("iqiyi", m.group(1));
            body = en == null ? null : new JSONObject().put("l", clipUrl(en, Integer.parseInt(m.group(2)))).toString();
            type = "application/json";
        } else if (host.equals("api.letv.com") && path.equals("/time")) {
            body = new JSONObject().put("stime", System.currentTimeMillis() / 1000).toString();
            type = "application/json";
        } else if (host.equals("api.letv.com") && path.equals("/mms/out/common/geturl")) {
            en = byId("letv", q.get("vid"));
            body = en == null ? null : letvGeturl(en);
            type = "application/json";
        } else if (host.equals("g3.letv.cn") && (m = Pattern.compile("^/vod/v2/(\\d+)$").matcher(path)).matches()) {
            en = byId("letv", m.group(1));
            body = en == null ? null : new JSONObject().put("location", clipUrl(en, 0)).toString();
            type = "application/json";
        } else if (host.equals("web-play.pptv.com") && (m = Pattern.compile("^/webplay3-0-(\\d+)\\.xml$").matcher(path)).matches()) {
            en = byId("pptv", m.group(1));
            body = en == null ? null : pptvXml(en);
            type = "text/xml; charset=utf-8";
        } else if (host.equals("ccf.pptv.com") && (m = Pattern.compile("^/(\\d+)/(\\d+)\\.mp4$").matcher(path)).matches()) {
            clip(byId("pptv", m.group(2)), Integer.parseInt(m.group(1)), method, range, out);
            return;
        } else if (host.equals("sns.video.qq.com") && path.equals("/tvideo/fcgi-bin/video")) {
            en = byId("qq", q.get("vid"));
            body = en == null ? null : page(en);
        } else if (host.equals("www.acfun.tv") && path.equals("/getinfo")) {
            en = byId("qq", q.get("vids"));
            body = en == null ? null : qqInfo(en);
            type = "text/xml; charset=utf-8";
        } else if ((host.equals("hot.vrs.sohu.com") && path.equals("/vrs_flash.action"))
                || (host.equals("my.tv.sohu.com") && path.equals("/play/videonew.do"))) {
            en = byId("sohu", q.get("vid"));
            body = en == null ? null : sohuJson(en);
            type = "application/json";
        } else if (host.equals(SOHU_ALLOT) && path.equals("/")) {
            body = "http://127.0.0.1:" + port() + "/clip/sohu/|0|127.0.0.1|" + Math.abs(String.valueOf(q.get("new")).hashCode()) + "|1|0";
            type = "text/plain";
        } else if (host.equals("play.youku.com") && path.equals("/play/get.json")) {
            en = byId("youku", q.get("vid"));
            body = en == null ? null : youkuJson(en);
            type = "application/json";
        } else if (host.endsWith("flvxz.com") && path.equals("/getFlv.php") && q.get("url") != null) {
            String page = new String(Base64.getUrlDecoder().decode(q.get("url")), "UTF-8").replace(":##", "://");
            en = pages.get(page);
            body = en == null || en.clips < 0 ? null : flvxz(en);
        } else if ((m = Pattern.compile("^/clip/([^/]+)/([^/]+)/(?:[^/]*\\.)?(\\d+)\\.\\w+$").matcher(path)).matches()) {
            clip(byId(m.group(1), m.group(2)), Integer.parseInt(m.group(3)), method, range, out);
            return;
        }

        // A URL that matched none of the cases above, on any host, gets a 404 here instead of
        // being forwarded to that host, as a real forward proxy would do.
        if (body == null) {
            head(out, "404 Not Found", "text/plain", 0, null);
            return;
        }
        byte[] data = body.getBytes("UTF-8");
        head(out, "200 OK", type, data.length, null);
        if (!method.equals("HEAD")) {
            out.write(data);
        }
    }

    private static void head(OutputStream out, String status, String type, long length, String extra) throws IOException {
        String h = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n" + (extra == null ? "" : extra) + "\r\n";
        out.write(h.getBytes("ISO-8859-1"));
    }

    // Clip i of an episode: deterministic bytes, whole or from a "bytes=a-" / "bytes=a-b" range
    private void clip(Entry en, int i, String method, String range, OutputStream out) throws IOException {
        if (en == null || i < 0 || i >= en.clips) {
            head(out, "404 Not Found", "text/plain", 0, null);
            return;
        }
        long total = en.clipBytes();
        long from = 0, to = total - 1;
        String status = "200 OK";
        String extra = null;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.find()) {
            if (m.group(1).length() > 0) {
                from = Long.parseLong(m.group(1));
                if (m.group(2).length() > 0) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            } else if (m.group(2).length() > 0) {
                from = Math.max(0, total - Long.parseLong(m.group(2)));
            }
            if (from >= total || from > to) {
                head(out, "416 Range Not Satisfiable", "text/plain", 0, "Content-Range: bytes */" + total + "\r\n");
                return;
            }
            status = "206 Partial Content";
            extra = "Content-Range: bytes " + from + "-" + to + "/" + total + "\r\n";
        }
        head(out, status, "video/mp4", to - from + 1, extra);
        if (method.equals("HEAD")) {
            return;
        }
        int seed = (en.site + "/" + en.key + "/" + i).hashCode();
        byte[] buf = new byte[8192];
        long pos = from;
        while (pos <= to) {
            int n = (int) Math.min(buf.length, to - pos + 1);
            for (int k = 0; k < n; k++) {
                buf[k] = clipByte(seed, pos + k);
            }
            out.write(buf, 0, n);
            pos += n;
        }
    }

    /** Byte at a position of a clip whose seed is (site + "/" + key + "/" + index).hashCode(). */
    public static byte clipByte(int seed, long pos) {
        long x = seed * 31L + pos * 2654435761L;
        return (byte) (x ^ (x >>> 13) ^ (pos >>> 8));
    }

    private String clipUrl(Entry en, int i) {
        return "http://127.0.0.1:" + port() + "/clip/" + clipSite(en) + "/" + en.key + "/" + i + ".mp4";
    }

    private static String clipSite(Entry en) {
        return en.site.equals("tudou") ? "youku" : en.site;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // The episode page, on one line: the ids each parser looks for
    private String page(Entry en) {
        String t = esc(en.title);
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title>";
        if (en.site.equals("iqiyi")) {
            s += "</head><body><div id=\"flashbox\" data-player-tvid=\"" + en.key + "\" data-player-videoid=\"v" + en.key + "\"></div>";
        } else if (en.site.equals("letv")) {
            s += "<meta name=\"irTitle\" content=\"" + t + "\"></head><body><script>var __INFO__ = {vid=\"" + en.key + "\"};</script>";
        } else if (en.site.equals("pptv")) {
            s += "</head><body><script>var webcfg = {\"id\": " + en.key + ", \"title\": \"" + t + "\"};</script>";
        } else if (en.site.equals("qq")) {
            s += "</head><body><script>var VIDEO_INFO = {vid:\"" + en.key + "\", title:\"" + t + "\"};</script>";
        } else if (en.site.equals("sohu")) {
            s += "</head><body><script>var vid=\"" + en.key + "\";</script>";
        } else if (en.site.equals("tudou")) {
            s += "</head><body><script>var pageConfig = {iid: " + en.num + ", vcode: '" + en.key + "'};</script>";
        } else {
            s += "</head><body>";
        }
        return s + "<h1>" + t + "</h1><p>" + esc(en.url) + "</p></body></html>";
    }

    private String iqiyiVms(Entry en) throws JSONException {
        JSONArray fs = new JSONArray();
        for (int i = 0; i < en.clips; i++) {
            fs.put(new JSONObject().put("l", "/" + en.key + "/" + i + ".f4v").put("b", en.clipBytes())
                    .put("d", (long) (en.clipSeconds() * 1000)));
        }
        JSONArray vs = new JSONArray().put(new JSONObject().put("bid", 4).put("fs", fs));
        JSONObject vp = new JSONObject().put("du", "http://data.video.qiyi.com/videos")
                .put("tkl", new JSONArray().put(new JSONObject().put("vs", vs)));
        JSONObject data = new JSONObject().put("vi", new JSONObject().put("vn", en.title)).put("vp", vp);
        return new JSONObject().put("code", "A000000").put("data", data).toString();
    }

    private String letvGeturl(Entry en) throws JSONException {
        JSONObject info = new JSONObject().put("gsize", en.clipBytes()).put("gdur", en.seconds)
                .put("mainUrl", "http://g3.letv.cn/vod/v2/" + en.key + "?b=1");
        JSONObject data = new JSONObject().put("infos", new JSONArray().put(info));
        return new JSONObject().put("data", new JSONArray().put(data)).toString();
    }

    private String pptvXml(Entry en) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
        String t = esc(en.title);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><channel rid=\"" + en.key
                + ".mp4\" nm=\"" + t + "\" dur=\"" + en.seconds + "\"><file><item ft=\"1\" rid=\"" + en.key + ".mp4\"/></file></channel>"
                + "<dt ft=\"1\"><sh>ccf.pptv.com</sh><st>" + format.format(new Date()) + " UTC</st>"
                + "<key expire=\"" + (System.currentTimeMillis() / 1000 + 3600) + "\">k" + en.num + "</key></dt><dragdata ft=\"1\">");
        for (int i = 0; i < en.clips; i++) {
            s.append("<sgm no=\"").append(i).append("\" dur=\"").append(en.clipSeconds()).append("\" fs=\"").append(en.clipBytes()).append("\"/>");
        }
        return s.append("</dragdata></root>").toString();
    }

    private String qqInfo(Entry en) {
        String prefix = "http://127.0.0.1:" + port() + "/clip/qq/" + en.key + "/";
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><s>o</s><vl><vi><vid>" + en.key
                + "</vid><ti>" + esc(en.title) + "</ti><fn>" + en.key + ".mp4</fn><fvkey>k" + en.num + "</fvkey><cl><fc>" + en.clips + "</fc>");
        for (int i = 0; i < en.clips; i++) {
            s.append("<ci><idx>").append(i).append("</idx><cs>").append(en.clipBytes()).append("</cs><cd>")
                    .append(en.clipSeconds()).append("</cd></ci>");
        }
        return s.append("</cl><ul><ui><url>").append(prefix).append("</url></ui><ui><url>").append(prefix)
                .append("</url></ui></ul></vi></vl></root>").toString();
    }

    private String sohuJson(Entry en) throws JSONException {
        JSONArray bytes = new JSONArray(), urls = new JSONArray(), durations = new JSONArray(), su = new JSONArray();
        for (int i = 0; i < en.clips; i++) {
            bytes.put(en.clipBytes());
            urls.put("/sohu/" + en.key + "/" + i + ".mp4");
            durations.put(en.clipSeconds());
            su.put("/" + en.key + "/" + i + ".mp4");
        }
        JSONObject data = new JSONObject().put("tvName", en.title).put("highVid", en.num).put("norVid", 0)
                .put("superVid", 0).put("oriVid", 0).put("clipsBytes", bytes).put("clipsURL", urls)
                .put("clipsDuration", durations).put("su", su);
        return new JSONObject().put("allot", SOHU_ALLOT).put("prot", 9).put("data", data).toString();
    }

    private String youkuJson(Entry en) throws JSONException {
        JSONArray segments = new JSONArray();
        for (int i = 0; i < en.clips; i++) {
            segments.put(new JSONObject().put("url", clipUrl(en, i)).put("size", en.clipBytes()).put("duration", en.clipSeconds()));
        }
        JSONObject stream = new JSONObject().put("format", "mp4").put("quality", "高清")
                .put("size", en.clipBytes() * en.clips).put("duration", en.seconds).put("segments", segments);
        return new JSONObject().put("title", en.title).put("streams", new JSONArray().put(stream)).toString();
    }

    private String flvxz(Entry en) {
        StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>" + esc(en.title)
                + "</h3><div><span class=\"quality\">高清 MP4</span>");
        for (int i = 0; i < en.clips; i++) {
            s.append("<p><span style=\"color:red;\">").append(i + 1).append("</span> <a rel=\"noreferrer\" href=\"")
                    .append(clipUrl(en, i)).append("\" target=\"_blank\">").append(i + 1).append("</a></p>");
        }
        return s.append("</div></body></html>").toString();
    }

    private static String match(String source, String regex) {
        Matcher m = Pattern.compile(regex).matcher(source);
        return m.find() ? m.group(1) : "";
    }
}
