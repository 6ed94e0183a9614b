// Stand-in data for the app's backend (the server behind AppConfig.getServerUrl()):
// the catalogue of videos (TV series, variety shows with years, comics), their sites and episodes, the ranking
// list rules, the sites' preferences and the client/ads config. BackendServer computes every answer from it and
// SiteServer (the video sites' stand-in) reads the episodes' page urls from it.
// Read from stubs/standin/catalogue.json (classpath resource /standin/catalogue.json, the file, or the file named by
// the system property tormevex.catalogue). Episodes are kept oldest first, as in the file. Left out of the file:
// single_title ("<title> 第<episode>集"), thumbnail and covers (img/... on the backend), added (a week per episode
// after the video's inserttime), clips (2), seconds (120).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalogue {
    public static class Episode {
        public Video video;
        public String year; // null for tv/comic
        public String site, episode, title, url, thumbnail;
        public long added; // ms
        public int clips = 2;
        public double seconds = 120;
    }

    public static class Video {
        public int id;
        public String type, title;
        public JSONObject json; // the entry as in the file (text fields)
        public long inserttime;
        public int hot, followers, plays;
        public final LinkedHashMap<String, List<Episode>> sites = new LinkedHashMap<String, List<Episode>>();
        public final LinkedHashMap<String, LinkedHashMap<String, List<Episode>>> years =
                new LinkedHashMap<String, LinkedHashMap<String, List<Episode>>>();

        public boolean isShow() {
            return "show".equalsIgnoreCase(type);
        }

        public String text(String key) {
            return json.optString(key, "");
        }
    }

    private static final long WEEK = 7L * 24 * 3600 * 1000;

    public final List<Video> videos = new ArrayList<Video>();
    public final LinkedHashMap<String, JSONObject> sites = new LinkedHashMap<String, JSONObject>();
    public JSONObject lists;
    public JSONObject config;

    /** A fresh, mutable copy of the catalogue each call. */
    public static Catalogue load() {
        try {
            String path = System.getProperty("tormevex.catalogue");
            InputStream in = null;
            if (path != null) {
                in = new FileInputStream(path);
            } else {
                in = Catalogue.class.getResourceAsStream("/standin/catalogue.json");
                if (in == null) {
                    File f = new File("stubs/standin/catalogue.json");
                    if (!f.exists()) {
                        f = new File("/work/main/stubs/standin/catalogue.json");
                    }
                    in = new FileInputStream(f);
                }
            }
            try {
                return parse(read(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("catalogue not readable: " + e, e);
        } catch (JSONException e) {
            throw new RuntimeException("catalogue not valid: " + e, e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    public static Catalogue parse(String text) throws JSONException {
        Catalogue c = new Catalogue();
        JSONObject root = new JSONObject(text);
        JSONObject s = root.getJSONObject("sites");
        for (Iterator<String> it = s.keys(); it.hasNext();) {
            String k = it.next();
            c.sites.put(k, s.getJSONObject(k));
        }
        c.lists = root.optJSONObject("lists") != null ? root.getJSONObject("lists") : new JSONObject();
        c.config = root.optJSONObject("config") != null ? root.getJSONObject("config") : new JSONObject();
        JSONArray arr = root.getJSONArray("videos");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Video v = new Video();
            v.json = o;
            if (!o.has("cover_imgh_url")) {
                o.put("cover_imgh_url", "img/" + o.getInt("baidu_id") + "h.jpg");
            }
            if (!o.has("cover_imgv_url")) {
                o.put("cover_imgv_url", "img/" + o.getInt("baidu_id") + "v.jpg");
            }
            v.id = o.getInt("baidu_id");
            v.type = o.getString("type");
            v.title = o.getString("title");
            v.inserttime = o.optLong("inserttime", 0L);
            v.hot = o.optInt("hot", 0);
            v.followers = o.optInt("followers", 0);
            v.plays = o.optInt("plays", 0);
            if (o.has("sites")) {
                readSites(v, null, o.getJSONObject("sites"), v.sites);
            }
            if (o.has("years")) {
                JSONObject years = o.getJSONObject("years");
                for (Iterator<String> it = years.keys(); it.hasNext();) {
                    String y = it.next();
                    LinkedHashMap<String, List<Episode>> m = new LinkedHashMap<String, List<Episode>>();
                    readSites(v, y, years.getJSONObject(y), m);
                    v.years.put(y, m);
                }
            }
            c.videos.add(v);
        }
        return c;
    }

    private static void readSites(Video v, String year, JSONObject sites, Map<String, List<Episode>> into)
            throws JSONException {
        for (Iterator<String> it = sites.keys(); it.hasNext();) {
            String site = it.next();
            JSONArray eps = sites.getJSONArray(site);
            List<Episode> list = new ArrayList<Episode>();
            for (int i = 0; i < eps.length(); i++) {
                JSONObject e = eps.getJSONObject(i);
                Episode ep = new Episode();
                ep.video = v;
                ep.year = year;
                ep.site = site;
                ep.episode = e.getString("episode");
                ep.title = e.optString("single_title", v.title + " 第" + ep.episode + "集");
                ep.url = e.optString("url", null);
                ep.thumbnail = e.optString("thumbnail", "img/" + v.id + "e" + ep.episode + ".jpg");
                ep.added = e.optLong("added", v.inserttime + (i + 1) * WEEK);
                ep.clips = e.optInt("clips", 2);
                ep.seconds = e.optDouble("seconds", 120);
                list.add(ep);
            }
            into.put(site, list);
        }
    }

    public synchronized Video video(int id) {
        for (Video v : videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /** Every episode list of the video: (year, site) for shows, site otherwise. */
    public static List<List<Episode>> episodeLists(Video v) {
        List<List<Episode>> all = new ArrayList<List<Episode>>(v.sites.values());
        for (LinkedHashMap<String, List<Episode>> m : v.years.values()) {
            all.addAll(m.values());
        }
        return all;
    }

    public synchronized List<Episode> allEpisodes() {
        List<Episode> all = new ArrayList<Episode>();
        for (Video v : videos) {
            for (List<Episode> l : episodeLists(v)) {
                all.addAll(l);
            }
        }
        return all;
    }

    public synchronized Episode episodeByUrl(String url) {
        for (Episode e : allEpisodes()) {
            if (e.url != null && e.url.equals(url)) {
                return e;
            }
        }
        return null;
    }

    private static long last;

    /** The time now (ms), strictly increasing between calls, also under a test's frozen clock. */
    public static synchronized long now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return last;
    }

    /** Appends a new (newest) episode, added now; year is null for tv/comic. */
    public synchronized Episode addEpisode(int videoId, String year, String site, String episodeNo, String title,
            String url) {
        Video v = video(videoId);
        if (v == null) {
            throw new IllegalArgumentException("no video " + videoId);
        }
        Map<String, List<Episode>> m = v.sites;
        if (year != null) {
            if (!v.years.containsKey(year)) {
                v.years.put(year, new LinkedHashMap<String, List<Episode>>());
            }
            m = v.years.get(year);
        }
        if (!m.containsKey(site)) {
            m.put(site, new ArrayList<Episode>());
        }
        Episode ep = new Episode();
        ep.video = v;
        ep.year = year;
        ep.site = site;
        ep.episode = episodeNo;
        ep.title = title;
        ep.url = url;
        ep.thumbnail = "";
        ep.added = now();
        m.get(site).add(ep);
        return ep;
    }
}
