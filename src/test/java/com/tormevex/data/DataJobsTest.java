/*
 * Drives the launched app through Start and checks each data job end to end: ranking lists from
 * DataManager, search, following with update notifications, a show's episodes by year and site,
 * and a queued download that returns after a relaunch. started() launches the app and leaves the
 * main screen ready, and the helpers below find, tap, poll and read views or popup menus, calling
 * d.settle so the app's work can run between checks. Each test acts with d.step, waits with settle
 * or until, and then asserts on the visible views, on the request lines in d.screen(), or on
 * Start.backend's records.
 */
package com.tormevex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.tormevex.R;
import com.tormevex.Start;
import com.tormevex.app.AppManager;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.ui.ActivityDetail;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import standin.BackendServer;
import standin.Catalogue;

/** The data layer's jobs, each from the running app against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /** Records what a list load answered. */
    static class Answer implements VideoListCallback {
        /**
         * Starts at -1, so a failure, which leaves it untouched, is told apart from an empty page,
         * which sets 0; both fields are volatile because the test thread polls them while the
         * answer may be written elsewhere.
         */
        volatile int count = -1;
        volatile boolean done;

        /**
         * n is the number of videos this one load added, not the list's size.
         */
        public void onListLoaded(VideoList list, int n) { count = n; done = true; }
        public void onFailed() { done = true; }

        /**
         * Polls at most 200 times with 50 ms of settling, about 10 s in all, fails with "no
         * answer" if neither callback came, and returns this so a caller can read count directly.
         */
        Answer await(Start d) {
            for (int i = 0; i < 200 && !done; i++) {
                d.settle(50);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    static Start started() throws Exception {
        Start d = new Start();
        d.launch();
        // A launch may show this label; tapping it lets the later steps reach the main screen's
        // views.
        if (d.screen().contains("下次提醒")) {
            d.step("tap 下次提醒");
        }
        return d;
    }

    /** Taps the view of this id name inside the shown view (by id name) that holds it. */
    static void tapIn(Start d, String container, String idName) {
        View root = d.find(container);
        // The id is resolved by name at run time in the com.tormevex package and looked up only
        // under the container, so an equal id elsewhere on screen is not clicked; the 800 ms
        // settle lets the click's work run before the next step.
        root.findViewById(root.getResources().getIdentifier(idName, "id", "com.tormevex")).performClick();
        d.settle(800);
    }

    /** Lets the app run until the condition holds (at most 15 s). */
    static void until(Start d, Callable<Boolean> condition) throws Exception {
        // At most 150 checks with 100 ms of settling each; the condition is checked once more
        // after the loop, so a timeout fails with "timed out" rather than returning quietly.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            d.settle(100);
        }
        assertTrue("timed out", condition.call());
    }

    /** The titles of the rows under the shown view (by id name). */
    static String titles(Start d, String container) {
        // Each title ends with '|', so rows "A" and "B" give "A|B|" and contains("A|") matches a
        // whole title rather than a prefix of a longer one.
        StringBuilder out = new StringBuilder();
        collect(d.find(container), out);
        return out.toString();
    }

    /**
     * Depth-first walk, so titles come in view-tree order; only a view whose id is id_brief_title
     * is read, and it must be a TextView.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getId() == R.id.id_brief_title) {
            out.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static boolean shows(Start d, int id, String text) {
        // Gives false when the top activity has no such view; the cast requires it to be a
        // TextView or a subclass.
        View v = d.top().findViewById(id);
        return v != null && text.equals(((TextView) v).getText().toString());
    }

    /** Until the detail screen shows its header and its pages. */
    static void detailShown(Start d) throws Exception {
        until(d, () -> d.top() instanceof ActivityDetail
                && ((ViewPager) d.top().findViewById(R.id.id_detail_pager)).getAdapter() != null);
    }

    /** Chooses the shown popup menu's item with this title. */
    static void choose(Start d, String title) {
        // Items are compared with contentEquals because a menu title is a CharSequence; the popup
        // is dismissed and its listener is called directly. If no title matches, nothing is chosen
        // but the settle still runs.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        d.settle(800);
    }

    /**
     * Returns the count the load answered: the number added, 0 for an empty page, or -1 on
     * failure.
     */
    static int load(Start d, VideoList list, boolean first) {
        Answer a = new Answer();
        if (first) {
            list.loadFirstPage(a);
        } else {
            list.loadNextPage(a);
        }
        return a.await(d).count;
    }

    @Test
    public void rankingListsOfEveryTypePageByPage() throws Exception {
        Start d = started();
        d.step("tap id_tab_find");
        d.step("tap 分类");
        d.step("tap 电视剧");
        String screen = d.screen();
        assertTrue(screen, screen.contains("activity started: ActivityCategory") && screen.contains("GET /tv/all/?p=1&n=20"));
        assertTrue(titles(d, "id_category_pager").contains("Night Harbor|"));
        int total = Start.backend.catalogue().videos.size();
        // Each pair is an inclusive range of list types, 3 + 8 + 6 + 7 = 24 types in all.
        int[][] types = {{100, 102}, {200, 207}, {300, 305}, {400, 406}};
        for (int[] range : types) {
            for (int type = range[0]; type <= range[1]; type++) {
                VideoList list = DataManager.createVideoList(type);
                int first = load(d, list, true);
                assertTrue(type + " first page", first > 0 && list.size() == first);
                // Types below 200 page through the whole catalogue in pages of 20, so the second
                // page must hold the remaining total - 20, which holds only if the catalogue has
                // more than 20 and at most 40 videos.
                if (type < 200) {
                    assertEquals(20, first);
                    assertEquals(total - 20, load(d, list, false));
                    assertEquals(total, list.size());
                }
                // After the last page, one more load answers 0 and leaves the list's size
                // unchanged.
                assertEquals(type + " end of list", 0, load(d, list, false));
                assertEquals(type < 200 ? total : first, list.size());
            }
        }
    }

    @Test
    public void searchWithSpaceNextPageAndNothingFound() throws Exception {
        Start d = started();
        d.step("type id_edit_searchbar Night Harbor");
        d.step("enter id_edit_searchbar");
        String screen = d.screen();
        // The space is sent percent-encoded, and the request asks for page 1 with 20 per page.
        assertTrue(screen, screen.contains("GET /search/?q=Night%20Harbor&p=1&n=20"));
        assertEquals("Night Harbor|", titles(d, "layout_search_result"));
        int found = 0;
        // Counts the catalogue's videos whose title, actors or directors contain the query; the
        // search must find exactly that many.
        for (Catalogue.Video v : Start.backend.catalogue().videos) {
            found += (v.title + v.json.optString("actors") + v.json.optString("directors")).contains("林晓") ? 1 : 0;
        }
        // Type 3 gives a SearchList.
        SearchList list = (SearchList) DataManager.createVideoList(3);
        Answer a = new Answer();
        list.search("林晓", a);
        assertEquals(found, a.await(d).count);
        // The second page comes empty, so 0 is answered and the list keeps its first-page size.
        assertEquals(0, load(d, list, false));
        assertEquals(found, list.size());
        // The query is sent as percent-encoded UTF-8 bytes, here for page 2.
        assertTrue(Start.backend.requests().contains("GET /search/?q=%E6%9E%97%E6%99%93&p=2&n=20"));
        d.step("type id_edit_searchbar zzzz");
        d.step("enter id_edit_searchbar");
        screen = d.screen();
        // A query that matches nothing shows this toast.
        assertTrue(screen, screen.contains("toast: 没有找到相关视频"));
    }

    static void openDetail(Start d, String title) throws Exception {
        d.step("type id_edit_searchbar " + title);
        d.step("enter id_edit_searchbar");
        // Opens the first search result's detail screen.
        tapIn(d, "layout_search_result", "id_button_brief_show_detail");
        detailShown(d);
    }

    @Test
    public void followUnfollowFollowedListAndUpdates() throws Exception {
        Start d = started();
        BackendServer backend = Start.backend;
        // The uid is the key under which the backend records this user's followed videos.
        String uid = FavoriteManager.getInstance().getUid();
        openDetail(d, "流光之恋");
        d.step("tap id_button_detail_follow");
        // Waits until the follow label shows this text, then checks that the backend recorded
        // video 1007 for this user.
        until(d, () -> shows(d, R.id.id_text_detail_follow, "已追剧"));
        assertTrue(backend.followed(uid).contains(1007));

        // the next start lists it on the follow tab, from the backend's followed list
        d.launch();
        String screen = d.screen();
        // The relaunch requests page 1 of the followed list.
        assertTrue(screen, screen.contains("GET /followed/?p=1&n=20"));
        until(d, () -> titles(d, "id_main_pager").contains("流光之恋|"));

        // a new episode after the follow: the service fetches the update list and notifies
        Thread.sleep(5);
        backend.catalogue().addEpisode(1007, null, "qq", "4", "第4集", "http://v.qq.com/cover/l/tv1007.html?vid=t1007q4");
        // Command 104 makes the service request the update list; the test then waits for a
        // notification whose title starts with the video's title.
        AppManager.startMainService(104);
        until(d, () -> d.notifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("流光之恋")));
        screen = d.screen();
        assertTrue(screen, screen.contains("SERVICE_CMD=104") && screen.contains("GET /updates/"));

        openDetail(d, "流光之恋");
        assertTrue(shows(d, R.id.id_text_detail_follow, "已追剧"));
        d.step("tap id_button_detail_follow");
        // Tapping again unfollows it, which must clear the backend's record and the local followed
        // list.
        until(d, () -> shows(d, R.id.id_text_detail_follow, "追剧"));
        assertFalse(backend.followed(uid).contains(1007));
        assertFalse(FavoriteManager.getInstance().getFollowedList().contains(AppManager.getInstance().getCurrentVideo()));
    }

    @Test
    public void videoInfoAndEpisodesOfChosenYearAndSite() throws Exception {
        Start d = started();
        openDetail(d, "星光选秀场");
        String screen = d.screen();
        // Opening the show requests its info and then the 2014 episodes on letv.
        assertTrue(screen, screen.contains("GET /info/show/1015/") && screen.contains("GET /show_episodes/1015/2014/letv/"));
        assertTrue(shows(d, R.id.id_text_detail_title, "星光选秀场"));
        d.step("tap id_button_detail_year");
        // Each choice requests episodes for the chosen year and the current site, so choosing 2013
        // then the site asks for 2013/letv and then 2013/youku.
        choose(d, "2013");
        until(d, () -> shows(d, R.id.id_button_detail_year, "2013"));
        d.step("tap id_button_detail_site");
        choose(d, "优酷");
        until(d, () -> shows(d, R.id.id_button_detail_site, "优酷"));
        screen = d.screen();
        assertTrue(screen, screen.contains("GET /show_episodes/1015/2013/letv/") && screen.contains("GET /show_episodes/1015/2013/youku/"));
        Video video = AppManager.getInstance().getCurrentVideo();
        List<Episode> episodes = video.getEpisodeList("2013", "youku");
        // The loaded 2013/youku episodes match the catalogue's count for that year and site.
        assertEquals(Start.backend.catalogue().video(1015).years.get("2013").get("youku").size(), episodes.size());
        assertEquals("youku", episodes.get(0).mSite);
    }

    @Test
    public void queuedDownloadIsSavedAndRestoredAfterRestart() throws Exception {
        Start d = started();
        // the stand-in's site fails this episode's clips, so its download stays unfinished
        openDetail(d, "Night Harbor");
        d.step("tap id_button_detail_download");
        d.step("tap id_button_detail_download");
        // Chooses episode 3 for download.
        d.step("tap 3");
        d.step("tap id_button_detail_start_download");
        String screen = d.screen();
        // Starting the download sends service command 107 for video 1001.
        assertTrue(screen, screen.contains("SERVICE_CMD=107") && screen.contains("VIDEO_ID=1001"));
        DownloadCenter dc = DownloadCenter.getInstance();
        assertNotNull(DownloadCenter.findVideoById(1001));
        // Both in-memory lists are emptied, so only the relaunch's restore can bring the video
        // back.
        dc.getDownloadingList().clear();
        dc.getCompletedList().clear();
        d.launch();
        screen = d.screen();
        // Command 110 is sent on launch here because an unfinished download was saved.
        assertTrue(screen, screen.contains("SERVICE_CMD=110"));
        Video restored = DownloadCenter.findVideoById(1001);
        assertTrue(dc.getDownloadingList().contains(restored));
        boolean marked = false;
        for (Object e : restored.getEpisodeList("sites", "qq")) {
            marked |= ((Episode) e).mEpisode.equals("3") && ((Episode) e).isSelected();
        }
        assertTrue("the episode chosen for download keeps its mark", marked);
    }
}
