/*
 * Exercises the main screen's tabs, lists, search, menu and upgrade offer on a freshly launched
 * app, and the category screen reached from it. Most tests start from DetailTest.started(), which
 * dismisses the offer; the download tests start from ServiceSteps.started(). The upgrade tests
 * launch through offered() so the offer dialog stays open. They check the backend requests and
 * toasts recorded in d.screen(), and read the pager page and list row counts from the views.
 */
package com.tormevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import com.tormevex.Start;
import com.tormevex.app.AppConfig;
import com.tormevex.log.FileUtils;
import com.tormevex.service.ServiceSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs on the main screen and the category screen, from the running app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainScreenTest {
    /** A finger's drag down from the list's top, a frame between the moves as on the device. */
    static int page(Start d) {
        // The pager's current page index, which the tab tests compare with 0, 1 and 2.
        return ((ViewPager) d.find("id_main_pager")).getCurrentItem();
    }

    static int rows(Start d, String list) {
        // Counts the adapter's rows, header and footer included.
        return ((ListView) d.find(list)).getCount();
    }

    @Test
    public void findListRefreshesLoadsToTheEndAndCategoryPagesLoadAndRowsOpenDetail() throws Exception {
        Start d = DetailTest.started();
        d.step("tap id_tab_find");
        assertEquals(22, rows(d, "id_list_finding_rank")); // header + 20 + footer
        d.screen();
        // Pulling the list refreshes it by asking again for page 1 of 20.
        d.step("pull id_list_finding_rank");
        assertTrue(d.screen().contains("backend got: GET /top/followed/?p=1&n=20"));
        d.step("swipe id_list_finding_rank");
        d.step("swipe id_list_finding_rank");
        // After the swipes, 查看更多 asks for page 2; the rows grow from 22 to 26, so that page added
        // four and the list reports no more data.
        d.step("tap 查看更多");
        String screen = d.screen();
        assertTrue(screen, screen.contains("GET /top/followed/?p=2&n=20") && screen.contains("toast: 没有更多数据了"));
        assertEquals(26, rows(d, "id_list_finding_rank"));

        d.step("tap 分类");
        d.step("tap 动漫");
        screen = d.screen();
        assertEquals(ActivityCategory.class, d.top().getClass());
        assertTrue(screen, screen.contains("\"动漫\"") && screen.contains("GET /comic/all/?p=1"));
        assertTrue(screen, screen.contains("\"Sky Riders\""));
        // Pulling the category list asks for its page 1 again.
        d.step("pull id_list_category_brief");
        assertTrue(d.screen().contains("GET /comic/all/?p=1"));
        d.step("tap Sky Riders");
        screen = d.screen();
        assertEquals(ActivityDetail.class, d.top().getClass());
        assertTrue(screen, screen.contains("activity started: ActivityDetail") && screen.contains("1021"));
        d.step("back");
        d.step("back");
        d.step("tap 热追");
        assertTrue(d.find("id_button_brief_show_detail").hasOnClickListeners());
        d.step("tap id_button_brief_show_detail"); // the row's own detail button
        assertEquals(ActivityDetail.class, d.top().getClass());
    }

    @Test
    public void followFromFindCategoryAndSearchShowsInFollowTabAndUnfollows() throws Exception {
        Start d = DetailTest.started();
        // The guide switches the pager to page 1, where Find's list offers the 追剧 button.
        d.step("tap 去发现"); // the follow tab's empty guide
        assertEquals(1, page(d));
        d.step("tap 追剧"); // a row of Find's top list
        assertTrue(d.screen().contains("\"已追剧\""));
        d.step("tap 已追剧");
        assertFalse(d.screen().contains("\"已追剧\""));
        d.step("tap 分类");
        d.step("tap 综艺");
        d.step("tap 追剧");
        String screen = d.screen();
        assertTrue(screen, screen.contains("\"已追剧\""));
        d.step("back");
        d.step("tap id_tab_follow");
        screen = d.screen();
        // The follow tab lists the followed video instead of its empty guide.
        assertTrue(screen, screen.contains("\"已追剧\"") && !screen.contains("还没有追的剧"));
        d.step("pull id_list_following");
        screen = d.screen();
        // Pulling the follow list refetches follows from the backend, and the follow stays shown.
        assertTrue(screen, screen.contains("GET /followed/") && screen.contains("\"已追剧\""));
        d.step("tap 已追剧");
        screen = d.screen();
        // Unfollowing the only followed video brings the empty guide back.
        assertTrue(screen, !screen.contains("\"已追剧\"") && screen.contains("还没有追的剧"));
    }

    @Test
    public void searchBarFindsResultsNothingOrTheWholeList() throws Exception {
        Start d = DetailTest.started();
        d.step("type id_edit_searchbar 雪原");
        d.step("tap id_button_search");
        String screen = d.screen();
        assertTrue(screen, screen.contains("GET /search") && screen.contains("\"雪原归途\""));
        d.step("tap 追剧");
        assertTrue(d.screen().contains("\"已追剧\""));
        d.step("tap 已追剧"); // unfollowed again: the follow list stays empty for the other tests
        assertFalse(d.screen().contains("\"已追剧\""));
        d.step("tap 雪原归途");
        assertEquals(ActivityDetail.class, d.top().getClass());
        d.step("back");
        d.step("type id_edit_searchbar zzzz");
        d.step("enter id_edit_searchbar");
        screen = d.screen();
        assertTrue(screen, screen.contains("toast: 没有找到相关视频"));
        d.step("type id_edit_searchbar");
        d.step("tap id_button_search");
        screen = d.screen();
        // An empty search returns the whole list: more than five pieces means at least five result
        // titles.
        assertTrue(screen, screen.split("#id_brief_title", -1).length > 5);
        d.step("back");
        // Back leaves the results and returns to the main screen's tabs.
        assertTrue(d.screen().contains("id_tab_find"));
    }

    @Test
    public void downloadedListOpensDetailSelectsAllAndDeletes() throws Exception {
        Start d = ServiceSteps.started();
        boolean registered = false;
        // Checks every receiver Robolectric has registered for the app; |= keeps a match once
        // found.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : org.robolectric.Shadows.shadowOf(d.app()).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof DownloadCompleteReceiver
                    && w.intentFilter.hasAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }
        assertTrue("DownloadCompleteReceiver registered", registered);
        com.tormevex.data.Video v = ServiceSteps.mark(d, "动漫", "灵猫传", "1");
        d.step("tap id_button_detail_start_download");
        assertTrue(d.screen(), ServiceSteps.until(d, v, 4));
        d.step("back");
        d.step("back");
        ServiceSteps.go(d, "tap 缓存");
        d.step("tap 缓存完成");
        assertTrue(d.find("id_button_downloaded_show_detail").hasOnClickListeners());
        d.step("tap id_button_downloaded_show_detail"); // the row's own detail button
        String screen = d.screen();
        assertEquals(ActivityDetail.class, d.top().getClass());
        assertTrue(screen, screen.contains("ActivityDetail") && screen.contains("灵猫传"));
        d.step("back");
        d.step("longpress 灵猫传");
        d.step("tap id_button_download_toolbar_select_all");
        d.step("tap id_button_download_toolbar_delete");
        d.step("tap 我要删除");
        screen = d.screen();
        assertTrue(screen, !screen.contains("\"灵猫传\"") && screen.contains("缓存列表为空"));
        // Deleting all also removes the video from the download center's completed list.
        assertFalse(com.tormevex.data.DownloadCenter.getInstance().getCompletedList().contains(v));
    }

    @Test
    public void downloadTabEmptyGuideSwitchesTabs() throws Exception {
        Start d = ServiceSteps.started();
        d.step("tap id_tab_download");
        // The download tab is page 2, and its two guides lead to page 1 and page 0.
        assertEquals(2, page(d));
        d.step("tap 去发现");
        assertEquals(1, page(d));
        d.step("tap id_tab_download");
        d.step("tap 去收藏");
        assertEquals(0, page(d));
    }

    @Test
    public void menuOptionsStorageAndExit() throws Exception {
        Start d = DetailTest.started();
        d.step("tap id_button_main_menu");
        d.step("menu 选项");
        d.step("tap User-Agent");
        d.step("tap iPhone");
        // Index 1 is the entry picked by the iPhone choice, and the toast shows it.
        assertTrue(d.screen().contains("toast: " + AppConfig.USER_AGENTS[1]));
        assertEquals(AppConfig.USER_AGENTS[1], AppConfig.getUserAgent()); // what the next site request sends

        String internal = FileUtils.getExternalStoragePath();
        // A storage path that is not one of the offered choices, so picking 内置存储 visibly changes
        // it.
        AppConfig.storagePath = "/nowhere";
        d.step("tap id_button_main_menu");
        d.step("menu 更改存储位置");
        d.step("tap 知道了");
        d.step("tap 内置存储");
        String screen = d.screen();
        assertTrue(screen, screen.contains("存储位置已更改为：内置存储"));
        assertFalse(screen, screen.contains("重新扫描中")); // the rescan ended
        // The new path is the one FileUtils.getExternalStoragePath() gave before the change.
        assertEquals(internal, AppConfig.storagePath);

        d.step("tap id_button_main_menu");
        d.step("menu 退出");
        // Exiting finishes every activity, so no top one is left.
        assertEquals(null, d.top());
    }

    /** The screens until one holds this text (at most 5 s). */
    static String until(Start d, String text) {
        String screen = d.screen();
        for (int i = 0; i < 50 && !screen.contains(text); i++) {
            d.settle(100);
            // Each poll's screen is appended, so text that showed at any poll stays in the result.
            screen += d.screen();
        }
        return screen;
    }

    static Start offered() throws Exception {
        // the app's context is kept from the first start in the JVM, as in a process; this test's app is a new process
        Start d = new Start();
        // Sets the private static appContext by reflection to this start's application before
        // launching.
        java.lang.reflect.Field context = com.tormevex.app.AppManager.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, d.app());
        d.launch();
        // Returns even when the offer has not appeared, since until() gives up after its polls.
        until(d, "马上更新");
        return d;
    }

    @Test
    public void upgradeDownloadsWithProgressAndInstallsOrIsCanceled() throws Exception {
        // The first offer is accepted and its download runs to an install view intent; a relaunch
        // brings a second offer, and Back during its download sends command 103.
        Start d = offered();
        d.tap("马上更新");
        d.pump();
        String screen = until(d, "external intent:");
        assertTrue(screen, screen.contains("正在下载更新") && screen.contains("SERVICE_CMD=102") && screen.contains("GET /apk/tormevex.apk"));
        // The install intent views the downloaded file with the package-archive MIME type.
        assertTrue(screen, screen.contains("external intent: Intent { act=android.intent.action.VIEW dat=file:///... typ=application/vnd.android.package-archive"));
        d.launch();
        until(d, "马上更新");
        d.tap("马上更新");
        d.pump();
        d.step("back");
        assertTrue(until(d, "SERVICE_CMD=103").contains("SERVICE_CMD=103"));
    }

    @Test
    public void upgradePutOffByBackIsOfferedAgainAtTheNextCheck() throws Exception {
        Start d = offered();
        d.step("back");
        assertFalse(d.screen().contains("马上更新"));
        com.tormevex.app.AppManager.startMainService(101); // the service checks again
        assertTrue(until(d, "马上更新").contains("马上更新"));
    }

    @Test
    public void mandatoryUpgradeCannotBePutOff() throws Exception {
        new Start();
        // The catalogue's client config makes the offer mandatory for this launch; finally sets it
        // back to false so later tests get an offer that can be put off.
        Start.backend.catalogue().config.getJSONObject("client").put("mandatory", true);
        try {
            Start d = offered();
            d.step("back"); // the offer's dialog keeps Back, and a touch outside it
            android.view.View offer = ((ActivityMain) d.top()).upgradeDialog.getWindow().getDecorView();
            // A down and an up 50 ms apart at (-50, -50), outside the dialog's window, must not
            // close the offer.
            offer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, -50, -50, 0));
            offer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, -50, -50, 0));
            d.settle(500);
            String screen = d.screen();
            // The mandatory offer has no 下次提醒 button and stays open.
            assertTrue(screen, screen.contains("马上更新") && !screen.contains("下次提醒"));
        } finally {
            Start.backend.catalogue().config.getJSONObject("client").put("mandatory", false);
        }
    }
}
