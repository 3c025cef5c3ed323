/*
 * Runs MainService under Robolectric and checks the floating navigation window it adds to the
 * WindowManager. It covers the window's size, place and colour from stored settings, the
 * foreground notification, and what the buttons do on tap, long press and swipe. It also covers
 * the start, update and stop commands. Settings are written straight into the nav_bar_settings
 * preferences before a command is sent. Global actions are read from the connected
 * NavigationService shadow and started activities from the application queue, so static singletons
 * are cleared first and each test consumes the intents it expects.
 */
package com.drabenia.customnavbar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.activities.HideIconActivity;
import com.drabenia.customnavbar.activities.NavMainActivity;
import com.drabenia.customnavbar.activities.ScreenShotActivity;
import com.drabenia.customnavbar.activities.ShowIconActivity;
import com.drabenia.customnavbar.activities.SplashActivity;
import com.drabenia.customnavbar.controller.ActionController;
import com.drabenia.customnavbar.overlay.FloatingNavView;
import com.lornerex.activity.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.device.ToastHelper;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Bare intent actions the service is driven with, unlike the screen tests' class-plus-action
     * form.
     */
    private static final String START = "com.cc.foregroundservice.action.startforeground";
    private static final String UPDATE = "com.cc.foregroundservice.action.updatedata";
    private Application app;
    /**
     * Kept across helpers, so later commands reach the same service instance that start() created.
     */
    private ServiceController<MainService> ctl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // These statics outlive a single test; clearing them stops a connected accessibility
        // service, action controller or toast from an earlier test from leaking in.
        NavigationService.navigationService = null;
        ReflectionHelpers.setStaticField(ActionController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "toast", null);
    }

    /**
     * Written as ints straight into the preference file the service reads, and committed so the
     * next command sees them.
     */
    private void put(String key, int value) {
        app.getSharedPreferences("nav_bar_settings", 0).edit().putInt(key, value).commit();
    }

    private static void idle(long ms) {
        // Moves the paused main looper clock forward, running every delayed task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainService start() {
        // Only create() runs here; the start command goes through send(), so it is idled like
        // every later command.
        ctl = Robolectric.buildService(MainService.class, new Intent(app, MainService.class).setAction(START)).create();
        send(ctl.getIntent());
        return ctl.get();
    }

    private void send(Intent intent) {
        // Flags 0 and start id 1 are reused for every command, and the one-second idle lets
        // delayed work finish before checks.
        ctl.withIntent(intent).startCommand(0, 1);
        idle(1000);
    }

    private List<View> windows() {
        // Duplicates are dropped and only FloatingNavView roots that are still attached count, so
        // a removed bar no longer appears.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews()
                .stream().distinct().filter(v -> v instanceof FloatingNavView && v.isAttachedToWindow()).collect(Collectors.toList());
    }

    private View view(int id) {
        return windows().get(0).findViewById(id);
    }

    private boolean open() {
        // The bar counts as open when its button strip is shown and the collapsed icon is hidden.
        return view(R.id.nav_bar_container).getVisibility() == View.VISIBLE
                && view(R.id.floatingview_icon).getVisibility() == View.GONE;
    }

    /**
     * Builds one gesture at (10,10): down, a hold of holdMs on the looper clock, a move halfway,
     * then an up at the full offset. A zero offset with a 50 ms hold is a tap, a 1000 ms hold a
     * long press, and a 200 px offset a swipe.
     */
    private static void touch(View v, int dx, int dy, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(holdMs);
        long t2 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t2 + 10, MotionEvent.ACTION_MOVE, 10 + dx / 2f, 10 + dy / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t2 + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        // The trailing second lets any delayed reaction to the gesture run before assertions.
        idle(1000);
    }

    private void tap(int id) {
        touch(view(id), 0, 0, 50);
    }

    private void press(int id) {
        touch(view(id), 0, 0, 1000);
    }

    private List<Integer> actions() {
        // Reads the global actions recorded on the static service instance, which is only set once
        // runAccessibility() has run.
        return shadowOf(NavigationService.navigationService).getGlobalActionsPerformed();
    }

    private void runAccessibility() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled list holds another service before this app's one, separated by a colon, so
        // the check has to find this app's entry inside a list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.X:" + app.getPackageName() + "/" + NavigationService.class.getName());
        // Creating and connecting the service fills the static navigationService that actions are
        // sent through.
        Robolectric.buildService(NavigationService.class).create().get().onServiceConnected();
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Implicit intents such as a settings screen have no component, so their action is
        // returned instead.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void startShowsStoredBarAndNotification() {
        // Position 0, width 80, height 50, margin 10, red and opacity 50 are stored before the
        // start.
        for (String[] kv : new String[][]{{"bar_position", "0"}, {"floatingview_width", "80"}, {"floatingview_height", "50"},
                {"floatingview_margin", "10"}, {"color", String.valueOf(Color.RED)}, {"floatingview_opacity", "50"}}) {
            put(kv[0], Integer.parseInt(kv[1]));
        }
        MainService service = start();

        // The foreground notification uses id 105; its RemoteViews are inflated so its three
        // buttons can be clicked like ordinary views.
        assertEquals(105, shadowOf(service).getLastForegroundNotificationId());
        View notification = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.notification_layout_main_container, R.id.notification_layout_show_icon_container,
                R.id.notification_layout_boost_container};
        Class<?>[] opens = {NavMainActivity.class, ShowIconActivity.class, HideIconActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            notification.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), nextActivity());
        }

        assertEquals(1, windows().size());
        int screenW = app.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // Width is 80 percent of the screen, e.g. 1080 px gives 864, and x centres it: (1080 -
        // 864) / 2 = 108; y takes the margin of 10.
        assertEquals(screenW * 80 / 100, lp.width);
        assertEquals((screenW - lp.width) / 2, lp.x);
        assertEquals(10, lp.y);
        LinearLayout bar = (LinearLayout) view(R.id.nav_bar_container);
        // Height 50 makes the strip half of chathead_size_h, and position 0 lays the buttons out
        // horizontally.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.chathead_size_h) / 2, bar.getLayoutParams().height);
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
        // Opacity 50 scales alpha to 255 * 50 / 100 = 127 after integer truncation, over pure red.
        assertEquals(Color.argb(127, 255, 0, 0), ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
        assertTrue(open());
    }

    @Test
    public void defaultsThenUpdateReloadsActionsOnlyAndStopEnds() {
        MainService service = start();
        int screenH = app.getResources().getDisplayMetrics().heightPixels;
        View window = windows().get(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        // With nothing stored, the window is half the screen height and sits 5 px from the right
        // edge, with vertical buttons over black at alpha 204.
        assertEquals(screenH / 2, lp.height);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - window.getWidth() - 5, lp.x);
        LinearLayout bar = (LinearLayout) view(R.id.nav_bar_container);
        assertEquals(LinearLayout.VERTICAL, bar.getOrientation());
        assertEquals(Color.argb(204, 0, 0, 0), ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
        assertTrue(open());

        // With nothing stored, a long press on the first button starts nothing.
        press(R.id.nav_iv_1_container);
        assertNull(nextActivity());
        put("action_up", 1010);
        put("floatingview_width", 100);
        // After an update with a new action_up and width, the window keeps its height while the
        // first button's long press now opens accessibility settings, so an update reloads actions
        // but not geometry.
        send(new Intent(app, MainService.class).setAction(UPDATE));
        assertEquals(screenH / 2, lp.height);
        press(R.id.nav_iv_1_container);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());

        // Stop ends the foreground state and stops the service, and destroying it removes the
        // window.
        send(new Intent(app, MainService.class).setAction("com.cc.foregroundservice.action.stopforeground"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        ctl.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void startStopsItselfWithoutPermissionOrWhenDisabled() {
        // Without overlay permission, start opens SplashActivity and the service stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        MainService service = start();
        assertEquals(SplashActivity.class.getName(), nextActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(true);
        // With is_enable false, start stops the service and adds no window.
        app.getSharedPreferences("nav_bar_settings", 0).edit().putBoolean("is_enable", false).commit();
        assertTrue(shadowOf(start()).isStoppedBySelf());
        assertTrue(windows().isEmpty());

        // Created while disabled and kept by an update, then started once the bar is enabled.
        ctl = Robolectric.buildService(MainService.class).create();
        send(new Intent(app, MainService.class).setAction(UPDATE));
        app.getSharedPreferences("nav_bar_settings", 0).edit().putBoolean("is_enable", true).commit();
        send(new Intent(app, MainService.class).setAction(START));
        assertEquals(1, windows().size());
    }

    @Test
    public void tapsRunGlobalActionsOnlyThroughRunningAccessibility() {
        start();
        // Without a connected accessibility service, a tap opens accessibility settings and shows
        // a hint toast.
        tap(R.id.nav_iv_1_container);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on accessibility"));
        // Enabling the service in secure settings is not enough on its own; taps still open
        // settings until the service instance is connected.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + NavigationService.class.getName());
        tap(R.id.nav_iv_2_container);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());

        runAccessibility();
        int[] ids = {R.id.nav_iv_1_container, R.id.nav_iv_2_container, R.id.nav_iv_3_container};
        for (int id : ids) {
            tap(id);
        }
        // SWAP_BUTTON reverses the mapping, so after START reloads settings the same three taps
        // record their actions in reverse and the first button shows the recent icon.
        app.getSharedPreferences("nav_bar_settings", 0).edit().putBoolean("SWAP_BUTTON", true).commit();
        send(new Intent(app, MainService.class).setAction(START));
        for (int id : ids) {
            tap(id);
        }
        assertEquals(Arrays.asList(1, 2, 3, 3, 2, 1), actions());
        assertEquals(R.drawable.ic_recent1_60dp,
                shadowOf(((ImageView) view(R.id.nav_iv_1)).getDrawable()).getCreatedFromResId());
        assertNull(nextActivity());
    }

    @Test
    public void longPressesRunStoredCodes() {
        start();
        runAccessibility();
        // Each row stores the long-press codes for action_up, action_down and action_left, which
        // the first, second and third buttons run.
        int[][] codes = {{1003, 1010, 1018}, {1013, 1020, 1012}, {1017, 1017, 1017}};
        for (int[] c : codes) {
            put("action_up", c[0]);
            put("action_down", c[1]);
            put("action_left", c[2]);
            send(new Intent(app, MainService.class).setAction(UPDATE));
            press(R.id.nav_iv_1_container);
            press(R.id.nav_iv_2_container);
            press(R.id.nav_iv_3_container);
        }
        // Nine long presses record only six global actions, so some of these codes record none.
        assertEquals(Arrays.asList(8, 4, 5, 6, 7, 9), actions());

        String[] keys = {"back", "home", "recent"};
        for (String key : keys) {
            // Each button has a package and activity stored under its key; code 1019 starts the
            // pressed button's stored activity, and 1015 on the third button closes the bar.
            app.getSharedPreferences("nav_bar_settings", 0).edit().putString("pkg_app_" + key, "com.app." + key)
                    .putString("atc_app_" + key, "com.app." + key + ".Main").commit();
        }
        put("action_up", 1019);
        put("action_down", 1019);
        put("action_left", 1015);
        send(new Intent(app, MainService.class).setAction(UPDATE));
        press(R.id.nav_iv_2_container);
        assertEquals("com.app.home.Main", nextActivity());
        press(R.id.nav_iv_1_container);
        assertEquals("com.app.back.Main", nextActivity());
        press(R.id.nav_iv_3_container);
        assertFalse(open());
    }

    @Test
    public void screenshotBelowPieAsksStorageThenOpensScreenShot() {
        put("action_up", 1012);
        start();
        // SDK_INT is forced below Pie so the storage permission path is taken, and the finally
        // block sets it back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            press(R.id.nav_iv_1_container);
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra("permission_extra"));
            // Started services are cleared, so the check after the permission result sees only
            // what that result started.
            shadowOf(app).clearStartedServices();
            // The request activity gets a grant result for request code 1 and for the storage
            // permission.
            Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get()
                    .onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
            assertNull("the floating touch stays off", shadowOf(app).getNextStartedService());
            // Once the app holds the permission, the same press goes straight to
            // ScreenShotActivity.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            press(R.id.nav_iv_1_container);
            assertEquals(ScreenShotActivity.class.getName(), nextActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void swipesToggleBarByEdgeAndTimeOutHidesIt() {
        put("time_out", 3);
        start();
        // Swiping 200 px right over a button hides the bar and swiping left on the window brings
        // it back. With a 3 s time-out and the helper's trailing 1000 ms idle, the bar is still
        // open 2500 ms after the swipe and closed by 4000 ms.
        touch(view(R.id.nav_iv_2_container), 200, 0, 0);
        assertFalse(open());
        touch(windows().get(0), -200, 0, 0);
        assertTrue(open());
        idle(1500);
        assertTrue(open());
        idle(1500);
        assertFalse(open());

        ctl.destroy();
        put("time_out", 0);
        put("bar_position", 0);
        // In the horizontal layout the swipe runs vertically instead, and time_out 0 never hides
        // the bar, even after ten seconds.
        start();
        touch(view(R.id.nav_iv_2_container), 0, 200, 0);
        assertFalse(open());
        touch(windows().get(0), 0, -200, 0);
        assertTrue(open());
        idle(10000);
        assertTrue(open());
    }

    @Test
    public void notificationButtonsRemoveAndRestoreBar() {
        start();
        View window = windows().get(0);
        // HideIconActivity finishes at once and starts a service intent; passing that intent to
        // the service detaches the window.
        assertTrue(Robolectric.buildActivity(HideIconActivity.class).setup().get().isFinishing());
        send(shadowOf(app).getNextStartedService());
        assertTrue(windows().isEmpty());
        assertFalse(window.isAttachedToWindow());

        // ShowIconActivity reattaches the very same view rather than building a new window.
        assertTrue(Robolectric.buildActivity(ShowIconActivity.class).setup().get().isFinishing());
        send(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList(window), windows());
        assertTrue(open());

        // Without overlay permission, HideIconActivity starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(HideIconActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
