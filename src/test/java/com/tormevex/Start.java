/*
 * Drives the app under Robolectric as a phone and its system would. The test run() reads a steps
 * file, launches the launcher activity, and for each line calls step(), then print(). step() acts
 * on the views that find() locates in the shown windows, then calls settle(). settle() and
 * waitFor() call pump() repeatedly; host() turns the starts and stops that the app queued into
 * activity and service controllers, replays sticky broadcasts, fires due alarms and creates
 * surfaces. All of these share the activity stack (its last entry is on top), the service map, the
 * sticky intents and the event log, which screen() prints and then clears.
 */
package com.tormevex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import standin.BackendServer;
import standin.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. This class plays the host's and the device's part:
 * it runs the stand-in servers on this machine, launches the manifest's launcher activity, follows the
 * activities and services the app starts, fires due alarms, lists notifications, and takes the user's
 * steps from a file (one a line), printing each screen and saving it as a PNG under target/screens/.
 *
 * Steps: tap X | longpress X | swipe X | pull X | type ID TEXT | enter ID | back | menu X | notification N | wait MS | wifi on|off | launch
 * | publish VIDEO_ID SITE EPISODE TITLE URL (a new episode on the backend stand-in)
 * (X is a view's id name or its text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Static, so the servers start once per JVM and every Start instance shares them; servers()
     * starts them only while backend is still null.
     */
    public static BackendServer backend;
    public static SiteServer sites;

    /**
     * The activity stack, oldest first: startActivity pushes, and host() and pump() pop finishing
     * or exited activities; top() reads the last entry.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same class reuses its controller and
     * only delivers another startCommand.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The SurfaceHolder callbacks that have already been told surfaceCreated; weak keys let a
     * callback drop out once nothing else holds it.
     */
    private final Map<Object, Boolean> surfaces = new WeakHashMap<>();
    /** The device time that had passed when each alarm was set. */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSet = new WeakHashMap<>();
    /** The last intent of each sticky broadcast, and the receivers that have been told them. */
    private final Map<String, Intent> sticky = new LinkedHashMap<>();
    /**
     * Receivers already given the sticky intents, so tellSticky replays them to each receiver only
     * once.
     */
    private final Map<BroadcastReceiver, Boolean> told = new WeakHashMap<>();
    /**
     * Events (started components, external intents, alarms, exits) collected between screens;
     * screen() appends this text and then empties it.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * Incremented before each startCommand, so the first start id is 1 and every later start gets
     * a new one.
     */
    private int startId;
    /**
     * Index of the next PNG; with the %02d format the files are named 00.png, 01.png and so on.
     */
    private int shot;
    /**
     * The device milliseconds that waitFor has pumped beyond real time; fireDueAlarms adds this to
     * the real clock for RTC alarms.
     */
    private long advanced;
    /**
     * How many toasts have already been printed, so screen() reports a toast only when the count
     * grows.
     */
    private int toasts;
    /**
     * How many backend requests screen() has already printed.
     */
    private int seen;

    public static void main(String[] args) throws Exception {
        // The steps path reaches the test through a system property, because JUnitCore builds the
        // Start instance itself; the default is steps.txt.
        System.setProperty("tormevex.steps", args.length > 0 ? args[0] : "steps.txt");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Removes ExitTrap before halting; ExitTrap's checkPermission allows this call. halt ends
        // the JVM without running shutdown hooks, with status 0 on success and 1 otherwise.
        System.setSecurityManager(null);
        Runtime.getRuntime().halt(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's System.exit ends its process, not the host: the host sees it and clears the app's components. */
    static final class ProcessExit extends SecurityException {
        ProcessExit(int status) {
            super("the app's process exited with " + status);
        }
    }

    /**
     * Allows every permission. An exit is turned into ProcessExit only when a frame on the stack
     * belongs to a class in com.tormevex whose name does not start with Start's name, which also
     * leaves Start's nested classes out. Exits from JUnit, Robolectric or this host therefore go
     * ahead.
     */
    static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                String name = frame.getClassName();
                if (name.startsWith("com.tormevex.") && !name.startsWith(Start.class.getName())) {
                    throw new ProcessExit(status);
                }
            }
        }
    }

    /** Starts the stand-in servers once and points the app at them. */
    public static void servers() throws Exception {
        // Port 0 lets the system choose a free port. The properties below are set again on every
        // call, so each new instance points the app at the same servers.
        if (backend == null) {
            backend = BackendServer.start(0);
            sites = SiteServer.start(0);
        }
        // The app reads tormevex.server for the backend's address. The http and https proxy
        // properties send the app's connections that honour them to the site server.
        System.setProperty("tormevex.server", "http://127.0.0.1:" + backend.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sites.port()));
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("tormevex.steps");
        // Without the property, for example under an ordinary test run, the test does nothing.
        if (steps == null) {
            return;
        }
        launch();
        print("launch");
        // Blank lines and lines starting with # are skipped; every other line is trimmed, run as a
        // step, and followed by a screen headed with that line.
        for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            print(line);
        }
    }

    public Start() throws Exception {
        servers();
        // Installed only once, because every new instance runs this constructor while the earlier
        // trap is still in place.
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        // Every media source reports a duration of 30000 ms and a 100 ms preparation delay, so
        // players in the app can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        // The app starts with Wi-Fi connected, and the Wi-Fi and connectivity broadcasts are
        // recorded as sticky for receivers registered later.
        wifi(true);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity as Android would. */
    public void launch() {
        // Uses the package manager's launch intent for the app's own package, then gives 1500 ms
        // of real time so startup requests to the servers can be answered.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        startActivity(intent);
        settle(1500);
    }

    public Activity top() {
        // Returns null once the stack is empty, for example after the app's process has exited.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    // ---- the host: activities, services, alarms -------------------------------------------

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. If it resolves outside the
        // app's package, or not at all, it is only logged as external and nothing is started.
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
                log.append("external intent: ").append(intent).append('\n');
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(app().getPackageName())) {
            log.append("external intent: ").append(intent).append('\n');
            return;
        }
        // With CLEAR_TOP or SINGLE_TOP, the stack is searched from the top for an activity of the
        // target class. Everything above it is paused, stopped and destroyed, and it gets the
        // intent through newIntent. Example: with stack A, B, C and a CLEAR_TOP intent for A, C
        // and B are destroyed and A resumes.
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass().getName().equals(component.getClassName())) {
                    while (activities.size() > i + 1) {
                        activities.remove(activities.size() - 1).pause().stop().destroy();
                    }
                    activities.get(i).newIntent(intent).resume().windowFocusChanged(true);
                    return;
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // Follows Android's order: the current top is paused and loses focus first, then the
            // new activity is created and resumed, and only then is the old one stopped. An
            // activity that is already finishing is left for host() to destroy.
            Activity current = top();
            if (current != null && !current.isFinishing()) {
                activities.get(activities.size() - 1).windowFocusChanged(false).pause();
            }
            log.append("activity started: ").append(cls.getSimpleName()).append(' ').append(intent.getExtras()).append('\n');
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent.setComponent(component));
            activities.add(controller);
            controller.setup().windowFocusChanged(true);
            if (current != null && !current.isFinishing()) {
                // The loop finds the controller of the previous top, since the stack has grown by
                // one.
                for (ActivityController<? extends Activity> c : activities) {
                    if (c.get() == current) {
                        c.stop();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            // The intent must name its component, as the queued intents from startService do here;
            // a class that cannot be loaded fails the run.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(cls, intent).create();
                services.put(name, controller);
            }
            log.append("service ").append(intent.getComponent().getShortClassName()).append(" started with ")
                    .append(intent.getExtras()).append('\n');
            // The intent is delivered with flags 0 and the next start id, whether the controller
            // is new or reused.
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** One round of the host's work: the main looper, started and finished components, due alarms, surfaces. */
    public void pump() {
        // Zero milliseconds: the looper's clock does not move forward, and only work that is
        // already due runs.
        pump(0);
    }

    private void pump(long ms) {
        try {
            if (ms > 0) {
                // idleFor moves the main looper's clock forward by ms and runs the tasks that fall
                // due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            }
            host();
        } catch (RuntimeException e) {
            // A ProcessExit can arrive wrapped, for example in an exception from a looper task, so
            // the whole cause chain is checked. On exit, activities are destroyed from the top
            // down, then all services, and the exception is swallowed; any other exception is
            // rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ProcessExit) {
                    log.append(t.getMessage()).append('\n');
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        activities.remove(i).pause().stop().destroy();
                    }
                    for (String name : new ArrayList<>(services.keySet())) {
                        services.remove(name).destroy();
                    }
                    return;
                }
            }
            throw e;
        }
    }

    private void host() {
        // Each started service is run, with the main looper idled after it, before the next
        // activity is started. Because onCreate or onStartCommand may start more components, the
        // loop repeats until both queues are empty.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // as on a device, a service that a component starts runs before the activities that it starts after it
        while (true) {
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                startService(intent);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if ((intent = shadowOf(app()).getNextStartedActivity()) == null) {
                break;
            }
            startActivity(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Called after new components are created, so receivers they registered in onCreate get
        // the current sticky intents.
        tellSticky();
        // Services stopped with stopService are destroyed here; those that called stopSelf are
        // found in the next loop, which iterates over a copy of the keys because it removes
        // entries.
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService shadow = shadowOf(services.get(name).get());
            if (shadow.isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        // Finishing activities are removed from the top down. The new top is restarted and resumed
        // only if the top one finished. Example: with stack A, B and B finishing, B is destroyed
        // and A comes back to the front; if only a middle activity finished, the top is not
        // touched.
        boolean topFinished = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                topFinished |= i == activities.size() - 1;
                activities.remove(i);
                controller.pause().stop().destroy();
            }
        }
        if (topFinished && !activities.isEmpty()) {
            activities.get(activities.size() - 1).restart().start().resume().visible().windowFocusChanged(true);
        }
        fireDueAlarms();
        createSurfaces();
        // the display's frame: as a draw pass would, each view advances its scroll (a pager's or a list's animation)
        for (View root : roots()) {
            for (View v : all(root)) {
                v.computeScroll();
            }
        }
        // A last idle runs the work that alarms, surface callbacks and scrolling posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps for realMs of real time, device time passing with it, so that background threads and the stand-ins can answer. */
    public void settle(long realMs) {
        // Each round sleeps 20 ms of real time and then pumps 20 ms of device time, so background
        // threads and the servers can answer while the device clock moves forward with them. The
        // do-while runs at least one round, even for 0 ms; settle(800) runs at most about 40
        // rounds.
        long end = System.currentTimeMillis() + realMs;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pump(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets ms of device time pass (in steps of 100 ms), with real time for background work between them. */
    public void waitFor(long ms) {
        // Rounds up to whole 100 ms steps: wait 150 runs two steps, and advanced grows by 200.
        // Each settle(10) also pumps device time that advanced does not count. A final 300 ms
        // settle lets the answers land; wait 0 runs only that.
        for (long done = 0; done < ms; done += 100) {
            pump(100);
            advanced += 100;
            settle(10);
        }
        settle(300);
    }

    /** The app sets RTC alarms from real time: each is due once the real and device time since it was set reach it. */
    private void fireDueAlarms() {
        // RTC alarms: now = real clock + advanced − the value advanced had when the alarm was
        // first seen. Example: an alarm first seen with advanced at 500 ms, and now 1500 ms, is
        // judged 1000 ms later than the real clock. Other alarm types compare with
        // SystemClock.elapsedRealtime.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = rtc ? System.currentTimeMillis() + advanced - alarmsSet.computeIfAbsent(alarm, a -> advanced)
                    : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                log.append("alarm fired: ").append(alarm.operation).append('\n');
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The compositor's part: a SurfaceView on screen gets its surface. */
    private void createSurfaces() {
        // Each callback of a shown SurfaceView gets surfaceCreated and then surfaceChanged, once
        // only, as recorded in surfaces. A view that has not been laid out still reports a size of
        // at least 1x1. The callbacks are copied, since a callback may register or remove others.
        for (View root : roots()) {
            for (View v : all(root)) {
                if (v instanceof SurfaceView && v.isShown()) {
                    SurfaceView surfaceView = (SurfaceView) v;
                    Set<SurfaceHolder.Callback> callbacks = shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
                        if (surfaces.put(callback, Boolean.TRUE) == null) {
                            SurfaceHolder holder = surfaceView.getHolder();
                            callback.surfaceCreated(holder);
                            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
                        }
                    }
                }
            }
        }
    }

    // ---- the device: windows, views, the user's steps ---------------------------------------

    @SuppressWarnings("unchecked")
    public List<View> roots() {
        // Reads WindowManagerGlobal's private mViews, the root views of the added windows in the
        // order they were added, so the last entry is the topmost window. An activity's decor view
        // is matched to its activity directly. Other windows are traced through ContextWrappers to
        // an activity, for example a dialog built on an activity's context.
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) field.get(WindowManagerGlobal.getInstance()));
            List<View> shown = new ArrayList<>();
            for (View view : views) {
                Context context = view.getContext();
                for (ActivityController<? extends Activity> controller : activities) {
                    if (controller.get().getWindow().peekDecorView() == view) {
                        context = controller.get();
                    }
                }
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // a window of an activity that is not on top is hidden, as Android hides a stopped activity's window
                if (view.isShown() && (!(context instanceof Activity) || context == top())) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first, parent before children, in child order; find and screen rely on this order.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int c = 0; c < group.getChildCount(); c++) {
                out.addAll(all(group.getChildAt(c)));
            }
        }
        return out;
    }

    private String idName(View v) {
        // Null for a view without an id or with an id that is not a resource, such as one
        // generated in code.
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The shown view with this id name or text, topmost window first. */
    public View find(String key) {
        // Windows are searched from the topmost down. In each window an id-name match wins over a
        // text match, but a text match in a higher window wins over an id in a lower one.
        // EditTexts are left out of text matching, so typed content is never taken as a label.
        // With no match, the error carries the whole screen.
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (View v : all(roots.get(r))) {
                if (visible(v) && key.equals(idName(v))) {
                    return v;
                }
            }
            for (View v : all(roots.get(r))) {
                if (visible(v) && v instanceof TextView && !(v instanceof EditText)
                        && key.equals(((TextView) v).getText().toString().trim())) {
                    return v;
                }
            }
        }
        throw new AssertionError("no view '" + key + "' on screen:\n" + screen());
    }

    /** Robolectric lays a WebView out at 0x0: a shown one counts as visible, as it fills its place on a device. */
    private static boolean visible(View v) {
        // Only a view that is shown and has part of its area on screen counts, so views inside a
        // collapsed or scrolled-away parent are never matched or printed.
        return v.isShown() && (v.getGlobalVisibleRect(new Rect()) || v instanceof WebView);
    }

    /**
     * Walks up the parents to the nearest AdapterView and puts into row[0] its direct child that
     * holds v, that is the row view. Returns null when v is not inside an AdapterView.
     */
    private static AdapterView<?> rowOf(View v, View[] row) {
        View child = v;
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) {
                row[0] = child;
                return (AdapterView<?>) p;
            }
            child = (View) p;
        }
        return null;
    }

    /**
     * Inside a list, the search climbs from the view toward its row for a click listener. If none
     * is found up to the row, the list gets an item click at the row's position. Otherwise the
     * found view climbs to its nearest clickable ancestor below any AdapterView, then gets
     * performClick if it has a listener, else a real touch for views that handle touches
     * themselves.
     */
    public void tap(String key) {
        View v = find(key);
        View[] row = new View[1];
        AdapterView<?> list = rowOf(v, row);
        View target = v;
        while (list != null && !target.hasOnClickListeners() && target != row[0]) {
            target = (View) target.getParent();
        }
        if (list != null && !target.hasOnClickListeners()) {
            int position = list.getPositionForView(row[0]);
            list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        } else {
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
            } else {
                touch(v);
            }
        }
    }

    /** A finger's tap on the middle of the view, through its window as the touch screen delivers it. */
    private void touch(View v) {
        // A down event and an up event 50 ms later at the view's centre, sent to the window's
        // root, so hit-testing and touch listeners decide who gets the tap.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's swipe up over a list or scroll view: its content moves up by most of its height. */
    public void swipe(String key) {
        // Moves by three quarters of the height: an 800 px list scrolls by 600 px. Lists use
        // scrollListBy, which moves their rows, while other views have their scroll offset moved.
        View v = find(key);
        if (v instanceof AbsListView) {
            ((AbsListView) v).scrollListBy(v.getHeight() * 3 / 4);
        } else {
            v.scrollBy(0, v.getHeight() * 3 / 4);
        }
    }

    /** A finger's drag down from the top of a list, as to pull it to refresh. */
    public void pull(String key) {
        // Starts 10 px below the view's top and makes ten moves, each one fifteenth of the height
        // further down, with 20 ms of settling between them so the app's handlers can follow.
        // Example: for a 900 px list each move adds 60 px and the finger lifts 600 px below the
        // start, 40 ms after the last move.
        View v = find(key);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + 10;
        long time = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * v.getHeight() / 15f, 0));
            settle(20);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x, y + v.getHeight() * 10 / 15f, 0));
    }

    public void longPress(String key) {
        View v = find(key);
        View[] row = new View[1];
        AdapterView<?> list = rowOf(v, row);
        // In a list, the item long-click listener is called directly with the row's position.
        // Otherwise the found view itself is long-clicked, without climbing to a parent.
        if (list != null && list.getOnItemLongClickListener() != null) {
            int position = list.getPositionForView(row[0]);
            list.getOnItemLongClickListener().onItemLongClick(list, row[0], position, list.getItemIdAtPosition(position));
        } else {
            v.performLongClick();
        }
    }

    public void back() {
        // The key events go to the topmost shown window, so a dialog's back closes the dialog
        // before the activity. With no shown window, get fails.
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Chooses an item (title or id name) of the shown popup menu, else of the top activity's options menu. */
    public void menu(String key) {
        // A showing popup menu takes precedence. It is dismissed before its listener runs, as a
        // selection dismisses it on a device.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = item(popup.getMenu(), key);
            popup.dismiss();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            return;
        }
        // A fresh menu is built through onCreateOptionsMenu and onPrepareOptionsMenu, so the item
        // reflects the activity's current state.
        RoboMenu options = new RoboMenu(top());
        top().onCreateOptionsMenu(options);
        top().onPrepareOptionsMenu(options);
        top().onOptionsItemSelected(item(options, key));
    }

    private MenuItem item(Menu menu, String key) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A key matches an item's title or its id's resource entry name; the first match in
            // menu order wins.
            String title = String.valueOf(item.getTitle());
            String name = "";
            try {
                name = app().getResources().getResourceEntryName(item.getItemId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // an item id given in code, not a resource
            }
            if (key.equals(title) || key.equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    public List<Notification> notifications() {
        // The step "notification N" counts 1-based into this list, and screen() numbers them in
        // the same order.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // When off, the active network is null. Both the per-type info and the active info are
        // set, so either query the app makes sees the change.
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // Replays the old sticky state to receivers registered since the last round, marking them
        // as told. The broadcasts below then reach them live, once, rather than again through a
        // later replay.
        tellSticky();
        sendSticky(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        sendSticky(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        sendSticky(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    private void sendSticky(Intent intent) {
        // One intent per action: a later broadcast replaces the earlier one for late receivers.
        sticky.put(intent.getAction(), intent);
        app().sendBroadcast(intent);
    }

    /** As a device does, a receiver is told the sticky broadcasts on the main thread after the call that registered it. */
    private void tellSticky() {
        // Each receiver is told once, weak-keyed in told. It gets every sticky intent whose action
        // its filter matches, in the order the actions were first recorded, since a LinkedHashMap
        // keeps the first insertion order when a value is replaced.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (told.put(wrapper.broadcastReceiver, Boolean.TRUE) == null) {
                for (Intent intent : sticky.values()) {
                    if (wrapper.intentFilter.matchAction(intent.getAction())) {
                        wrapper.broadcastReceiver.onReceive(wrapper.context, intent);
                    }
                }
            }
        }
    }

    /** Takes one step of the user's (see the class comment), then lets the app settle. */
    public void step(String line) throws Exception {
        // The limit of three keeps spaces in typed text: "type search cats and dogs" gives id
        // search and text "cats and dogs". rest is everything after the first space, which the
        // other steps use as a whole key.
        String[] words = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "tap":
                tap(rest);
                break;
            case "longpress":
                longPress(rest);
                break;
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "enter":
                ((TextView) find(rest)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "back":
                back();
                break;
            case "swipe":
                swipe(rest);
                break;
            case "pull":
                pull(rest);
                break;
            case "menu":
                menu(rest);
                break;
            case "notification":
                // Sends the notification's content intent; the activity or service it starts is
                // picked up by host() during the settle below.
                notifications().get(Integer.parseInt(rest) - 1).contentIntent.send();
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "launch":
                launch();
                break;
            case "wifi":
                wifi("on".equals(rest));
                break;
            case "publish":
                // Split into at most five fields, so only the last one can hold spaces. The first
                // must be a number; the others pass as strings, with null as the second argument.
                String[] episode = rest.split("\\s+", 5);
                backend.catalogue().addEpisode(Integer.parseInt(episode[0]), null, episode[1], episode[2], episode[3], episode[4]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step ends with 800 ms of real time, so its effects reach the next screen.
        settle(800);
    }

    /** The screen as text: the activity, each window's shown views with id names and texts, toasts, notifications. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(top() == null ? "none" : top().getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            out.append("window: ").append(root.getClass().getSimpleName()).append('\n');
            for (View v : all(root)) {
                // Only visible views with an id name or text are printed. WebViews show the last
                // URL they loaded, check boxes show their state, and lists show their row count.
                if (!visible(v)) {
                    continue;
                }
                String id = idName(v);
                String text = v instanceof TextView ? ((TextView) v).getText().toString().trim()
                        : v instanceof WebView ? String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()) : "";
                if (id == null && text.isEmpty()) {
                    continue;
                }
                out.append("  ").append(v.getClass().getSimpleName());
                if (id != null) {
                    out.append(" #").append(id);
                }
                if (!text.isEmpty()) {
                    out.append(" \"").append(text.replace('\n', ' ')).append('"');
                }
                if (v instanceof CompoundButton) {
                    out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
                }
                if (v instanceof AdapterView) {
                    out.append(" (").append(((AdapterView<?>) v).getCount()).append(" rows)");
                }
                out.append('\n');
            }
        }
        // Only the latest toast is printed, and only when the count has grown since the last
        // screen; several toasts in one step show as one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        int n = 0;
        for (Notification notification : notifications()) {
            out.append("notification ").append(++n).append(": ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        List<String> requests = backend.requests();
        // Backend requests since the last screen; seen moves to the end afterwards, and the min
        // keeps the sublist within bounds.
        for (String request : requests.subList(Math.min(seen, requests.size()), requests.size())) {
            out.append("backend got: ").append(request).append('\n');
        }
        seen = requests.size();
        out.append(log);
        log.setLength(0);
        return out.toString();
    }

    private void print(String step) throws Exception {
        System.out.println("== " + step);
        System.out.print(screen());
        List<View> roots = roots();
        // Only text is printed when there is no window or the bottom window has not been laid out,
        // since a zero-width bitmap cannot be created.
        if (roots.isEmpty() || roots.get(0).getWidth() == 0) {
            return;
        }
        View base = roots.get(0);
        // The canvas takes the bottom window's size; every window is drawn at its screen position
        // in list order, so the topmost window is drawn last and covers the others.
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + file);
    }
}
