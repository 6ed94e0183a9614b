/*
 * Follows a video, publishes a new episode for it on the backend, and expects a notification for
 * it from two triggers. The first trigger is a Wi-Fi reconnect and the second is the collection
 * update alarm's broadcast fired by hand. Tapping the first notification must pass through the
 * welcome screen and end on the detail screen for video 1012, with the main screen directly
 * beneath it.
 */
package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.Start;
import com.tormevex.ui.ActivityDetail;
import com.tormevex.ui.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update check on a Wi-Fi connect and on its alarm posts a notification per updated video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UpdateCheckTest extends ServiceSteps {
    @Test
    public void wifiConnectAndTheAlarmCheckForUpdatesAndTheNotificationOpensTheVideo() throws Exception {
        Start d = started();
        mark(d, "电视剧", "雪原归途");
        d.step("tap id_button_detail_follow");
        d.step("back");
        d.step("back");
        d.step("publish 1012 iqiyi 6 第6集 http://www.iqiyi.com/v_i1012x6.html");
        // Wi-Fi is switched off first so that the later switch back on is a new connect for the
        // check to react to.
        d.wifi(false);
        d.settle(300);
        d.screen();
        d.wifi(true);
        d.settle(2000);
        String screen = d.screen();
        assertTrue(screen, screen.contains("notification 1: 雪原归途 - 有更新啦！"));
        d.step("notification 1");
        screen = d.screen();
        // indexOf gives -1 for a missing line, so welcome >= 0 and detail > welcome check that
        // both activities started and in that order.
        int welcome = screen.indexOf("activity started: ActivityWelcome");
        int detail = screen.indexOf("activity started: ActivityDetail");
        assertTrue(screen, welcome >= 0 && detail > welcome && screen.contains("video_id=1012"));
        // the welcome screen brings the main screen back to the top, which opens the detail screen over it
        assertEquals(ActivityDetail.class, d.top().getClass());
        // Each entry of d.activities is read through get(); the second from the end is the
        // activity just under the top one.
        assertEquals(ActivityMain.class, d.activities.get(d.activities.size() - 2).get().getClass());
        d.step("back");
        ((android.app.NotificationManager) d.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancelAll();
        Thread.sleep(5);
        Start.backend.catalogue().addEpisode(1012, null, "iqiyi", "7", "第7集", "http://www.iqiyi.com/v_i1012x7.html");
        // The action is broadcast at once instead of waiting for the alarm, and fire must report
        // that it was delivered.
        assertTrue(fire(d, "com.tormevex.service.COLLECTION_UPDATE_ACTION"));
        d.settle(2000);
        screen = d.screen();
        assertTrue(screen, screen.contains("notification 1: 雪原归途 - 有更新啦！"));
    }
}
