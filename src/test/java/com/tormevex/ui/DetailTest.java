/*
 * Runs the detail screen's jobs on a freshly launched app, reached from the category lists, search
 * or a notification. The jobs are showing a video, switching its site or year, following, playing,
 * marking episodes for download, and remembering the last played episode. Every test starts with
 * started(), which dismisses the upgrade offer so later taps reach the main screen. The static
 * helpers look views up by id name on the top activity and read the episodes from the list's
 * adapter items rather than from drawn text. The other test classes of the package reuse started()
 * and the helpers.
 */
package com.tormevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.tormevex.Start;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.follow.FavoriteManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The detail screen's jobs, each from the running app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DetailTest {
    public static Start started() throws Exception {
        Start d = new Start();
        d.launch();
        // the stand-in's config offers an upgrade once the service has it
        for (int i = 0; i < 40 && !d.screen().contains("下次提醒"); i++) {
            d.settle(100);
        }
        d.step("tap 下次提醒");
        return d;
    }

    /** The top activity's view of this id name; it must be shown. */
    static View view(Start d, String idName) {
        View v = d.top().findViewById(d.app().getResources().getIdentifier(idName, "id", d.app().getPackageName()));
        // A null view or one that is not shown both fail here, and the message carries the whole
        // screen for diagnosis.
        if (v == null || !v.isShown()) {
            throw new AssertionError(idName + " not shown:\n" + d.screen());
        }
        return v;
    }

    /** Lets the app settle, the device's frames moving a pager's smooth scroll on. */
    static void frames(Start d) {
        d.settle(800);
    }

    /** Waits for a detail screen opened by id to show its video. */
    static void loaded(Start d) {
        // The title stays empty until the video's info arrives; the wait gives up after 100
        // settles of 100 ms and does not fail by itself.
        for (int i = 0; i < 100 && ((TextView) view(d, "id_text_detail_title")).getText().length() == 0; i++) {
            d.settle(100);
        }
    }

    /**
     * A step by visible text or key followed by frames(), so a pager scroll started by the tap has
     * finished before the next check.
     */
    static void tap(Start d, String key) throws Exception {
        d.step("tap " + key);
        frames(d);
    }

    /**
     * Clicks the view directly instead of through a step, and so needs the view to be shown.
     */
    static void click(Start d, String idName) {
        view(d, idName).performClick();
        frames(d);
    }

    /** The position of this episode in the shown list or grid. */
    static int at(Start d, String listIdName, String no) {
        AdapterView<?> list = (AdapterView<?>) view(d, listIdName);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the episode number as an exact string, so a variety show's episodes are
            // matched by a date such as "20140711".
            if (((Episode) list.getItemAtPosition(i)).mEpisode.equals(no)) {
                return i;
            }
        }
        // Fails when no item matches, and not with -1, so callers can index children with the
        // result.
        throw new AssertionError("no episode " + no);
    }

    /** Taps the row of this episode in the shown list or grid. */
    static void pick(Start d, String listIdName, String no) {
        AdapterView<?> list = (AdapterView<?>) view(d, listIdName);
        int i = at(d, listIdName, no);
        // An AdapterView's children are only its visible rows, so the child index is the position
        // minus the first visible one: position 5 with row 3 first visible is child 2. The same
        // position is passed as the id.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        frames(d);
    }

    /** The shown row of this episode in the episode list, by the id name of one of its views. */
    static TextView row(Start d, String no, int id) {
        AdapterView<?> list = (AdapterView<?>) view(d, "id_detail_episode_list");
        // Uses the same position-to-child step as pick; a row scrolled out of view gives no child
        // and fails.
        return (TextView) list.getChildAt(at(d, "id_detail_episode_list", no) - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** From the main screen: 发现, 分类, the category, then the video's row. */
    static void open(Start d, String category, String title) throws Exception {
        tap(d, "发现");
        d.step("tap 分类");
        d.step("tap " + category);
        d.step("tap " + title);
        // Opening the video must leave the detail activity on top.
        assertEquals(ActivityDetail.class, d.top().getClass());
    }

    static String text(Start d, String key) {
        return ((TextView) view(d, key)).getText().toString();
    }

    static Video current() {
        // The video the app currently holds, which the detail screen sets when it opens one.
        return AppManager.getInstance().getCurrentVideo();
    }

    /** The episodes the list or grid shows, by their numbers. */
    static String shown(Start d, String key) {
        AdapterView<?> list = (AdapterView<?>) view(d, key);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(((Episode) list.getItemAtPosition(i)).mEpisode).append(' ');
        }
        // The numbers keep the adapter's order, which is newest first in these tests; trim drops
        // the last space and an empty list gives "".
        return out.toString().trim();
    }

    /** The titles of the videos a list of the main screen holds, shown or not. */
    static String titles(Start d, String idName) {
        int id = d.app().getResources().getIdentifier(idName, "id", d.app().getPackageName());
        // Looks the view up without view()'s shown check, so a list on a pager page that is not in
        // front can still be read.
        android.widget.Adapter adapter = ((AdapterView<?>) d.top().findViewById(id)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not videos, such as headers or footers, add nothing; the ';' after
            // each title stops a longer title that begins with the same words from matching.
            out.append(item instanceof Video ? ((Video) item).mTitle + ";" : "");
        }
        return out.toString();
    }

    /** The numbers of the episodes marked for download. */
    static String marked(Video video) {
        StringBuilder out = new StringBuilder();
        for (Object e : video.getCurrentEpisodeList()) {
            // Walks the video's current episode list in its own order, so marks read newest first
            // whatever order they were picked in.
            out.append(((Episode) e).isSelected() ? ((Episode) e).mEpisode + " " : "");
        }
        return out.toString().trim();
    }

    /**
     * Each case holds the category, the title, the site label, the episodes shown after play, and
     * the year button's text, or null when no year button is shown.
     */
    @Test
    public void opensSeriesShowAndComicFromTheLists() throws Exception {
        Start d = started();
        String[][] cases = {
                {"电视剧", "长街往事", "乐视网", "4 3 2 1", null},
                {"综艺", "Open Mic Nights", "腾讯视频", "20140711 20140406", "2014"},
                {"动漫", "海港少年团", "腾讯视频", "3 2 1", null}};
        for (String[] c : cases) {
            open(d, c[0], c[1]);
            String screen = d.screen();
            assertEquals(screen, c[1], text(d, "id_text_detail_title"));
            assertFalse(text(d, "id_text_detail_info").isEmpty());
            assertEquals(current().mIntro, text(d, "id_text_section_info"));
            assertEquals(c[2], text(d, "id_button_detail_site"));
            click(d, "id_button_detail_play");
            assertEquals(c[3], shown(d, "id_detail_episode_list"));
            TextView year = (TextView) d.top().findViewById(com.tormevex.R.id.id_button_detail_year);
            // Only the variety show shows the year button; for the other cases isShown() is false
            // and null is expected.
            assertEquals(c[4], year.isShown() ? year.getText().toString() : null);
            // Two backs leave the detail and category screens, so the next open starts again from
            // the main screen.
            d.step("back");
            d.step("back");
        }
    }

    @Test
    public void opensByIdFromSearchAndFromTheUpdateNotification() throws Exception {
        Start d = started();
        open(d, "电视剧", "银湖人家");
        click(d, "id_button_detail_follow");
        d.step("back");
        d.step("back");
        d.step("type id_edit_searchbar 樱花");
        d.step("enter id_edit_searchbar");
        d.step("tap 樱花学院");
        loaded(d);
        String screen = d.screen();
        // A video opened by id fetches its info and then its episodes for its site; the screen log
        // records both requests.
        assertTrue(screen, screen.contains("GET /info/comic/1022/") && screen.contains("GET /episodes/1022/comic/iqiyi/"));
        assertEquals("樱花学院", text(d, "id_text_detail_title"));
        click(d, "id_button_detail_play");
        assertEquals("3 2 1", shown(d, "id_detail_episode_list"));
        d.step("back");

        // a new episode of the followed video; the service's update check (command 104) notifies it
        Thread.sleep(5);
        // Video 1008 is the followed 银湖人家, as the later requests for /info/tv/1008/ show.
        Start.backend.catalogue().addEpisode(1008, null, "sohu", "5", "第5集", "http://tv.sohu.com/20130303/n1008005.shtml");
        AppManager.startMainService(104);
        d.settle(3000);
        screen = d.screen();
        int n = 0;
        // Other videos may be notified as well, so the notification is found by a title that
        // starts with the followed video's name. When none matches, n ends at the list size and
        // the assertion fails.
        while (n < d.notifications().size()
                && !String.valueOf(d.notifications().get(n).extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).startsWith("银湖人家")) {
            n++;
        }
        assertTrue(screen, n < d.notifications().size());
        // Notification steps count from 1, hence n + 1.
        d.step("notification " + (n + 1)); // by id only: the current video is 樱花学院
        loaded(d);
        screen = d.screen();
        assertTrue(screen, screen.contains("GET /info/tv/1008/") && screen.contains("GET /episodes/1008/tv/sohu/"));
        assertEquals(ActivityDetail.class, d.top().getClass());
        assertEquals("银湖人家", text(d, "id_text_detail_title"));
        click(d, "id_button_detail_play");
        // Five episodes now, including episode 5 just added to the catalogue.
        assertEquals("5 4 3 2 1", shown(d, "id_detail_episode_list"));
    }

    @Test
    public void anotherSiteOrYearReloadsTheEpisodes() throws Exception {
        Start d = started();
        open(d, "电视剧", "月湾新娘");
        click(d, "id_button_detail_play");
        assertEquals("3 2 1", shown(d, "id_detail_episode_list"));
        click(d, "id_button_detail_site");
        // Picking another site fetches that site's episodes for video 1010, and the list shrinks
        // to that site's two episodes.
        d.step("menu PPTV");
        String screen = d.screen();
        assertTrue(screen, screen.contains("GET /episodes/1010/tv/pptv/"));
        assertEquals("PPTV", text(d, "id_button_detail_site"));
        assertEquals("2 1", shown(d, "id_detail_episode_list"));
        d.step("back");
        d.step("back");

        open(d, "综艺", "Open Mic Nights");
        click(d, "id_button_detail_play");
        click(d, "id_button_detail_year");
        d.step("menu 2013");
        screen = d.screen();
        // A year change uses the show_episodes request with the year and the site qq.
        assertTrue(screen, screen.contains("GET /show_episodes/1013/2013/qq/"));
        assertEquals("2013", text(d, "id_button_detail_year"));
        assertEquals("20131016 20130711 20130406", shown(d, "id_detail_episode_list"));
    }

    @Test
    public void followAndUnfollowFromTheDetailScreen() throws Exception {
        Start d = started();
        FavoriteManager fm = FavoriteManager.getInstance();
        open(d, "电视剧", "青城少年");
        click(d, "id_button_detail_follow");
        assertEquals("已追剧", text(d, "id_text_detail_follow"));
        // The backend keeps follows per user id, and 1004 is the video's id.
        assertTrue(Start.backend.followed(fm.getUid()).contains(1004));
        d.step("back");
        d.step("back");
        tap(d, "收藏");
        assertTrue(titles(d, "id_list_following").contains("青城少年;"));

        open(d, "电视剧", "青城少年");
        assertEquals("已追剧", text(d, "id_text_detail_follow"));
        click(d, "id_button_detail_follow");
        assertEquals("追剧", text(d, "id_text_detail_follow"));
        assertFalse(Start.backend.followed(fm.getUid()).contains(1004));
        // Unfollowing also removes the video from the local followed list, not only from the
        // backend.
        assertFalse(fm.getFollowedList().contains(current()));
        d.step("back");
        d.step("back");
        assertFalse(titles(d, "id_list_following").contains("青城少年;"));
    }

    /**
     * Only the first pick on a web-only site shows the prompt; the detail screen stays on top
     * until 知道了, and the next pick opens the player directly.
     */
    @Test
    public void playingAnEpisodeOpensThePlayerOnItAndWebOnlySitesPromptOnce() throws Exception {
        Start d = started();
        open(d, "电视剧", "北岸来信");
        click(d, "id_button_detail_play");
        pick(d, "id_detail_episode_list", "4");
        assertEquals(ActivityVideoPlayer.class, d.top().getClass());
        assertEquals("4", current().getCurrentEpisode().mEpisode);
        d.step("back");
        click(d, "id_button_detail_site");
        d.step("menu 56网");
        pick(d, "id_detail_episode_list", "2");
        assertEquals(ActivityDetail.class, d.top().getClass());
        assertTrue(d.screen().contains("剧集源只能用网页播放"));
        d.step("tap 知道了");
        assertEquals(ActivityVideoPlayer.class, d.top().getClass());
        assertEquals("2", current().getCurrentEpisode().mEpisode);
        d.step("back");
        pick(d, "id_detail_episode_list", "3");
        assertEquals(ActivityVideoPlayer.class, d.top().getClass());
        assertEquals("3", current().getCurrentEpisode().mEpisode);
    }

    @Test
    public void choosingEpisodesToDownloadQueuesTheVideo() throws Exception {
        Start d = started();
        // the stand-in's site fails the clips of episode 3, so its download stays in the list
        open(d, "电视剧", "Night Harbor");
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_download");
        Video video = current();
        pick(d, "id_detail_grid_episode", "1");
        pick(d, "id_detail_grid_episode", "3");
        // Episode 1 was picked first, yet marked() lists "3 1" because it follows the episode
        // list's newest-first order.
        assertEquals("3 1", marked(video));
        // Select all toggles: the first click marks every episode and the second clears them all
        // and restores the 全选 label.
        click(d, "id_button_detail_select_all");
        assertEquals("3 2 1", marked(video));
        click(d, "id_button_detail_select_all");
        assertEquals("", marked(video));
        assertEquals("全选", text(d, "id_button_detail_select_all"));
        click(d, "id_checkbox_detail_auto_download");
        // The auto-download choice is stored per video id, 1001 here.
        assertTrue(((CheckBox) view(d, "id_checkbox_detail_auto_download")).isChecked() && AppConfig.isAutoDownload(1001));
        pick(d, "id_detail_grid_episode", "3");
        click(d, "id_button_detail_start_download");
        String screen = d.screen();
        // Starting sends service command 107 with the video's id as an extra, which the screen log
        // shows.
        assertTrue(screen, screen.contains("toast: 已加入下载列表") && screen.contains("SERVICE_CMD=107") && screen.contains("VIDEO_ID=1001"));
        assertTrue(DownloadCenter.getInstance().getDownloadingList().contains(video));
        d.step("back");
        d.step("back");
        tap(d, "缓存");
        assertTrue(titles(d, "id_list_downloading").contains("Night Harbor;"));
    }

    /**
     * Two refusals: no episode marked, and a site that cannot cache; in neither case is command
     * 107 sent.
     */
    @Test
    public void startingWithoutMarksOrOnAnUncacheableSiteShowsItsMessage() throws Exception {
        Start d = started();
        open(d, "电视剧", "远山守望");
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_start_download");
        String screen = d.screen();
        assertTrue(screen, screen.contains("toast: 没有选中任何剧集") && !screen.contains("SERVICE_CMD=107"));
        d.step("back");
        d.step("back");
        open(d, "电视剧", "北岸来信");
        click(d, "id_button_detail_site");
        d.step("menu 56网");
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_download");
        pick(d, "id_detail_grid_episode", "1");
        click(d, "id_button_detail_start_download");
        screen = d.screen();
        // The refused video must not be put in the downloading list.
        assertTrue(screen, screen.contains("剧集源不能缓存") && !screen.contains("SERVICE_CMD=107"));
        assertFalse(DownloadCenter.getInstance().getDownloadingList().contains(current()));
    }

    /**
     * Marks are kept across two site switches, and the marked row's status reads 等待缓存 in the
     * episode list.
     */
    @Test
    public void downloadMarksStayWhenTheEpisodeListShows() throws Exception {
        Start d = started();
        open(d, "电视剧", "红墙秘史");
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_download");
        pick(d, "id_detail_grid_episode", "2");
        click(d, "id_button_detail_site");
        d.step("menu 搜狐视频");
        click(d, "id_button_detail_site");
        d.step("menu 土豆网");
        assertEquals("5 4 3 2 1", shown(d, "id_detail_episode_list"));
        assertEquals("2", marked(current()));
        assertEquals("等待缓存", row(d, "2", com.tormevex.R.id.id_text_detail_episode_status).getText().toString());
        click(d, "id_button_detail_download");
        click(d, "id_button_detail_start_download");
        String screen = d.screen();
        assertTrue(screen, screen.contains("toast: 已加入下载列表"));
    }

    /**
     * The small screen cannot show all five rows, so the list has to scroll to the last played
     * episode.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theLastPlayedEpisodeIsSavedAndShownByTheTipTheHighlightAndTheScroll() throws Exception {
        Start d = started();
        d.step("type id_edit_searchbar 雪原");
        d.step("enter id_edit_searchbar");
        d.step("tap 雪原归途");
        loaded(d);
        click(d, "id_button_detail_play");
        ListView list = (ListView) view(d, "id_detail_episode_list");
        assertEquals("5 4 3 2 1", shown(d, "id_detail_episode_list"));
        // Position 3 of "5 4 3 2 1" is episode 2, the one expected in the player.
        list.performItemClick(null, 3, 3);
        d.settle(800);
        assertEquals(ActivityVideoPlayer.class, d.top().getClass());
        assertEquals("2", current().getCurrentEpisode().mEpisode);
        d.step("back");
        assertEquals("已看到第2集，点击继续观看", text(d, "id_text_tip"));
        // After returning, position 2 (episode 3) is the first visible row.
        assertEquals(2, list.getFirstVisiblePosition());
        // The played episode's title has the color 0xbf9a1a17 while the next row stays opaque
        // black.
        assertEquals(0xbf9a1a17, row(d, "2", com.tormevex.R.id.id_brief_title).getCurrentTextColor());
        assertEquals(0xff000000, row(d, "3", com.tormevex.R.id.id_brief_title).getCurrentTextColor());
        // Tapping the tip reopens the saved episode 2.
        click(d, "layout_tip");
        assertEquals(ActivityVideoPlayer.class, d.top().getClass());
        assertEquals("2", current().getCurrentEpisode().mEpisode);
    }
}
