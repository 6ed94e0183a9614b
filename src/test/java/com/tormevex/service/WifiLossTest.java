package com.tormevex.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevex.Start;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One job from the app's screens through the service against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WifiLossTest extends ServiceSteps {
    @Test
    public void losingWifiStopsTheDownloadAndWifiBackResumesIt() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "Sky Riders", "1", "2");
        d.tap("id_button_detail_start_download");
        d.pump();
        // The service's private task map is read by reflection to reach the video's downloader.
        SHQService service = (SHQService) d.services.get(SHQService.class.getName()).get();
        java.lang.reflect.Field tasks = SHQService.class.getDeclaredField("downloadTasks");
        tasks.setAccessible(true);
        // the service's worker starts it; the main looper is not run meanwhile, so its episodes wait for their play info
        for (int i = 0; i < 500 && (tasks.get(service) == null || ((Map<?, ?>) tasks.get(service)).get(1021) == null); i++) {
            Thread.sleep(10);
        }
        DownloadTask task = (DownloadTask) ((Map<?, ?>) tasks.get(service)).get(1021);
        // Waits until the downloader has queued the video's episodes, so there is a next episode
        // for Wi-Fi loss to cut off.
        while (task.downloader.episodeQueue.isEmpty()) {
            Thread.sleep(10);
        }
        // holding the video's downloader keeps its next episode from starting while Wi-Fi goes
        synchronized (task.downloader) {
            // Waits up to 15 s, 300 × 50 ms, for either episode to finish while the other is still
            // held back.
            for (int i = 0; i < 300 && !episode(v, "2").isDownloaded() && !episode(v, "1").isDownloaded(); i++) {
                d.settle(50);
            }
            d.wifi(false);
            d.settle(500);
        }
        assertTrue(d.screen(), until(d, v, 3));
        // Whichever episode finished first, the other one is the download that Wi-Fi loss stopped.
        Episode next = episode(v, "2").isDownloaded() ? episode(v, "1") : episode(v, "2");
        assertFalse(next.isDownloaded());
        // The stopped video stays in the downloading list, so Wi-Fi back can resume it.
        assertTrue(DownloadCenter.getInstance().getDownloadingList().contains(v));
        d.screen();
        d.wifi(true);
        d.settle(500);
        assertTrue(d.screen(), until(d, v, 4));
        assertTrue(next.isDownloaded());
    }
}
