package com.tormevex.service;

import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import com.tormevex.Start;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import standin.SiteServer;

/** Steps and checks shared by the service's tests (each job runs in its own test class: the app's statics live for the JVM). */
public class ServiceSteps {
    /** The start's exit trap would also stop surefire's own exit of this JVM. */
    @AfterClass
    public static void releaseExit() {
        // This runs after each class, so the next class's JVM exit is not blocked.
        System.setSecurityManager(null);
    }

    public static Start started() throws Exception {
        // the download lists are the JVM's statics; each test starts with none (and a fresh storage)
        DownloadCenter.getInstance().getDownloadingList().clear();
        DownloadCenter.getInstance().getCompletedList().clear();
        return com.tormevex.ui.DetailTest.started();
    }

    /** Opens the video's detail screen from its category. */
    public static void open(Start d, String category, String title) throws Exception {
        go(d, "tap 发现");
        d.step("tap 分类");
        d.step("tap " + category);
        go(d, "tap " + title);
    }

    /** Opens the video from its category and marks these episodes on its download tab; returns the video. */
    public static Video mark(Start d, String category, String title, String... episodes) throws Exception {
        open(d, category, title);
        go(d, "tap id_button_detail_download");
        go(d, "tap id_button_detail_download");
        for (String e : episodes) {
            d.step("tap " + e);
        }
        // This is the video whose detail screen was just opened.
        return AppManager.getInstance().getCurrentVideo();
    }

    /** Takes a step, then puts every shown pager on its current page (the host runs no frames for their smooth scroll). */
    public static void go(Start d, String step) throws Exception {
        d.step(step);
        for (android.view.View root : d.roots()) {
            snap(root);
        }
        // Gives the snapped pages a moment to lay out before the next step.
        d.settle(200);
    }

    private static void snap(android.view.View v) {
        if (v instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
            // Jumps straight to the current page's offset, which is what a finished smooth scroll
            // would leave.
            pager.scrollTo(pager.getCurrentItem() * pager.getWidth(), 0);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                snap(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Fires the app's scheduled alarm with this action, as the device does when it is due; false if none is set. */
    public static boolean fire(Start d, String action) {
        org.robolectric.shadows.ShadowAlarmManager alarms =
                shadowOf((android.app.AlarmManager) d.app().getSystemService(android.content.Context.ALARM_SERVICE));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the action of their saved intent, and only the first match is
            // fired.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                return true;
            }
        }
        return false;
    }

    public static boolean until(Start d, Video v, int state) {
        // Polls for up to 100 × 200 ms = 20 s. The final check returns false on a timeout instead
        // of throwing.
        for (int i = 0; i < 100 && v.getDownloadState() != state; i++) {
            d.settle(200);
        }
        return v.getDownloadState() == state;
    }

    public static Episode episode(Video v, String no) {
        for (Object o : v.getCurrentEpisodeList()) {
            if (no.equals(((Episode) o).mEpisode)) {
                return (Episode) o;
            }
        }
        // Fails the test naming the missing episode, since no caller can go on without it.
        throw new AssertionError("no episode " + no);
    }

    /** Whether clip i of the episode is on disk with the stand-in clip host's bytes (qq keys are the vid). */
    public static boolean clipOnDisk(Episode e, int i, String site, String key, int size) throws Exception {
        File f = new File(com.tormevex.data.DownloadCenter.buildIndexedDirectory(e, i));
        // A missing file or one with the wrong size fails before its bytes are read.
        if (!f.exists() || f.length() != size) {
            return false;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        // This uses the same seed as resumed: the site, the key and the clip index.
        int seed = (site + "/" + key + "/" + i).hashCode();
        for (int p = 0; p < b.length; p++) {
            if (b[p] != SiteServer.clipByte(seed, p)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the downloaded list holds the video with this id, downloaded. */
    public static boolean done(int id) {
        for (Object o : DownloadCenter.getInstance().getCompletedList()) {
            if (((Video) o).mBaiduId == id && ((Video) o).isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    public static String titles(Start d, String list) {
        AdapterView<?> view = (AdapterView<?>) d.find(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Rows that are not videos add nothing. Each video title ends with ";".
            out.append(item instanceof Video ? ((Video) item).mTitle + ";" : "");
        }
        return out.toString();
    }

}
