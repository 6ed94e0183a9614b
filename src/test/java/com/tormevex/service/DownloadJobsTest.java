package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.AdapterView;
import com.tormevex.Start;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.SiteServer;

/** Issue 7's download jobs, run from the app's screens through the service against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DownloadJobsTest {
    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    static Start started() throws Exception {
        Start d = new Start();
        d.launch();
        for (int i = 0; i < 40 && !d.screen().contains("下次提醒"); i++) {
            d.settle(100);
        }
        d.step("tap 下次提醒");
        return d;
    }

    /** Opens the video from its category and marks these episodes on its download tab; returns the video. */
    static Video mark(Start d, String category, String title, String... episodes) throws Exception {
        go(d, "tap 发现");
        d.step("tap 分类");
        d.step("tap " + category);
        d.step("tap " + title);
        go(d, "tap id_button_detail_download");
        go(d, "tap id_button_detail_download");
        for (String e : episodes) {
            d.step("tap " + e);
        }
        return AppManager.getInstance().getCurrentVideo();
    }

    /** Takes a step, then puts every shown pager on its current page (the host runs no frames for their smooth scroll). */
    static void go(Start d, String step) throws Exception {
        d.step(step);
        for (android.view.View root : d.roots()) {
            snap(root);
        }
        d.settle(200);
    }

    private static void snap(android.view.View v) {
        if (v instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
            pager.scrollTo(pager.getCurrentItem() * pager.getWidth(), 0);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                snap(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    static boolean until(Start d, Video v, int state) {
        for (int i = 0; i < 100 && v.getDownloadState() != state; i++) {
            d.settle(200);
        }
        return v.getDownloadState() == state;
    }

    static Episode episode(Video v, String no) {
        for (Object o : v.getCurrentEpisodeList()) {
            if (no.equals(((Episode) o).mEpisode)) {
                return (Episode) o;
            }
        }
        throw new AssertionError("no episode " + no);
    }

    /** Whether clip i of the episode is on disk with the stand-in clip host's bytes (qq keys are the vid). */
    static boolean clipOnDisk(Episode e, int i, String site, String key, int size) throws Exception {
        File f = new File(com.tormevex.data.DownloadCenter.buildIndexedDirectory(e, i));
        if (!f.exists() || f.length() != size) {
            return false;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        int seed = (site + "/" + key + "/" + i).hashCode();
        for (int p = 0; p < b.length; p++) {
            if (b[p] != SiteServer.clipByte(seed, p)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the downloaded list holds the video with this id, downloaded. */
    static boolean done(int id) {
        for (Object o : DownloadCenter.getInstance().getCompletedList()) {
            if (((Video) o).mBaiduId == id && ((Video) o).isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    static String titles(Start d, String list) {
        AdapterView<?> view = (AdapterView<?>) d.find(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            out.append(item instanceof Video ? ((Video) item).mTitle + ";" : "");
        }
        return out.toString();
    }

    @Test
    public void markedEpisodesDownloadClipByClipAndTheVideoMovesToTheDownloadedList() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "海港少年团", "2", "3");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), until(d, v, 4));
        // episode 2 has two clips of 90000 bytes, episode 3 one of 180000; episode 1 was not marked
        assertTrue(clipOnDisk(episode(v, "2"), 0, "qq", "q1019xq2", 90000) && clipOnDisk(episode(v, "2"), 1, "qq", "q1019xq2", 90000));
        assertTrue(clipOnDisk(episode(v, "3"), 0, "qq", "q1019xq3", 180000));
        assertFalse(episode(v, "1").isDownloaded() || new File(DownloadCenter.buildIndexedDirectory(episode(v, "1"), 0)).exists());
        assertEquals(100, v.getPercentage());
        SHQService service = (SHQService) d.services.get(SHQService.class.getName()).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("正在后台缓存视频", String.valueOf(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(shadowOf(service).isForegroundStopped());
        d.step("back");
        d.step("back");
        go(d, "tap 缓存");
        d.step("tap 缓存完成");
        assertTrue(titles(d, "id_list_downloaded").contains("海港少年团;"));
        assertFalse(DownloadCenter.getInstance().getDownloadingList().contains(v));
    }

    @Test
    public void aFailedDownloadShowsFailedAndWithoutWifiResumingOnlyShowsTheDialog() throws Exception {
        Start d = started();
        // the stand-in's site fails episode 3
        Video v = mark(d, "电视剧", "Night Harbor", "3");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), until(d, v, 5));
        d.step("back");
        d.step("back");
        go(d, "tap 缓存");
        assertEquals("缓存遇到问题，稍后将自动重试...", ((android.widget.TextView) d.find("id_brief_info1")).getText().toString());
        d.wifi(false);
        d.settle(500);
        d.screen();
        d.step("tap id_button_control");
        String screen = d.screen();
        assertTrue(screen, screen.contains("只在 Wi-Fi 网络下缓存视频") && !screen.contains("SERVICE_CMD=107"));
        assertEquals(5, v.getDownloadState());
        d.step("back");
        d.wifi(true);
        d.step("tap id_button_control");
        screen = d.screen();
        assertTrue(screen, screen.contains("SERVICE_CMD=107"));
        assertTrue(screen, until(d, v, 5));
    }

    @Test
    public void losingWifiStopsTheDownloadAndWifiBackResumesIt() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "Sky Riders", "1", "2");
        d.step("tap id_button_detail_start_download");
        SHQService service = (SHQService) d.services.get(SHQService.class.getName()).get();
        java.lang.reflect.Field tasks = SHQService.class.getDeclaredField("downloadTasks");
        tasks.setAccessible(true);
        DownloadTask task = (DownloadTask) ((Map<?, ?>) tasks.get(service)).get(1021);
        // holding the video's downloader keeps its next episode from starting while Wi-Fi goes
        synchronized (task.downloader) {
            while (!episode(v, "2").isDownloaded() && !episode(v, "1").isDownloaded()) {
                d.settle(50);
            }
            d.wifi(false);
            d.settle(500);
        }
        assertTrue(d.screen(), until(d, v, 3));
        Episode next = episode(v, "2").isDownloaded() ? episode(v, "1") : episode(v, "2");
        assertFalse(next.isDownloaded());
        assertTrue(DownloadCenter.getInstance().getDownloadingList().contains(v));
        d.screen();
        d.wifi(true);
        d.settle(500);
        assertTrue(d.screen(), until(d, v, 4));
        assertTrue(next.isDownloaded());
    }

    @Test
    public void unfinishedDownloadsAreFoundAtStartAndResumed() throws Exception {
        Start d = started();
        d.wifi(false);
        Video v = mark(d, "电视剧", "流光之恋", "1");
        d.step("tap id_button_detail_start_download");
        d.settle(1000);
        assertFalse(v.isDownloaded());
        d.step("back");
        d.step("back");
        d.step("menu menu_exit");
        assertTrue(d.services.isEmpty() && d.activities.isEmpty());
        d.wifi(true);
        d.screen();
        d.launch();
        d.settle(1000);
        String screen = d.screen();
        assertTrue(screen, screen.contains("SERVICE_CMD=110"));
        for (int i = 0; i < 100 && !done(1007); i++) {
            d.settle(200);
        }
        assertTrue(d.screen(), done(1007));
    }
}
