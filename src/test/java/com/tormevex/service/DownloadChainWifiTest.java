package com.tormevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.tormevex.service.DownloadChainTest.*;

import com.tormevex.Start;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chain's Wi-Fi rule against the stand-in's clip host (its own JVM: the app reads Wi-Fi through a static context). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DownloadChainWifiTest extends ServiceSteps {
    @Test
    public void withoutWifiTheNextClipIsStoppedNotFailedAndAFinishedClipIsNotFetchedAgain() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "海港少年团");
        Episode e = episode(v, "2");
        Events events = new Events();
        // 90000 is the end of clip 0, so Wi-Fi goes off between clip 0 and clip 1.
        events.holdAt = 90000;
        EpisodeDownloader downloader = new EpisodeDownloader(e, events);
        downloader.start();
        while (events.held.getCount() > 0) {
            d.settle(50);
        }
        d.wifi(false);
        events.release.countDown();
        // The stop counts clip 0's 90000 bytes. Clip 1 is never created.
        assertEquals("stopped 90000", run(d, downloader, events));
        assertEquals(3, e.getDownloadState());
        assertFalse(clip(e, 1).exists());
        d.wifi(true);
        // clip 0 is complete: a zeroed copy of it stays as it is, only clip 1 is fetched
        partial(e, 0, 90000);
        Events again = new Events();
        assertEquals("ok 180000", run(d, new EpisodeDownloader(e, again), again));
        // 180000 counts clip 0 as already done plus clip 1's 90000.
        assertTrue(resumed(e, 0, "q1019xq2", 90000, 90000) && resumed(e, 1, "q1019xq2", 0, 90000));
    }
}
