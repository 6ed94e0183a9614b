package com.tormevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevex.Start;
import com.tormevex.splash.ActivitySplashBaidu;
import com.tormevex.ui.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch path, from the launcher as the device starts the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {
    /**
     * Both strings must appear, with the first occurrence of `first` before that of `then`. A
     * missing `then` gives -1 and fails too.
     */
    private static void assertBefore(String screen, String first, String then) {
        assertTrue(screen, screen.contains(first) && screen.indexOf(first) < screen.indexOf(then));
    }

    @Test
    public void firstFiveLaunchesShowWelcomeThenMainAndApplyTheRemoteConfig() throws Exception {
        Start d = new Start();
        // Before any launch, the built-in site list leaves out "sohu". The last assertion shows
        // the remote config changed that.
        assertTrue("sohu is not in the built-in site list", AppConfig.isExcludedSite("sohu"));
        // Each of these five launches goes through the welcome screen. The other test sets
        // "splash-shown-time" to 5 to get past it.
        for (int launch = 1; launch <= 5; launch++) {
            d.launch();
            String screen = d.screen();
            assertBefore(screen, "activity started: ActivitySplashBaidu", "activity started: ActivityWelcome");
            assertBefore(screen, "activity started: ActivityWelcome", "activity started: ActivityMain");
            assertTrue(screen, screen.contains("SERVICE_CMD=100") && screen.contains("backend got: GET /config/"));
            // the service runs before the welcome screen: the lists are parsed with the remote config's sites
            assertBefore(screen, "backend got: GET /config/", "backend got: GET /followed/");
            // the service is told of the connected Wi-Fi when it registers, and checks the followed videos
            assertTrue(screen, launch > 1 || screen.contains("backend got: GET /updates/"));
            assertFalse("no unfinished downloads: " + screen, screen.contains("SERVICE_CMD=110"));
            assertEquals(ActivityMain.class, d.top().getClass());
            for (String tab : new String[] {"id_tab_follow", "id_tab_find", "id_tab_download", "id_main_pager"}) {
                d.find(tab);
            }
        }
        // the stand-in's config lists every site of its catalogue, and the service applied it
        assertFalse(AppConfig.isExcludedSite("sohu"));
    }

    @Test
    public void laterLaunchesShowTheSplashAdThenMain() throws Exception {
        Start d = new Start();
        AppConfig.getPreferences().edit().putInt("splash-shown-time", 5).commit(); // as after five launches
        d.launch();
        String screen = d.screen();
        assertEquals(ActivitySplashBaidu.class, d.top().getClass());
        d.find("adsRl");
        assertTrue(screen, screen.contains("SERVICE_CMD=100"));
        // The splash screen moves on to the main screen only after this wait.
        d.step("wait 2000");
        screen = d.screen();
        assertEquals(ActivityMain.class, d.top().getClass());
        assertTrue(screen, screen.contains("activity started: ActivityMain") && !screen.contains("ActivityWelcome"));
        d.find("id_tab_find");
    }
}
