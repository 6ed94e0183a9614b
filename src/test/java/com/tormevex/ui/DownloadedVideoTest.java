/*
 * Downloads two episodes of one video, opens them from the finished downloads, plays one offline
 * and deletes them. The video's screen must list both episodes with their size and site. Playing
 * one must point the video view at the episode's first clip file. Deleting with nothing selected
 * closes at once, deleting one selection leaves the other's files, and select all removes the
 * rest.
 */
package com.tormevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.tormevex.Start;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.service.ServiceSteps;
import com.tormevex.ui.component.SHQVideoView;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A downloaded video's screen, opened from the downloaded list, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DownloadedVideoTest extends ServiceSteps {
    @Test
    public void itsEpisodesShowPlayOfflineAndAreDeletedOneOrAll() throws Exception {
        Start d = started();
        Video v = mark(d, "动漫", "Sky Riders", "1", "2");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), until(d, v, 4));
        Episode one = episode(v, "1");
        Episode two = episode(v, "2");
        d.step("back");
        d.step("back");
        go(d, "tap 缓存");
        d.step("tap 缓存完成");
        d.step("tap Sky Riders");
        String screen = d.screen();
        // The downloaded video's screen is started with the video id 1021 in its bundle.
        assertTrue(screen, screen.contains("activity started: ActivityDownloadedVideo Bundle[{videoId=1021}]"));
        // both episodes, 180000 bytes each (one clip, or two of 90000), from 乐视网
        assertTrue(screen, screen.contains("#id_brief_title \"第1集\"") && screen.contains("#id_brief_title \"第2集\""));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts the
        // occurrences; 180000 bytes / 1024 = 175.78, shown as 175.8K.
        assertEquals(2, screen.split("#id_brief_size \"（175.8K）\"", -1).length - 1);
        assertEquals(2, screen.split("#id_brief_source \"乐视网\"", -1).length - 1);

        d.step("tap 第1集");
        d.step("wait 1000");
        // The player's intent must carry playMode 1; the default 0 is read when the extra is
        // missing.
        assertEquals(1, d.top().getIntent().getIntExtra("playMode", 0));
        // The view's private videoUri is read by reflection; its path must be the directory built
        // for clip index 0 of episode 1.
        Field uri = SHQVideoView.class.getDeclaredField("videoUri");
        uri.setAccessible(true);
        Object playing = uri.get(d.find("id_player_video_view"));
        assertEquals(new File(DownloadCenter.buildIndexedDirectory(one, 0)).getPath(), ((Uri) playing).getPath());
        d.step("back");

        d.step("longpress 第1集"); // none selected: the delete's progress closes at once
        d.step("tap id_button_download_toolbar_delete");
        d.step("tap 我要删除");
        assertFalse(d.screen(), d.screen().contains("正在删除"));

        // The long press starts selection without selecting 第1集, so only 第2集, tapped next, is
        // deleted.
        d.step("longpress 第1集");
        d.step("tap 第2集");
        d.step("tap id_button_download_toolbar_delete");
        d.step("tap 我要删除");
        screen = d.screen();
        assertTrue(screen, screen.contains("\"第1集\"") && !screen.contains("\"第2集\""));
        // The deletion must remove both the clip directory and the episode's downloaded state.
        assertFalse(new File(DownloadCenter.buildIndexedDirectory(two, 0)).exists() || two.isDownloaded());
        assertTrue(new File(DownloadCenter.buildIndexedDirectory(one, 0)).exists());

        // Select all followed by delete removes the last remaining episode.
        d.step("longpress 第1集");
        d.step("tap id_button_download_toolbar_select_all");
        d.step("tap id_button_download_toolbar_delete");
        d.step("tap 我要删除");
        screen = d.screen();
        assertFalse(screen, screen.contains("\"第1集\""));
        assertFalse(new File(DownloadCenter.buildIndexedDirectory(one, 0)).exists() || one.isDownloaded());
    }
}
