package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.Start;
import com.tormevex.data.Video;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One job from the app's screens through the service against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FailedDownloadTest extends ServiceSteps {
    @Test
    public void aFailedDownloadShowsFailedAndResumesOrWithoutWifiOnlyShowsTheDialog() throws Exception {
        Start d = started();
        // the stand-in's site fails episode 3
        Video v = mark(d, "电视剧", "Night Harbor", "3");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), until(d, v, 5));
        d.step("back");
        d.step("back");
        go(d, "tap 缓存");
        d.step("tap 正在缓存");
        android.view.View row = (android.view.View) d.find("Night Harbor").getParent();
        assertEquals("缓存遇到问题，稍后将自动重试...", ((android.widget.TextView) row.findViewById(com.tormevex.R.id.id_brief_info1)).getText().toString());
        d.screen();
        d.step("tap id_button_control");
        String screen = d.screen();
        assertTrue(screen, screen.contains("SERVICE_CMD=107, VIDEO_ID=1001"));
        // The retry reaches the same failing episode, so the video returns to state 5.
        assertTrue(d.screen(), until(d, v, 5));
        d.wifi(false);
        d.settle(500);
        d.screen();
        d.step("tap id_button_control");
        screen = d.screen();
        assertTrue(screen, screen.contains("只在 Wi-Fi 网络下缓存视频") && !screen.contains("SERVICE_CMD=107"));
        assertEquals(5, v.getDownloadState());
    }
}
