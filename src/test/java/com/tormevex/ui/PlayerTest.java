/*
 * Drives the player screens end to end under Robolectric. Each test starts the app through
 * DetailTest.started(), searches a title and opens an episode with the static helpers. It then
 * reads the playing clip from the top activity's video view by reflection. playing keeps polling
 * until the view's MediaPlayer shadow reports STARTED, and many assertions compare that "uri
 * state" string with an episode's clip paths. The tests cover clip-by-clip playback rolling into
 * the next episode, controller and title-bar stepping, leaving and resuming, fallbacks to a web
 * page or an outside intent, play through a local proxy cache, and the simple player.
 */
package com.tormevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import com.tormevex.R;
import com.tormevex.Start;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.cache.ProxyUtils;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The players' jobs, each from the running app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlayerTest {
    /**
     * Runs once after the class's last test and sets the JVM-wide security manager back to none,
     * so test classes that run later in the same JVM do not inherit one.
     */
    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /**
     * Reads a field by reflection. getDeclaredField searches only the runtime class itself, not
     * its superclasses, so the name must be declared there or NoSuchFieldException is thrown;
     * setAccessible lets the tests read private fields such as videoView and port.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The clip the top player's video view has open once it plays (or after 10 s), and its state. */
    static String playing(Start d) throws Exception {
        String now = "";
        for (int i = 0; i < 50; i++) {
            Object v = field(d.top(), "videoView");
            MediaPlayer mp = v == null ? null : (MediaPlayer) field(v, "mediaPlayer");
            // The reading is the view's videoUri, a space and the shadow player's state, for
            // example a clip path followed by " STARTED". No view gives "none" and no player gives
            // the URI then "none"; neither ends in STARTED, so polling goes on.
            now = v == null ? "none" : field(v, "videoUri") + " " + (mp == null ? "none" : shadowOf(mp).getState());
            // Only a STARTED reading stops early; otherwise the last reading is returned after 50
            // polls, so callers assert on the string instead of assuming playback began.
            if (now.endsWith("STARTED")) {
                break;
            }
            d.settle(200);
        }
        return now;
    }

    /** Searches the title, opens its detail and taps this episode in its list. */
    static void open(Start d, String title, String episode) throws Exception {
        d.step("type id_edit_searchbar " + title);
        d.step("enter id_edit_searchbar");
        d.step("tap " + title);
        episode(d, "1"); // the header and the list are in once the episodes are
        // A null episode stops on the detail screen, so a caller can first pick a site from the
        // menu or tap an episode itself.
        if (episode != null) {
            tapEpisode(d, episode);
        }
    }

    /** The episode with this number in the detail's list, once the list holds it. */
    static Episode episode(Start d, String number) {
        // Up to 50 scans, with d.settle(100) run after each one that finds nothing; the list may
        // still be null before the detail shows it, and the inner loop then skips that scan.
        for (int i = 0; i < 50; i++, d.settle(100)) {
            AdapterView<?> list = (AdapterView<?>) d.top().findViewById(R.id.id_detail_episode_list);
            for (int pos = 0; list != null && pos < list.getCount(); pos++) {
                // Matches on the episode's number string with equals, so the caller must pass it
                // exactly as mEpisode holds it, such as "1".
                if (number.equals(((Episode) list.getItemAtPosition(pos)).mEpisode)) {
                    return (Episode) list.getItemAtPosition(pos);
                }
            }
        }
        // Reached only after all 50 scans miss, which fails the calling test with the number it
        // looked for.
        throw new AssertionError("no episode " + number);
    }

    static void tapEpisode(Start d, String number) {
        Episode e = episode(d, number);
        AdapterView<?> list = (AdapterView<?>) d.top().findViewById(R.id.id_detail_episode_list);
        for (int pos = 0; pos < list.getCount(); pos++) {
            // Compares by reference with the object episode returned, so a change a test made to
            // that object, such as a new mSite, is what the click carries. performItemClick gets
            // no view and the position as its id.
            if (list.getItemAtPosition(pos) == e) {
                list.performItemClick(null, pos, pos);
            }
        }
        d.settle(800);
    }

    static ActivityVideoPlayer player(Start d) {
        // Casts the top activity; callers use it only after an episode tap has opened the player,
        // and it throws ClassCastException if another screen is on top.
        return (ActivityVideoPlayer) d.top();
    }

    static void click(View root, int id, Start d) throws Exception {
        // Polls first so the click lands once the clip has started or the polling has given up,
        // then settles 1500 before the caller checks the result.
        playing(d);
        root.findViewById(id).performClick();
        d.settle(1500);
    }

    @Test
    public void playsAnEpisodeOfEachSiteClipByClipIntoTheNext() throws Exception {
        Start d = DetailTest.started();
        // Gives every media source a 2000 ms duration and a 100 ms preparation delay, so each clip
        // plays to its end within the d.waitFor(2000) per clip below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 100));
        // A row with a fourth entry chooses that site from the detail's site menu before episode 1
        // is tapped; the second entry must appear somewhere in each clip's URI.
        String[][] cases = { // title, site's clip path, clips of episode 1[, site to choose]
                {"流光之恋", "/clip/qq/", "2"}, {"铁道警探", "/clip/letv/", "1"}, {"远山守望", "/clip/youku/", "2"},
                {"雾都迷局", "ccf.pptv.com/", "2"}, {"灵猫传", "/clip/youku/", "1"}, {"小熊一家", "/clip/sohu/", "1", "搜狐视频"}};
        for (String[] c : cases) {
            open(d, c[0], null);
            if (c.length > 3) {
                d.step("tap id_button_detail_site");
                d.step("menu " + c[3]);
            }
            tapEpisode(d, "1");
            playing(d);
            ActivityVideoPlayer p = player(d);
            Episode first = p.video.getCurrentEpisode();
            assertEquals(c[0], "1", first.mEpisode);
            assertEquals(c[0], Integer.parseInt(c[2]), first.getClipCount());
            // For an episode of two clips, clip 0 starts and its completion after 2000 ms starts
            // clip 1. Another 2000 ms later the player moves to episode 2, which the assertions
            // after the loop check.
            for (int clip = 0; clip < first.getClipCount(); clip++) {
                String now = playing(d);
                assertTrue(c[0] + clip + now, now.contains(c[1]) && now.endsWith("STARTED") && now.startsWith(first.getClipPath(clip)));
                d.waitFor(2000);
            }
            assertEquals(c[0], "2", p.video.getCurrentEpisode().mEpisode);
            String now = playing(d);
            assertTrue(c[0] + now, now.startsWith(p.video.getCurrentEpisode().getClipPath(0)) && now.endsWith("STARTED"));
            d.step("back");
            d.step("back");
        }
    }

    @Test
    public void theControllerStepsClipsAndTheTitleBarEpisodesEndingAtEitherEnd() throws Exception {
        Start d = DetailTest.started();
        open(d, "远山守望", "1");
        playing(d); // the controller is made once the play info is in
        ActivityVideoPlayer p = player(d);
        Episode first = p.video.getCurrentEpisode();
        click(p.mediaController, R.id.id_button_controller_prev, d); // no clip before the first
        assertTrue(playing(d), playing(d).startsWith(first.getClipPath(0)));
        click(p.mediaController, R.id.id_button_controller_next, d);
        assertTrue(playing(d), playing(d).startsWith(first.getClipPath(1)));
        click(p.mediaController, R.id.id_button_controller_prev, d);
        assertTrue(playing(d), playing(d).startsWith(first.getClipPath(0)));
        // The title bar's buttons move by episode rather than by clip: next goes from episode 1 to
        // episode 2 and starts its first clip.
        click(p.titleBar, R.id.id_button_player_next, d);
        assertEquals("2", p.video.getCurrentEpisode().mEpisode);
        assertTrue(playing(d), playing(d).startsWith(p.video.getCurrentEpisode().getClipPath(0)));
        click(p.titleBar, R.id.id_button_player_prev, d);
        assertEquals("1", p.video.getCurrentEpisode().mEpisode);
        assertTrue(playing(d), playing(d).endsWith("STARTED"));
        // A previous step from episode 1 closes the player, leaving the detail activity on top.
        click(p.titleBar, R.id.id_button_player_prev, d);
        assertEquals(ActivityDetail.class, d.top().getClass());
        // The test treats episode 5 as this title's last, so a next step there also closes the
        // player.
        tapEpisode(d, "5");
        p = player(d);
        click(p.titleBar, R.id.id_button_player_next, d);
        assertEquals(ActivityDetail.class, d.top().getClass());
    }

    @Test
    public void leavingAndComingBackResumesTheClipAndPosition() throws Exception {
        Start d = DetailTest.started();
        open(d, "北岸来信", "2");
        playing(d); // the controller is made once the play info is in
        ActivityVideoPlayer p = player(d);
        click(p.mediaController, R.id.id_button_controller_next, d);
        // After the controller's next, clip 1 plays for 8000 ms, and the position read must be at
        // least 7000, leaving room for start-up time.
        d.waitFor(8000);
        int at = p.videoView.getCurrentPosition();
        assertTrue("" + at, at >= 7000);
        d.activities.get(d.activities.size() - 1).pause().stop(); // home
        // Stopping the activity must have stored clip index 1, the clip the controller moved to,
        // as the last clip for this video and episode.
        assertEquals(1, AppConfig.getLastClip(1003, "tv", "youku", p.video.getCurrentEpisode()));
        // Drives the same activity back through restart, start and resume. The resumed view must
        // be on clip 1 again, at or past the position read before, and playing.
        d.activities.get(d.activities.size() - 1).restart().start().resume();
        d.settle(500);
        assertTrue(playing(d), playing(d).startsWith(p.video.getCurrentEpisode().getClipPath(1)));
        assertTrue(p.videoView.getCurrentPosition() + " " + at, p.videoView.getCurrentPosition() >= at && p.videoView.isPlaying());
        d.step("back");
        tapEpisode(d, "2"); // a new player on the same episode goes on from there
        p = player(d);
        assertTrue(playing(d), playing(d).startsWith(p.video.getCurrentEpisode().getClipPath(1)));
    }

    @Test
    public void siteWithoutParserOrFailingShowsTheWebPageAndExternalSiteTheBrowser() throws Exception {
        Start d = DetailTest.started();
        open(d, "Night Harbor", "3"); // the stand-in's qq API fails this one
        String screen = d.screen();
        // A failed fetch shows the error toast and falls back to the episode's web page inside the
        // player.
        assertTrue(screen, screen.contains("toast: " + d.app().getString(R.string.error_fetch_play_url_failed)));
        assertTrue(screen, screen.contains("WebPlayerView \"http://v.qq.com/cover/n/c1001.html?vid=q1001xq3\""));
        d.step("back");
        d.step("back");
        d.step("back");
        open(d, "流光之恋", null);
        Episode outside = episode(d, "1");
        outside.mSite = "cntv"; // a site the config no longer names
        tapEpisode(d, "1");
        screen = d.screen();
        // With a site the config lacks, the episode URL goes out as a VIEW intent and the detail
        // stays on top instead of a player opening.
        assertTrue(screen, screen.contains("external intent: Intent { act=android.intent.action.VIEW dat=http://v.qq.com/"));
        assertEquals(ActivityDetail.class, d.top().getClass());
        d.step("back");
        d.step("back");
        open(d, "北岸来信", null);
        d.step("tap id_button_detail_site");
        d.step("menu 56网");
        tapEpisode(d, "1");
        // Dismisses the dialog the player shows before the web page; the page URL is then loaded
        // in webPlayer and no video view is made.
        d.step("tap 知道了");
        assertEquals("http://www.56.com/u23/v_w1003x51.html", shadowOf(player(d).webPlayer).getLastLoadedUrl());
        assertTrue(player(d).videoView == null);
        // the page's video goes fullscreen: Back leaves the fullscreen, not the player
        shadowOf(player(d).webPlayer).getWebChromeClient().onShowCustomView(new View(d.top()), () -> { });
        d.step("back");
        assertTrue(d.top() instanceof ActivityVideoPlayer && !player(d).webPlayer.isCustomViewShowing());
    }

    @Test
    public void playMethodOneServesTheClipThroughTheProxyCache() throws Exception {
        Start d = DetailTest.started();
        open(d, "月湾新娘", null);
        Episode episode = (Episode) AppManager.getInstance().getCurrentVideo().getCurrentEpisodeList().get(0);
        AppManager.getInstance().getCurrentVideo().setCurrentEpisode(episode);
        // The extra playMethod 1 selects play through the local proxy, whose port the test reads
        // from playUrlFetcher's private field once the player is up.
        d.top().startActivity(new Intent(d.top(), ActivityVideoPlayer.class).putExtra("playMethod", 1));
        d.settle(3000);
        ActivityVideoPlayer p = player(d);
        String now = playing(d);
        String local = "http://127.0.0.1:" + field(p.playUrlFetcher, "port") + "/";
        assertTrue(now, now.startsWith(local) && now.endsWith("STARTED"));
        byte[] served;
        // Fetches the proxied URI, the part before the space, with Proxy.NO_PROXY so JVM-wide
        // proxy settings cannot reroute the loopback request.
        try (InputStream in = new URL(now.split(" ")[0]).openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
            served = in.readAllBytes();
        }
        // The cache file name comes from the episode key for clip 0. After the read the file must
        // exist and hold exactly the bytes served, whose length equals the clip size.
        File cache = new File(AppConfig.getCacheDir(), ProxyUtils.fileNameOf(DownloadCenter.buildEpisodeKey(episode, 0)));
        assertTrue(cache.getPath(), cache.exists() && served.length == episode.getClipSize(0));
        byte[] cached = Files.readAllBytes(cache.toPath());
        assertEquals(served.length, cached.length);
        assertTrue(java.util.Arrays.equals(served, cached));
        // Reading the clip's own path directly must give the same bytes, so the proxy passes the
        // clip through unchanged.
        try (InputStream in = new URL(episode.getClipPath(0)).openStream()) {
            assertTrue(java.util.Arrays.equals(in.readAllBytes(), served));
        }
        d.step("back"); // leaving the player stops the proxy
        // A connect after leaving must be refused. A successful connect fails the test, and any
        // IOException other than ConnectException also escapes and fails it.
        try {
            new java.net.Socket("127.0.0.1", (Integer) field(p.playUrlFetcher, "port")).close();
            throw new AssertionError("the proxy still accepts");
        } catch (java.net.ConnectException expected) {
            // closed
        }
    }

    @Test
    public void theSimplePlayerPlaysTheVideosEpisodesNextAndPrevious() throws Exception {
        Start d = DetailTest.started();
        open(d, "机甲纪元", null);
        // Episode list index 1, which the first assertion expects to be episode "2", becomes
        // current before the simple player starts.
        AppManager.getInstance().getCurrentVideo().setCurrentEpisode((Episode) AppManager.getInstance().getCurrentVideo().getCurrentEpisodeList().get(1));
        d.top().startActivity(new Intent(d.top(), ActivitySimpleVideoPlayer.class));
        d.settle(1500);
        ActivitySimpleVideoPlayer p = (ActivitySimpleVideoPlayer) d.top();
        assertEquals("2", p.currentEpisode.mEpisode);
        assertTrue(playing(d), playing(d).startsWith(p.currentEpisode.getClipPath(0)) && playing(d).endsWith("STARTED"));
        click(p.mediaController, R.id.id_button_controller_next, d);
        assertEquals("3", p.currentEpisode.mEpisode);
        assertTrue(playing(d), playing(d).startsWith(p.currentEpisode.getClipPath(0)));
        click(p.mediaController, R.id.id_button_controller_next, d); // none after the last
        assertEquals("3", p.currentEpisode.mEpisode);
        // Two previous steps from episode 3 reach episode 1.
        click(p.mediaController, R.id.id_button_controller_prev, d);
        click(p.mediaController, R.id.id_button_controller_prev, d);
        assertEquals("1", p.currentEpisode.mEpisode);
        assertTrue(playing(d), playing(d).startsWith(p.currentEpisode.getClipPath(0)) && playing(d).endsWith("STARTED"));
        // After 30000 ms of play, the simple player has moved on from episode 1 to episode 2
        // without a click.
        d.waitFor(30000);
        assertEquals("2", p.currentEpisode.mEpisode);
    }
}
