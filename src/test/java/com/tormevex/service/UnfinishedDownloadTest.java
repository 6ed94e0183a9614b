/*
 * Starts a download with Wi-Fi off so the video ends in state 5, exits the app's process, turns
 * Wi-Fi on and launches again. The relaunch must send service command 110, and the video with id
 * 1007 must then reach the downloaded list, polled for up to 100 settles.
 */
package com.tormevex.service;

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
public class UnfinishedDownloadTest extends ServiceSteps {
    @Test
    public void unfinishedDownloadsAreFoundAtStartAndResumed() throws Exception {
        Start d = started();
        d.wifi(false);
        Video v = mark(d, "电视剧", "流光之恋", "1");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), until(d, v, 5));
        d.step("back");
        d.step("back");
        d.step("menu menu_exit");
        assertTrue(d.screen().contains("the app's process exited"));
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
