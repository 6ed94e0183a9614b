package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import com.tormevex.Start;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Video;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One job from the app's screens through the service against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DownloadTest extends ServiceSteps {
    @Test
    public void markedEpisodesDownloadClipByClipAndTheVideoMovesToTheDownloadedList() throws Exception {
        Start d = started();
        // Marks only episodes 2 and 3.
        final Video v = mark(d, "动漫", "海港少年团", "2", "3");
        // the downloading row reads the progress the service sets on the video and broadcasts; this receiver
        // reads it on the sender's thread, as a posted one would read a later episode's reset progress; one
        // sender at a time, as the receiver holds one pending result
        final int[] progress = new int[2];
        final StringBuilder states = new StringBuilder();
        // Runs each posted receiver call at once on the sending thread instead of queueing it on
        // the main looper. It is synchronized so two senders never overlap.
        android.os.Handler sendersThread = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public synchronized boolean sendMessageAtTime(android.os.Message message, long uptimeMillis) {
                message.getCallback().run();
                return true;
            }
        };
        d.app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, android.content.Intent i) {
                // State -1 carries progress. Keeping the maximum stops a later episode's reset
                // percentage from lowering it.
                progress[0] = Math.max(progress[0], i.getIntExtra("state", 0) == -1 ? v.getPercentage() : 0);
                // Only positive states are recorded, one digit per broadcast.
                states.append(i.getIntExtra("state", 0) > 0 ? String.valueOf(i.getIntExtra("state", 0)) : "");
                for (Notification n : d.notifications()) {
                    // Set to 1 once the ongoing download notice has been seen in any broadcast.
                    progress[1] |= "正在后台缓存视频".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) ? 1 : 0;
                }
            }
        }, new android.content.IntentFilter("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER"), null, sendersThread);
        d.step("tap id_button_detail_start_download");
        // Waits for state 4, the whole video downloaded.
        assertTrue(d.screen(), until(d, v, 4));
        // episode 2 has two clips of 90000 bytes, episode 3 one of 180000; episode 1 was not marked
        assertTrue(clipOnDisk(episode(v, "2"), 0, "qq", "q1019xq2", 90000) && clipOnDisk(episode(v, "2"), 1, "qq", "q1019xq2", 90000));
        assertTrue(clipOnDisk(episode(v, "3"), 0, "qq", "q1019xq3", 180000));
        assertFalse(episode(v, "1").isDownloaded() || new File(DownloadCenter.buildIndexedDirectory(episode(v, "1"), 0)).exists());
        assertEquals(100, progress[0]);
        // started (1) when the service starts the video and when each episode starts; nothing tells it finished (2)
        assertEquals("111", states.toString());
        // the ongoing notice shows while downloading and goes when the list is done; the service's
        // worker thread finds that out after the video's state is set, so it is given a moment
        assertEquals(1, progress[1]);
        // Gives the worker thread up to 25 × 200 ms = 5 s to remove the notice.
        for (int i = 0; i < 25 && !d.notifications().isEmpty(); i++) {
            d.settle(200);
        }
        assertTrue(d.notifications().isEmpty());
        d.step("back");
        d.step("back");
        go(d, "tap 缓存");
        d.step("tap 缓存完成");
        assertTrue(titles(d, "id_list_downloaded").contains("海港少年团;"));
        assertFalse(DownloadCenter.getInstance().getDownloadingList().contains(v));
    }
}
