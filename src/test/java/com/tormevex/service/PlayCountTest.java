/*
 * Plays episode 4 and checks that 1003 is among the stored analytics ids, then that command 503
 * posts exactly one play-count upload containing it and clears the ids. A second play goes up only
 * when the test fires the scheduled alarm found by its action. Uploads are counted from before, so
 * posts from earlier steps do not affect the check.
 */
package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.Start;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play counts are counted by playing, uploaded by command 503 or its alarm, and then cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlayCountTest extends ServiceSteps {
    @Test
    public void playingCountsAndTheUploadPostsThemAndClearsThem() throws Exception {
        Start d = started();
        open(d, "电视剧", "北岸来信");
        go(d, "tap 播放");
        d.step("tap 第4集");
        d.step("wait 500");
        assertTrue(String.valueOf(AppConfig.getAnalyticsIds()), AppConfig.getAnalyticsIds().contains("1003"));
        int before = Start.backend.playNums().size();
        AppManager.startMainService(503);
        d.settle(1500);
        assertEquals(before + 1, Start.backend.playNums().size());
        JSONObject sent = Start.backend.playNums().get(before);
        assertTrue(sent.toString(), sent.toString().contains("1003"));
        assertTrue(AppConfig.getAnalyticsIds().isEmpty());
        // after an upload the next one waits for its alarm
        d.step("back");
        d.step("tap 第3集");
        d.step("wait 500");
        assertTrue(fire(d, "com.tormevex.service.ANALYTICS_UPDATE_ACTION"));
        d.settle(1500);
        assertEquals(before + 2, Start.backend.playNums().size());
        assertTrue(AppConfig.getAnalyticsIds().isEmpty());
    }
}
