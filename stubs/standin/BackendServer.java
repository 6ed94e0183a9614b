// Stand-in for the app's own backend (all its servers, under the base URL the
// system property tormevex.server names): ranking lists, search, video info, episodes, follow/unfollow, the followed
// and update lists, the remote config, the upgrade APK and the play-count upload. Every answer is computed from the
// Catalogue and the request; follows and play counts are kept per server instance (and feed top/followed and
// top/playing). Paths are AppConfig's path constants.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;
    /** uid -> (video id -> time followed, ms), most recent last. */
    private final Map<String, LinkedHashMap<Integer, Long>> follows = new HashMap<String, LinkedHashMap<Integer, Long>>();
    private final List<JSONObject> playNums = new ArrayList<JSONObject>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(int port, Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "BackendServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static BackendServer start(int port) {
        return start(port, Catalogue.load());
    }

    public static BackendServer start(int port, Catalogue catalogue) {
        try {
            return new BackendServer(port, catalogue);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live catalogue: changes show in the next answers. */
    public Catalogue catalogue() {
        return catalogue;
    }

    /** Play-count entries received ({"id","type","value"} as sent). */
    public List<JSONObject> playNums() {
        synchronized (catalogue) {
            return new ArrayList<JSONObject>(playNums);
        }
    }

    /** Ids followed by uid, in follow order. */
    public List<Integer> followed(String uid) {
        synchronized (catalogue) {
            LinkedHashMap<Integer, Long> m = follows.get(uid);
            return m == null ? new ArrayList<Integer>() : new ArrayList<Integer>(m.keySet());
        }
    }

    /** "METHOD /path?query" of every request, in order. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    // ---------------------------------------------------------------------------------------------

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query != null ? "?" + query : ""));
        String body = Catalogue.read(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        try {
            Map<String, String> params = form(query);
            List<String> seg = new ArrayList<String>();
            for (String s : path.substring(1).split("/", -1)) {
                seg.add(decode(s));
            }
            if (seg.size() > 1 && seg.get(seg.size() - 1).length() == 0) {
                seg.remove(seg.size() - 1); // trailing "/"
            }
            String head = seg.get(0);
            if ("apk".equals(head)) {
                byte[] apk = apk(seg);
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            if ("img".equals(head)) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Object answer;
            synchronized (catalogue) {
                answer = route(method, head, seg, params, body, base);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
        } catch (HttpError e) {
            send(ex, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes("UTF-8"));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private Object route(String method, String head, List<String> seg, Map<String, String> params, String body,
            String base) throws Exception {
        if ("POST".equals(method)) {
            if ("follow".equals(head) || "unfollow".equals(head)) {
                return follow("follow".equals(head), form(body));
            }
            if ("playnum".equals(head)) {
                return playNum(body);
            }
            throw new HttpError(404, "no such POST: " + head);
        }
        if ("search".equals(head)) {
            return page(search(params.get("q")), params, base, true);
        }
        if (seg.size() == 2 && catalogue.lists.has(head + "/" + seg.get(1) + "/")) {
            return page(rankList(catalogue.lists.getJSONObject(head + "/" + seg.get(1) + "/")), params, base, false);
        }
        // an empty uid gives "followed//", which clients may send as "followed/"
        if ("followed".equals(head) && seg.size() <= 2) {
            return page(followedList(seg.size() == 2 ? seg.get(1) : ""), params, base, false);
        }
        if ("updates".equals(head) && seg.size() <= 2) {
            return updates(seg.size() == 2 ? seg.get(1) : "", params, base);
        }
        if ("info".equals(head)) {
            if (seg.size() == 1 && params.containsKey("ids")) {
                JSONArray arr = new JSONArray();
                for (String id : params.get("ids").split(",")) {
                    Catalogue.Video v = catalogue.video(Integer.parseInt(id.trim()));
                    if (v != null) {
                        arr.put(fullVideo(v, base, v.inserttime));
                    }
                }
                return arr;
            }
            if (seg.size() == 3) {
                Catalogue.Video v = videoOfType(seg.get(2), seg.get(1));
                return fullVideo(v, base, v.inserttime);
            }
        }
        if ("episodes".equals(head) && (seg.size() == 3 || seg.size() == 4)) {
            Catalogue.Video v = videoOfType(seg.get(1), seg.get(2));
            if (v.isShow()) {
                throw new HttpError(404, "a show: use show_episodes/");
            }
            String site = seg.size() == 4 ? seg.get(3) : first(v.sites.keySet());
            return episodes(v.sites, site, base);
        }
        if ("show_episodes".equals(head) && seg.size() >= 2 && seg.size() <= 4) {
            Catalogue.Video v = video(seg.get(1));
            if (!v.isShow()) {
                throw new HttpError(404, "not a show: " + v.id);
            }
            String year = null, site = null;
            for (String s : seg.subList(2, seg.size())) {
                if (year == null && site == null && v.years.containsKey(s)) {
                    year = s;
                } else {
                    site = s;
                }
            }
            if (year == null) {
                year = newestYear(v);
            }
            LinkedHashMap<String, List<Catalogue.Episode>> sites = v.years.get(year);
            if (sites == null) {
                throw new HttpError(404, "no year " + year);
            }
            return new JSONArray().put(episodes(sites, site != null ? site : first(sites.keySet()), base));
        }
        if ("config".equals(head) && seg.size() == 1) {
            return config(base);
        }
        throw new HttpError(404, "not found");
    }

    // --- lists ---------------------------------------------------------------------------------------

    private List<Catalogue.Video> rankList(JSONObject rule) {
        final String sort = rule.optString("sort", "hot");
        String type = rule.optString("type", null);
        String area = rule.optString("area", null);
        String label = rule.optString("label", null);
        List<Catalogue.Video> out = new ArrayList<Catalogue.Video>();
        for (Catalogue.Video v : catalogue.videos) {
            if (type != null && !type.equalsIgnoreCase(v.type)) {
                continue;
            }
            if (area != null && !v.text("area").matches(area)) {
                continue;
            }
            if (label != null && !(" " + v.text("labels") + " ").contains(" " + label + " ")) {
                continue;
            }
            out.add(v);
        }
        Collections.sort(out, new Comparator<Catalogue.Video>() {
            public int compare(Catalogue.Video a, Catalogue.Video b) {
                int d = score(b, sort) - score(a, sort);
                return d != 0 ? d : a.id - b.id;
            }
        });
        return out;
    }

    private int score(Catalogue.Video v, String sort) {
        if ("followers".equals(sort)) {
            int n = v.followers;
            for (LinkedHashMap<Integer, Long> m : follows.values()) {
                n += m.containsKey(v.id) ? 1 : 0;
            }
            return n;
        }
        return "plays".equals(sort) ? v.plays : v.hot;
    }

    private List<Catalogue.Video> search(String q) {
        List<Catalogue.Video> out = new ArrayList<Catalogue.Video>();
        String[] words = q == null ? new String[0] : q.trim().toLowerCase().split("\\s+");
        for (Catalogue.Video v : rankList(new JSONObject())) {
            String text = (v.title + " " + v.text("actors") + " " + v.text("directors")).toLowerCase();
            boolean all = words.length > 0 && words[0].length() > 0;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                out.add(v);
            }
        }
        return out;
    }

    private List<Catalogue.Video> followedList(String uid) {
        List<Catalogue.Video> out = new ArrayList<Catalogue.Video>();
        LinkedHashMap<Integer, Long> m = follows.get(uid);
        if (m != null) {
            for (Integer id : m.keySet()) {
                out.add(0, catalogue.video(id));
            }
        }
        return out;
    }

    /** One page of p (1-based) and n; "[]" after the end. */
    private JSONArray page(List<Catalogue.Video> all, Map<String, String> params, String base, boolean searchFormat)
            throws JSONException {
        int p = Math.max(1, intParam(params, "p", 1));
        int n = Math.max(1, intParam(params, "n", 20));
        JSONArray arr = new JSONArray();
        for (int i = (p - 1) * n; i < Math.min(all.size(), p * n); i++) {
            Catalogue.Video v = all.get(i);
            arr.put(searchFormat ? searchItem(v, base) : fullVideo(v, base, addedTime(v)));
        }
        return arr;
    }

    private long addedTime(Catalogue.Video v) {
        for (LinkedHashMap<Integer, Long> m : follows.values()) {
            if (m.containsKey(v.id)) {
                return m.get(v.id);
            }
        }
        return v.inserttime;
    }

    /** Followed videos of uid that got episodes after they were followed, newest update first. */
    private JSONArray updates(String uid, Map<String, String> params, String base) throws JSONException {
        final Map<Catalogue.Video, Long> newest = new HashMap<Catalogue.Video, Long>();
        LinkedHashMap<Integer, Long> m = follows.get(uid);
        List<Catalogue.Video> all = new ArrayList<Catalogue.Video>();
        if (m != null) {
            for (Map.Entry<Integer, Long> f : m.entrySet()) {
                Catalogue.Video v = catalogue.video(f.getKey());
                long last = 0;
                for (List<Catalogue.Episode> l : Catalogue.episodeLists(v)) {
                    for (Catalogue.Episode e : l) {
                        last = Math.max(last, e.added);
                    }
                }
                if (last > f.getValue()) {
                    newest.put(v, last);
                    all.add(v);
                }
            }
        }
        Collections.sort(all, new Comparator<Catalogue.Video>() {
            public int compare(Catalogue.Video a, Catalogue.Video b) {
                return newest.get(b).compareTo(newest.get(a));
            }
        });
        int p = Math.max(1, intParam(params, "p", 1));
        int n = Math.max(1, intParam(params, "n", 20));
        JSONArray arr = new JSONArray();
        for (int i = (p - 1) * n; i < Math.min(all.size(), p * n); i++) {
            Catalogue.Video v = all.get(i);
            JSONObject o = new JSONObject();
            for (String k : new String[] {"cover_imgv_url", "cover_imgh_url"}) {
                o.put(k, abs(v.text(k), base));
            }
            for (String k : new String[] {"finish", "season_num", "season"}) {
                o.put(k, v.text(k));
            }
            o.put("title", v.title);
            o.put("baidu_id", v.id);
            o.put("updateinfo", updateInfo(v));
            o.put("type", v.type);
            o.put("count", count(v));
            o.put("inserttime", newest.get(v));
            arr.put(o);
        }
        return arr;
    }

    // --- objects -------------------------------------------------------------------------------------

    private JSONObject fullVideo(Catalogue.Video v, String base, long inserttime) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("title", v.title);
        o.put("baidu_id", v.id);
        o.put("date", v.text("date"));
        o.put("updateinfo", updateInfo(v));
        o.put("type", v.type);
        o.put("count", count(v));
        for (String k : new String[] {"intro", "finish", "season_num", "season", "area", "labels", "directors",
                "actors"}) {
            o.put(k, v.text(k));
        }
        o.put("cover_imgh_url", abs(v.text("cover_imgh_url"), base));
        o.put("cover_imgv_url", abs(v.text("cover_imgv_url"), base));
        o.put("inserttime", inserttime);
        JSONObject playinfo = new JSONObject();
        if (v.isShow()) {
            JSONArray years = new JSONArray();
            List<String> ys = new ArrayList<String>(v.years.keySet());
            Collections.sort(ys, Collections.reverseOrder());
            for (String y : ys) {
                years.put(new JSONObject().put("year", y).put("sites", new JSONArray(v.years.get(y).keySet())));
            }
            playinfo.put("years", years);
        } else {
            playinfo.put("sites", new JSONArray(v.sites.keySet()));
        }
        o.put("playinfo", playinfo);
        return o;
    }

    private JSONObject searchItem(Catalogue.Video v, String base) throws JSONException {
        JSONObject attrs = new JSONObject();
        attrs.put("title", v.title);
        attrs.put("cover_imgv_url", abs(v.text("cover_imgv_url"), base));
        attrs.put("cover_imgh_url", abs(v.text("cover_imgh_url"), base));
        for (String k : new String[] {"intro", "date", "area", "labels", "directors", "actors"}) {
            attrs.put(k, v.text(k));
        }
        attrs.put("updateinfo", updateInfo(v));
        attrs.put("type", v.type);
        return new JSONObject().put("id", v.id).put("attrs", attrs);
    }

    /** Newest episode list: tv/comic the longest site list, shows the newest year's. */
    private List<Catalogue.Episode> longest(Catalogue.Video v) {
        List<Catalogue.Episode> best = new ArrayList<Catalogue.Episode>();
        Map<String, List<Catalogue.Episode>> sites = v.isShow() ? v.years.get(newestYear(v)) : v.sites;
        if (sites != null) {
            for (List<Catalogue.Episode> l : sites.values()) {
                if (l.size() > best.size()) {
                    best = l;
                }
            }
        }
        return best;
    }

    private String count(Catalogue.Video v) {
        return String.valueOf(longest(v).size());
    }

    private String updateInfo(Catalogue.Video v) {
        List<Catalogue.Episode> l = longest(v);
        if (l.isEmpty()) {
            return "";
        }
        if (v.isShow()) {
            return "更新至" + l.get(l.size() - 1).episode + "期";
        }
        return ("1".equals(v.text("finish")) ? "全" : "更新至") + l.get(l.size() - 1).episode + "集";
    }

    private JSONObject episodes(Map<String, List<Catalogue.Episode>> sites, String site, String base)
            throws Exception {
        List<Catalogue.Episode> list = site != null ? sites.get(site) : null;
        if (list == null) {
            throw new HttpError(404, "no site " + site);
        }
        JSONArray eps = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) { // newest first
            Catalogue.Episode e = list.get(i);
            JSONObject o = new JSONObject();
            o.put("episode", e.episode);
            o.put("single_title", e.title);
            o.put("url", e.url);
            Matcher m = Pattern.compile("^(https?://[^/]+/)").matcher(e.url != null ? e.url : "");
            o.put("site_url", m.find() ? m.group(1) : "");
            o.put("thumbnail", abs(e.thumbnail, base));
            eps.put(o);
        }
        JSONObject s = catalogue.sites.get(site);
        JSONObject info = new JSONObject().put("site", site).put("name", s != null ? s.optString("name") : site)
                .put("logo", abs(s != null ? s.optString("logo", "img/site_" + site + ".png") : "", base));
        return new JSONObject().put("episodes", eps).put("site_info", info);
    }

    // --- follow, play counts, config, apk ------------------------------------------------------------

    private JSONObject follow(boolean follow, Map<String, String> form) throws Exception {
        String uid = form.containsKey("uid") ? form.get("uid") : "";
        String ids = form.get("ids");
        if (ids == null) {
            throw new HttpError(400, "ids missing");
        }
        LinkedHashMap<Integer, Long> m = follows.get(uid);
        if (m == null) {
            follows.put(uid, m = new LinkedHashMap<Integer, Long>());
        }
        JSONArray done = new JSONArray();
        for (String id : ids.split(",")) {
            Catalogue.Video v = catalogue.video(Integer.parseInt(id.trim()));
            if (v == null) {
                continue;
            }
            if (follow) {
                m.remove(v.id);
                m.put(v.id, Catalogue.now());
            } else {
                m.remove(v.id);
            }
            done.put(v.id);
        }
        if (done.length() == 0) {
            throw new HttpError(404, "no such video: " + ids);
        }
        return new JSONObject().put("status", 0).put("uid", uid).put(follow ? "followed" : "unfollowed", done);
    }

    private JSONObject playNum(String body) throws Exception {
        String json = body.startsWith("playnum=") ? body.substring("playnum=".length()) : body;
        if (json.startsWith("%")) {
            json = decode(json);
        }
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Catalogue.Video v = catalogue.video(Integer.parseInt(o.getString("id")));
            if (v != null) {
                v.plays += o.optInt("value", 0);
            }
            playNums.add(o);
        }
        return new JSONObject().put("status", 0).put("received", arr.length());
    }

    private JSONObject config(String base) throws JSONException {
        JSONArray prefs = new JSONArray();
        for (Map.Entry<String, JSONObject> s : catalogue.sites.entrySet()) {
            prefs.put(new JSONObject().put("site", s.getKey()).put("name", s.getValue().optString("name"))
                    .put("webplay", s.getValue().optString("webplay", "0")));
        }
        JSONObject c = catalogue.config.optJSONObject("client");
        JSONObject client = new JSONObject();
        if (c != null) {
            client.put("versionCode", c.optInt("versionCode", 1)).put("versionName", c.optString("versionName"))
                    .put("whatIsNew", c.optString("whatIsNew")).put("url", base + "apk/")
                    .put("file", c.optString("file", "tormevex.apk")).put("mandatory", c.optBoolean("mandatory"));
        }
        JSONObject ads = catalogue.config.optJSONObject("ads");
        // the ad switches go under the key SiteConfig reads them from
        return new JSONObject().put("sitepref", prefs).put("client", client)
                .put("", ads != null ? ads : new JSONObject());
    }

    private byte[] apk(List<String> seg) throws HttpError {
        JSONObject c;
        synchronized (catalogue) {
            c = catalogue.config.optJSONObject("client");
        }
        if (c == null || seg.size() != 2 || !seg.get(1).equals(c.optString("file", "tormevex.apk"))) {
            throw new HttpError(404, "no such apk");
        }
        byte[] b = new byte[c.optInt("apkSize", 65536)];
        byte[] magic = {'P', 'K', 3, 4};
        for (int i = 0; i < b.length; i++) {
            b[i] = i < 4 ? magic[i] : (byte) (i * 31 + c.optInt("versionCode", 1));
        }
        return b;
    }

    // --- helpers -------------------------------------------------------------------------------------

    private Catalogue.Video video(String id) throws HttpError {
        Catalogue.Video v;
        try {
            v = catalogue.video(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            v = null;
        }
        if (v == null) {
            throw new HttpError(404, "no such video: " + id);
        }
        return v;
    }

    private Catalogue.Video videoOfType(String id, String type) throws HttpError {
        Catalogue.Video v = video(id);
        if (!v.type.equalsIgnoreCase(type)) {
            throw new HttpError(404, "video " + id + " is not of type " + type);
        }
        return v;
    }

    private static String newestYear(Catalogue.Video v) {
        String y = null;
        for (String k : v.years.keySet()) {
            y = (y == null || k.compareTo(y) > 0) ? k : y;
        }
        return y;
    }

    private static String first(Iterable<String> keys) {
        for (String k : keys) {
            return k;
        }
        return null;
    }

    private static String abs(String url, String base) {
        return url == null || url.length() == 0 || url.matches("^[a-z]+://.*") ? url : base + url;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return params.containsKey(key) ? Integer.parseInt(params.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (text != null) {
            for (String kv : text.split("&")) {
                if (kv.length() == 0) {
                    continue;
                }
                int i = kv.indexOf('=');
                m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return m;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 1x1 slate-blue PNG for covers, thumbnails and logos. */
    private static final byte[] PNG = {
        (byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0x0d, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0,
        1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 0x0c, 'I', 'D', 'A', 'T', 'x', (byte) 0x9c,
        'c', 'H', (byte) 0xa8, (byte) 0xed, 6, 0, 2, (byte) 0xa9, 1, 'i', 'x', 0x3e, (byte) 0xf2, (byte) 0xd0, 0, 0,
        0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 'B', 0x60, (byte) 0x82
    };
}
