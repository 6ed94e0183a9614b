/*
 * Drives SHQService through commands sent by AppManager.startMainService and checks each one by
 * what is left afterwards. A video is followed first so that command 505 has a followed video to
 * notify about. The service instance is taken from the running services so its foreground
 * notification can be read through its shadow. The commands run as 501, 502, 505, 504, 500 because
 * 500 must leave no service registered, and each one is given a settle so its handling ends before
 * the check.
 */
package com.tormevex.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import com.tormevex.Start;
import com.tormevex.app.AppManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Commands 500 to 505 (503 in PlayCountTest) do what SHQService.execCommand says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommandsTest extends ServiceSteps {
    @Test
    public void commands500To505() throws Exception {
        Start d = started();
        mark(d, "电视剧", "铁道警探");
        d.step("tap id_button_detail_follow");
        d.step("back");
        d.step("back");
        SHQService service = (SHQService) d.services.get(SHQService.class.getName()).get();
        AppManager.startMainService(501);
        d.settle(500);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // Command 501 must leave an ongoing foreground notification whose text is the expected
        // one; 502 must then stop the foreground.
        assertTrue(ongoing != null && (ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(String.valueOf(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT)), "正在后台运行".equals(String.valueOf(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT))));
        AppManager.startMainService(502);
        d.settle(500);
        assertTrue(shadowOf(service).isForegroundStopped());
        d.screen();
        // the test notification: one per followed video
        AppManager.startMainService(505);
        d.settle(1500);
        String screen = d.screen();
        assertTrue(screen, screen.contains(": 铁道警探 - 有更新啦！"));
        d.step("back");
        d.screen();
        AppManager.startMainService(504);
        d.settle(1500);
        screen = d.screen();
        assertTrue(screen, screen.contains("activity started: ActivitySplashBaidu"));
        AppManager.startMainService(500);
        d.settle(1000);
        assertFalse(d.services.containsKey(SHQService.class.getName()));
    }
}
