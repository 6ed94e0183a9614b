/*
 * Checks the rules under the data jobs directly, without launching the app: paging in the Message
 * handlers, the Video, search and episode parsers, DownloadCenter's moves between its lists and
 * the service intents they send, and the save-then-scan cycle over download files and preference
 * flags. Handlers get hand-built Message objects, where what 0 carries a JSON body and what 1 is a
 * failure, and Answer records which callback came. DownloadCenter is a singleton, so the download
 * tests empty its lists before checking, and started-service intents are read back in order from
 * the shadow application.
 */
package com.tormevex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import com.tormevex.app.AppConfig;
import com.tormevex.net.JsonParser;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.VideoSource;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the data jobs rest on: paging, parsers, DownloadCenter's moves, persistence and scan. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Unlike a list callback that flags every answer, onListLoaded only sets count; finished marks
     * onFailed or onComplete, so finished with count still -1 means the load failed.
     */
    static class Answer implements VideoListCallback, CompletionCallback {
        volatile int count = -1;
        volatile boolean finished;

        public void onListLoaded(VideoList list, int n) { count = n; }
        public void onFailed() { finished = true; }
        public void onComplete() { finished = true; }
    }

    /**
     * Builds a video object with every field the parser requires; the title "T\n"+id shows the
     * newline dropped ("T21"). For a show, the sites sit under years[0] with year 2013, and
     * otherwise under playinfo.sites.
     */
    static JSONObject json(int id, String type, String... sites) throws JSONException {
        JSONArray list = new JSONArray(Arrays.asList(sites));
        JSONObject playinfo = "show".equals(type)
                ? new JSONObject().put("years", new JSONArray().put(new JSONObject().put("year", "2013").put("sites", list)))
                : new JSONObject().put("sites", list);
        return new JSONObject().put("title", "T\n" + id).put("baidu_id", id).put("date", "2013").put("updateinfo", "u")
                .put("type", type).put("count", "3").put("playinfo", playinfo);
    }

    static Video video(int id) throws JSONException {
        Video v = new Video();
        v.parseFromJson(json(id, "tv", "qq"));
        return v;
    }

    /**
     * what picks the handler's branch: 0 is a success with a JSON body, and any other value such
     * as 1 is a failure.
     */
    static Message message(int what, String body) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = body;
        return m;
    }

    static List<Integer> ids(List<Video> list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Video v : list) {
            ids.add(v.mBaiduId);
        }
        return ids;
    }

    /**
     * Gives the next intent started with startService, or null once all have been read.
     */
    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void pagesReplaceThenAppendAndAnEmptyPageEndsTheList() throws Exception {
        RankListTV list = new RankListTV(201);
        // Page indexes start at 0 while p starts at 1, so index 0 asks for p=1 and index 2 for
        // p=3.
        assertTrue(list.getQueryString(0), list.getQueryString(0).endsWith("tv/us/?p=1&n=20"));
        assertTrue(list.getQueryString(2).endsWith("?p=3&n=20"));
        // Video 1 is already in the list; the page for index 0 replaces it, leaving [11, 12], and
        // the answer is 2. Video 12 has no sites and still parses.
        list.add(video(1));
        Answer a = new Answer();
        list.listener = a;
        new VideoListPageListener(list, 0).onMessage(message(0, new JSONArray().put(json(11, "tv", "qq")).put(json(12, "tv")).toString()));
        assertEquals(Arrays.asList(11, 12), ids(list));
        assertEquals(2, a.count);
        // A later page appends: [11, 12, 13].
        new VideoListPageListener(list, 1).onMessage(message(0, new JSONArray().put(json(13, "tv", "qq")).toString()));
        assertEquals(Arrays.asList(11, 12, 13), ids(list));
        a = new Answer();
        list.listener = a;
        // An empty page answers 0, which marks the end of the list.
        new VideoListPageListener(list, 2).onMessage(message(0, "[]"));
        assertEquals(0, a.count);
        a = new Answer();
        list.listener = a;
        // A failure message calls onFailed and leaves count at -1.
        new VideoListPageListener(list, 2).onMessage(message(1, null));
        assertTrue(a.finished && a.count == -1);
        a = new Answer();
        list.listener = a;
        // An element lacking the required fields fails the whole page, and the list keeps its 3
        // videos.
        new VideoListPageListener(list, 2).onMessage(message(0, "[{\"title\":\"no id\"}]"));
        assertTrue(a.finished);
        assertEquals(3, list.size());

        // a request while one is under way is refused with onFailed and keeps the page index
        list.setState(1);
        // State 1 stands for a load under way, so loadNextPage answers onFailed at once and leaves
        // pageIndex at 0.
        a = new Answer();
        list.loadNextPage(a);
        assertTrue(a.finished);
        assertEquals(0, list.pageIndex);

        // the followed list asks for the next page while pages come full, and answers at the last one
        FollowedList followed = new FollowedList();
        JSONArray full = new JSONArray();
        for (int i = 0; i < AppConfig.PAGE_SIZE; i++) {
            full.put(json(100 + i, "tv", "qq"));
        }
        a = new Answer();
        // A full page of PAGE_SIZE does not answer yet: count stays -1 and pageIndex moves to 1.
        // cancelLoading stops that request so the next page can be delivered by hand; its one
        // video then answers 1, the last page's count, while the list holds PAGE_SIZE + 1, all
        // marked followed.
        followed.onLoadSuccess(message(0, full.toString()), a);
        assertEquals(-1, a.count);
        assertEquals(1, followed.pageIndex);
        followed.cancelLoading();
        followed.onLoadSuccess(message(0, new JSONArray().put(json(100 + AppConfig.PAGE_SIZE, "tv", "qq")).toString()), a);
        assertEquals(1, a.count);
        assertEquals(AppConfig.PAGE_SIZE + 1, followed.size());
        assertTrue(followed.get(0).isFollowed());
    }

    @Test
    public void videoParserNeedsItsRequiredFieldsAndDefaultsTheOthers() throws Exception {
        Video v = new Video();
        // An empty object gives false, yet an object missing any one required key throws
        // JSONException, as the loop below checks.
        assertFalse(v.parseFromJson(new JSONObject()));
        // Sites qq, sohu, qq, letv give [qq, letv]: sohu is not in the applied config here, and
        // the repeated qq is kept once at its first place.
        assertTrue(v.parseFromJson(json(21, "tv", "qq", "sohu", "qq", "letv")));
        assertEquals("T21", v.mTitle);
        assertEquals("", v.mIntro);
        assertEquals("", v.mActors);
        // sites not in the applied config are left out, and each site comes once, in the server's order
        assertEquals(Arrays.asList("qq", "letv"), v.getSiteList("sites"));
        Video show = new Video();
        assertTrue(show.parseFromJson(json(22, "show", "qq")));
        assertTrue(show.getSortedYears().contains("2013"));
        assertEquals(Arrays.asList("qq"), show.getSiteList("2013"));
        for (String key : new String[] {"title", "baidu_id", "date", "updateinfo", "type", "count", "playinfo"}) {
            JSONObject o = json(23, "tv", "qq");
            o.remove(key);
            try {
                new Video().parseFromJson(o);
                throw new AssertionError("parsed without " + key);
            } catch (JSONException expected) {
            }
        }

        // search results come as {id, attrs}; a result without attrs ends the load with onFailed
        SearchList search = new SearchList();
        // Starts a search with no callback and cancels it, so the results below are delivered by
        // hand.
        search.search("x", null);
        search.cancelLoading();
        Answer a = new Answer();
        // A search result keeps its fields under attrs; the numeric date 2012 comes out as the
        // string "2012".
        search.onLoadSuccess(message(0, "[{\"id\":24,\"attrs\":{\"title\":\"S\",\"type\":\"comic\",\"date\":2012}}]"), a);
        assertEquals(1, a.count);
        assertEquals(24, search.get(0).mBaiduId);
        assertEquals("2012", search.get(0).mDate);
        a = new Answer();
        // A result without attrs makes the load answer onFailed.
        search.onLoadSuccess(message(0, "[{\"id\":25}]"), a);
        assertTrue(a.finished);
        // The parser keeps 8.5 as a Double.
        assertEquals(8.5, JsonParser.parseObject("{\"score\":8.5}").get("score"));
    }

    @Test
    public void episodesHashAsTheyCompareCountOnlyDownloadedSelectionsAndTakeAnEmptyProfile() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            list.put(new JSONObject().put("single_title", "t").put("url", "u" + i).put("episode", "" + i).put("site_url", "s").put("thumbnail", "h"));
        }
        // The episodes field holds the array as a JSON string, and site_info is empty.
        Episodes episodes = Episodes.fromJson(new JSONObject().put("episodes", list.toString()).put("site_info", ""), 61, "qq");
        List<Episode> all = episodes.getEpisodeList();
        // An equal Episode built on its own is found in a HashSet, so hashCode agrees with equals.
        assertTrue(new HashSet<Episode>(all).contains(Episode.fromJson(list.getJSONObject(0), 61, "qq")));
        for (Episode e : all) {
            e.select();
        }
        all.get(1).setDownloading();
        AppConfig.getPreferences().edit().putBoolean(DownloadCenter.buildEpisodeTag(all.get(0)), true).commit();
        // All three are selected: the first is flagged as downloaded in preferences under its tag,
        // the second is only downloading, and the third is neither, so countFinished gives 1.
        assertEquals(1, episodes.countFinished());

        // a site that gives a profile without clips: it is still chosen
        VideoSource source = new VideoSource("qq", "http://v.qq.com/cover/t/c1.html") {
            protected void fetch() {
            }

            protected void parse(String s) {
                streams = new ArrayList<MediaProfile>(Arrays.asList(new MediaProfile("mp4", "mp4", "高清", 0, 0)));
            }
        };
        assertTrue(all.get(2).loadPlayInfo(source));
    }

    @Test
    public void downloadCenterMovesVideosBetweenItsLists() throws Exception {
        DownloadCenter dc = DownloadCenter.getInstance();
        dc.getDownloadingList().clear();
        dc.getCompletedList().clear();
        final int[] changes = {0};
        // Counts change notifications; they are checked only after the main looper has been idled.
        dc.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        Video a = video(31);
        Video b = video(32);
        dc.addToDownloading(a);
        dc.addToDownloading(b);
        Video again = video(31);
        // A second video with id 31 takes the first one's place: the list stays [31, 32], and
        // findVideoById returns the new object.
        dc.addToDownloading(again);
        assertEquals(Arrays.asList(31, 32), ids(dc.getDownloadingList()));
        assertSame(again, DownloadCenter.findVideoById(31));
        again.setPaused();
        // peekNext skips the paused video 31 and gives 32; once 32 is stopped and paused, nothing
        // is left and it gives null.
        assertSame(b, dc.peekNext());
        dc.handleStopped(32);
        assertTrue(b.isPaused());
        assertNull(dc.peekNext());

        // Drains the intents from earlier steps, so the next one read is resumeAll's.
        while (nextService() != null) {
        }
        // resumeAll unpauses both videos and sends command 107 for the first one, video 31.
        dc.resumeAll();
        assertFalse(again.isPaused() || b.isPaused());
        Intent cmd = nextService();
        assertEquals(107, cmd.getIntExtra("SERVICE_CMD", 0));
        assertEquals(31, cmd.getIntExtra("VIDEO_ID", 0));

        dc.onDownloadFailed(again);
        assertTrue(again.isError());
        Episode episode = new Episode();
        episode.mBaiduId = 32;
        // An episode with only mBaiduId 32 puts video 32 in the completed list while it stays in
        // the downloading list; onDownloadCompleted then marks it downloaded and removes it from
        // downloading, and the completed list holds 32 only once.
        dc.onEpisodeCompleted(episode);
        assertTrue(dc.getCompletedList().contains(b) && dc.getDownloadingList().contains(b));
        dc.onDownloadCompleted(b);
        assertTrue(b.isDownloaded());
        assertFalse(dc.getDownloadingList().contains(b));
        assertEquals(1, Collections.frequency(ids(dc.getCompletedList()), 32));

        again.setDownloading();
        DownloadList cancel = new DownloadList(4);
        cancel.add(again);
        // Cancelling a downloading video sends command 108 and removes it, so findVideoById gives
        // null.
        dc.cancelDownloadList(cancel);
        assertEquals(108, nextService().getIntExtra("SERVICE_CMD", 0));
        assertNull(DownloadCenter.findVideoById(31));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes[0] > 0);
    }

    static String file(String tag) {
        // A file's name is the URL-safe, unwrapped Base64 of its tag. "[41][qq][1][t][0]" is the
        // first clip of episode 1 of video 41 on qq, and the episode's ".cache" marker uses the
        // tag without the clip part.
        return AppConfig.getDownloadDir() + File.separator + Base64.encodeToString(tag.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void savedListsComeBackByScanWhichChecksFilesResetsUnfinishedAndCleansOrphans() throws Exception {
        DownloadCenter dc = DownloadCenter.getInstance();
        Video downloading = video(41);
        JSONArray episodes = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            episodes.put(new JSONObject().put("single_title", "t").put("url", "u" + i).put("episode", "" + i).put("site_url", "s").put("thumbnail", "h"));
        }
        downloading.putEpisodes("sites", "qq", Episodes.fromJson(new JSONObject().put("episodes", episodes.toString()).put("site_info", ""), 41, "qq"));
        List<Episode> list = downloading.getEpisodeList("sites", "qq");
        // The three episodes are saved as downloading, processing and downloading; video 41 sits
        // in the downloading list and 42 in the completed list when saveAll writes both.
        list.get(0).setDownloading();
        list.get(1).setProcessing();
        list.get(2).setDownloading();
        Video done = video(42);
        dc.addToDownloading(downloading);
        downloading.setDownloading();
        dc.onDownloadCompleted(done);
        dc.saveAll();
        // episode 1's first clip is on disk and flagged, episode 2 is flagged without its clip,
        // episode 3 has its clip and the ".cache" marker but lost the flag
        new File(AppConfig.getDownloadDir()).mkdirs();
        // Video 49 is in neither saved list, so its file has no owner.
        File orphan = new File(file("[49][qq][1][t][0]"));
        File clip = new File(file("[41][qq][1][t][0]"));
        assertTrue(orphan.createNewFile() && clip.createNewFile());
        assertTrue(new File(file("[41][qq][3][t][0]")).createNewFile() && new File(file("[41][qq][3][t]") + ".cache").createNewFile());
        AppConfig.getPreferences().edit().putBoolean("[41][qq][1][t]", true).putBoolean("[41][qq][2][t]", true).commit();

        // The in-memory lists are emptied, so only the scan can restore the videos.
        dc.getDownloadingList().clear();
        dc.getCompletedList().clear();
        Answer a = new Answer();
        dc.scanDownloads(a);
        // The test sleeps instead of idling the looper; onComplete must set finished within about
        // 5 s (100 × 50 ms).
        for (int i = 0; i < 100 && !a.finished; i++) {
            Thread.sleep(50);
        }
        assertTrue(a.finished);
        Video restored = DownloadCenter.findVideoById(41);
        assertTrue(dc.getDownloadingList().contains(downloading) && dc.getCompletedList().contains(done));
        assertEquals("T41", restored.mTitle);
        // The unfinished video comes back with download state 0.
        assertEquals(0, restored.getDownloadState());
        assertTrue(dc.getCompletedList().get(dc.getCompletedList().indexOf(done)).isDownloaded());
        List<Episode> back = restored.getEpisodeList("sites", "qq");
        // Episode 1 has a flag and a clip, so it stays downloaded and gains its ".cache" marker.
        // Episode 2's flag has no clip, so its state resets to 0 and the flag is removed. Episode
        // 3's clip and marker give it back its flag. The file of video 49 is deleted, and episode
        // 1's clip is kept.
        assertTrue(back.get(0).isDownloaded());
        assertTrue(new File(file("[41][qq][1][t]") + ".cache").exists());
        assertEquals(0, back.get(1).getDownloadState());
        assertFalse(AppConfig.getPreferences().contains("[41][qq][2][t]"));
        assertTrue(back.get(2).isDownloaded() && AppConfig.getPreferences().getBoolean("[41][qq][3][t]", false));
        assertFalse(orphan.exists());
        assertTrue(clip.exists());
    }
}
