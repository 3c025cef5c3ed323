/*
 * Robolectric tests for LorneRexService's floating icon and its popup. They start the service with
 * different intents and stored settings, touch the icon and click popup grid cells, then check the
 * window manager's views, the foreground notification title, started activities and device
 * settings. start() builds a new instance into svc, while command() sends further start commands
 * to that same instance. Steps are followed by idle() because many results, such as a tap's popup,
 * appear only after main-looper delays. next() consumes recorded activity starts so later checks
 * see only new ones.
 */
package com.lornerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.activities.ScreenShotActivity;
import com.drabenia.customnavbar.service.NavigationService;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.HideIconActivity;
import com.lornerex.activity.PhoneBoostActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.view.floating.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

import app.core.control.LockScreen;
import app.core.data.ActionTypes;
import common.app.prefs.LockDelayPrefs;

@RunWith(RobolectricTestRunner.class)
public class LorneRexServiceTest {
    /**
     * Intent action that, as the stop test shows, makes the service stop itself and leave the
     * foreground.
     */
    private static final String STOP = "com.truiton.foregroundservice.action.stopforeground";
    private final Application app = RuntimeEnvironment.getApplication();
    private LorneRexService svc;

    /**
     * Overlay drawing is allowed by default so the icon can be added.
     * NavigationService.navigationService is static, so it is cleared to keep an instance set by
     * one test out of the next.
     */
    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        NavigationService.navigationService = null;
    }

    private Intent intent() { return new Intent(app, LorneRexService.class); }

    private SharedPreferences prefs(String name) { return app.getSharedPreferences(name, Context.MODE_PRIVATE); }

    /**
     * Builds a new service through create and a first start command (startId 1), then runs work
     * already due on the main looper. The new instance replaces svc.
     */
    private void start(Intent intent) {
        svc = Robolectric.buildService(LorneRexService.class, intent).create().startCommand(0, 1).get();
        idle(0);
    }

    /**
     * Sends a further start command (startId 2) to the current instance, for example to deliver
     * the intent a screen or an alarm started, then runs due work.
     */
    private void command(Intent intent) {
        svc.onStartCommand(intent, 0, 2);
        idle(0);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; 0 runs only
     * tasks already due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Returns the first FloatingView among the views held by the window manager, or null when none
     * is attached. Tests treat null as a hidden icon.
     */
    private FloatingView icon() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingView) return (FloatingView) v;
        }
        return null;
    }

    private String title() { return shadowOf(svc).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE); }

    /**
     * Expected notification title: the app name plus " is running" while the icon shows, or " in
     * here" while it is hidden.
     */
    private String shown(boolean showing) { return app.getString(R.string.app_name) + (showing ? " is running" : " in here"); }

    /**
     * getNextStartedActivity takes one recorded start, and clearing afterwards drops any others.
     * Returns null when nothing was started.
     */
    private Intent next() {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    /**
     * x and y are screen coordinates. Offsetting by the icon's window position makes getX and getY
     * local to the view, as with a real touch. The shared down time ties the event to its gesture.
     */
    private static void touch(FloatingView v, int action, long down, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-v.mParams.x, -v.mParams.y);
        v.dispatchTouchEvent(e);
    }

    /**
     * Sends ACTION_DOWN now and returns its time, which the matching MOVE and UP events must
     * reuse.
     */
    private static long press(FloatingView v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, x, y);
        return down;
    }

    /**
     * Down and up at one point with no time in between. Its single-tap result appears only after
     * the 400 ms the tests wait, while a second tap 100 ms later counts as a double tap.
     */
    private void tap() {
        FloatingView icon = icon();
        touch(icon, MotionEvent.ACTION_UP, press(icon, 10, 220), 10, 220);
    }

    private GridView grid(int id) { return svc.popupTouch.findViewById(id); }

    /**
     * Builds a fresh cell for the position and item-clicks it, using the position as the id too.
     * It then waits 500 ms for posted work such as a page switch.
     */
    private void click(int gridId, int pos) {
        GridView g = grid(gridId);
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
        idle(500);
    }

    /** Holds a finger on the cell past the long-press timeout, then lifts it. */
    private void longClick(int gridId, int pos) {
        // Uses the laid-out child, not a new view, because a long press needs real touches on the
        // grid. Subtracting the first visible position turns the adapter position into a child
        // index; an off-screen cell gives null.
        GridView g = grid(gridId);
        View cell = g.getChildAt(pos - g.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting past the long-press timeout lets the grid's long press fire before the finger
        // lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        g.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private void openPopup() {
        tap();
        idle(400);
        assertTrue(svc.popupTouch.isShowing());
    }

    /**
     * Only the page with the given id may be visible. An id outside these five requires all five
     * to be hidden.
     */
    private void assertPage(int id) {
        for (int page : new int[]{R.id.main_popup_gv_main, R.id.main_popup_gv_setting, R.id.main_popup_gv_favor,
                R.id.main_popup_bright_control, R.id.main_popup_sound_control}) {
            assertEquals(page == id, svc.popupTouch.findViewById(page).getVisibility() == View.VISIBLE);
        }
    }

    private void assertNext(String action) { assertEquals(action, next().getAction()); }

    /**
     * Stored looks and gesture: size 10 gives 0.6 times chathead_size, alpha 30 gives 0.36, and
     * theme 2 gives the red drawable. one_click 1027 makes a single tap hide the icon, which
     * switches the title to its hidden form.
     */
    @Test
    public void startShowsIconWithStoredLooksAndGestures() {
        prefs("share_pre").edit().putInt("display_size", 10).putInt("display_alpha", 30).putInt("display_theme", 2)
                .putInt("one_click", 1027).commit();
        start(intent());
        // The foreground notification is posted with id 101.
        assertEquals(101, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals(shown(true), title());
        int size = (int) (app.getResources().getDimension(R.dimen.chathead_size) * 0.6f);
        assertEquals(size, icon().mParams.width);
        assertEquals(size, icon().mParams.height);
        assertEquals(0.36f, icon().getAlpha(), 0.001f);
        ImageView theme = icon().findViewById(R.id.floatingview_icon);
        assertEquals(R.drawable.theme_red, shadowOf(theme.getDrawable()).getCreatedFromResId());
        tap();
        idle(400);
        assertNull(icon());
        assertEquals(shown(false), title());

        // With show_icon false, the service comes up with no icon.
        start(intent().putExtra("show_icon", false));
        assertNull(icon());
        assertEquals(shown(false), title());
    }

    @Test
    public void stopActionMissingOverlayAndStickyRestart() {
        // The stop action makes the service stop itself and leave the foreground without adding an
        // icon.
        start(intent().setAction(STOP));
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(shadowOf(svc).isForegroundStopped());
        assertNull(icon());

        // With overlay drawing denied, the service stops itself and adds no icon.
        ShadowSettings.setCanDrawOverlays(false);
        start(intent());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(icon());

        ShadowSettings.setCanDrawOverlays(true);
        // Built without a start command so onStartCommand can receive a null intent, as a
        // restarted sticky service does. The icon then shows with the running title.
        svc = Robolectric.buildService(LorneRexService.class).create().get();
        svc.onStartCommand(null, 0, 1);
        idle(0);
        assertTrue(icon() != null);
        assertEquals(shown(true), title());
    }

    @Test
    public void destroySavesFavoritesOnlyAfterLoadAndTaskRemovalSchedulesRestart() {
        // With overlays denied the service stops early, and onDestroy then writes no list_favor.
        ShadowSettings.setCanDrawOverlays(false);
        start(intent());
        svc.onDestroy();
        assertFalse(prefs("share_pre").contains("list_favor"));

        ShadowSettings.setCanDrawOverlays(true);
        start(intent());
        command(intent().putExtra("show_icon", false));
        // onTaskRemoved schedules an alarm 1000 ms ahead. The equality holds because Robolectric's
        // elapsed-real-time clock moves only when the looper is idled, and nothing idles between
        // the call and the check.
        svc.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent targets LorneRexService. Delivering it as a start command
        // leaves the icon hidden.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LorneRexService.class.getName(), restart.getComponent().getClassName());
        command(restart);
        assertNull(icon());
        svc.onDestroy();
        assertNull(icon());
        // After a start that showed the icon, onDestroy saves the nine-entry favourites list.
        assertEquals("1013,1013,1013,1013,1014,1013,1013,1013,1013", prefs("share_pre").getString("list_favor", null));
    }

    @Test
    public void iconTapDoubleTapAndLongPressRunDefaultGestures() {
        start(intent());
        FloatingView icon = icon();
        // A single tap opens the popup on its main page and removes the icon. Dismissing the popup
        // puts back the same FloatingView instance, as assertSame checks.
        openPopup();
        assertNull(icon());
        assertPage(R.id.main_popup_gv_main);
        svc.popupTouch.dismiss();
        idle(0);
        assertSame(icon, icon());

        // Two taps 100 ms apart run the default double-tap action, which leaves the popup closed
        // and the icon in place.
        tap();
        idle(100);
        tap();
        idle(400);
        assertFalse(svc.popupTouch.isShowing());
        assertSame(icon, icon());

        // Holding 1000 ms before lifting counts as a long press. It hides the icon, vibrates for
        // 50 ms and opens no popup.
        long down = press(icon, 10, 220);
        idle(1000);
        touch(icon, MotionEvent.ACTION_UP, down, 10, 220);
        idle(300);
        assertNull(icon());
        assertEquals(shown(false), title());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(svc.popupTouch.isShowing());
    }

    @Test
    public void gesturePermissionRequestStillLetsPopupBringIconBack() {
        // With double tap set to 1021, a double tap starts RequestPermissionActivity and hides the
        // icon. After another start command, opening and dismissing the popup still brings the
        // icon back.
        prefs("share_pre").edit().putInt("double_click", 1021).commit();
        start(intent());
        tap();
        idle(100);
        tap();
        idle(400);
        assertEquals(RequestPermissionActivity.class.getName(), next().getComponent().getClassName());
        assertNull(icon());
        command(intent());
        openPopup();
        svc.popupTouch.dismiss();
        idle(0);
        assertTrue(icon() != null);
    }

    @Test
    public void dragMovesIconAndSnapsToNearestSide() {
        start(intent());
        FloatingView icon = icon();
        int right = app.getResources().getDisplayMetrics().widthPixels - icon.getWidth();
        int y = icon.mParams.y;
        // The icon starts at x 0. Moving the finger from (20, 230) to (250, 260) shifts it by 230
        // and 30.
        long down = press(icon, 20, 230);
        touch(icon, MotionEvent.ACTION_MOVE, down, 250, 260);
        assertEquals(230, icon.mParams.x);
        assertEquals(y + 30, icon.mParams.y);
        // On release from x 230 it snaps to the right edge, screen width minus icon width, keeping
        // its y.
        touch(icon, MotionEvent.ACTION_UP, down, 250, 260);
        idle(300);
        assertEquals(right, icon.mParams.x);
        assertEquals(y + 30, icon.mParams.y);
        assertFalse(svc.popupTouch.isShowing());

        // Dragged from the right edge to x 60 and released, it snaps back to x 0.
        down = press(icon, right + 8, 260);
        touch(icon, MotionEvent.ACTION_MOVE, down, 60, 260);
        touch(icon, MotionEvent.ACTION_UP, down, 60, 260);
        idle(300);
        assertEquals(0, icon.mParams.x);

        // Dropped within a view height of the top, it snaps up and keeps its x.
        down = press(icon, 10, icon.mParams.y + 10);
        touch(icon, MotionEvent.ACTION_MOVE, down, 110, 15);
        touch(icon, MotionEvent.ACTION_UP, down, 110, 15);
        idle(300);
        // The 100-pixel move from x 0 puts the icon at 100.
        assertEquals(100, icon.mParams.x);
        assertEquals(0, icon.mParams.y);
    }

    @Test
    public void popupNeedsWriteSettingsAndSwitchesPages() {
        // With the WRITE_SETTINGS app-op errored, a tap opens no popup and starts
        // ACTION_MANAGE_WRITE_SETTINGS instead.
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        start(intent());
        tap();
        idle(400);
        assertFalse(svc.popupTouch.isShowing());
        assertNext(Settings.ACTION_MANAGE_WRITE_SETTINGS);

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        openPopup();
        // Each step holds the view to act on, a grid position and the page expected afterwards.
        // Grids get an item click; the back buttons get performClick plus a 500 ms wait. For
        // example, main position 1 opens the settings page, and settings position 4 returns to
        // main.
        int[][] steps = {{R.id.main_popup_gv_main, 1, R.id.main_popup_gv_setting}, {R.id.main_popup_gv_setting, 4, R.id.main_popup_gv_main},
                {R.id.main_popup_gv_main, 2, R.id.main_popup_gv_favor}, {R.id.main_popup_gv_favor, 4, R.id.main_popup_gv_main},
                {R.id.main_popup_gv_main, 6, R.id.main_popup_bright_control}, {R.id.main_popup_bright_control_back, 0, R.id.main_popup_gv_main},
                {R.id.main_popup_gv_main, 7, R.id.main_popup_sound_control}, {R.id.main_popup_sound_control_back, 0, R.id.main_popup_gv_main}};
        for (int[] step : steps) {
            View from = svc.popupTouch.findViewById(step[0]);
            if (from instanceof GridView) click(step[0], step[1]); else { from.performClick(); idle(500); }
            assertPage(step[2]);
        }
        // Back on the main page, actionListCurrent holds the main-page actions, and position 2 has
        // id 1003.
        assertEquals(1003, svc.actionListCurrent.get(2).getId());
    }

    @Test
    public void settingPageTogglesDriveTheDevice() {
        // A camera with a flash unit is added so the torch cell has something to switch. The Wi-Fi
        // state is read first because its cell toggles rather than sets it.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        start(intent());
        openPopup();
        click(R.id.main_popup_gv_main, 1);
        // Settings positions 0 to 3 toggle Wi-Fi, turn on Bluetooth, light the torch on camera "0"
        // and turn on auto-rotation. The torch cell at position 2 then reports value 1.
        for (int pos = 0; pos < 4; pos++) click(R.id.main_popup_gv_setting, pos);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(1, svc.actionListCurrent.get(2).getValue());

        // Without notification policy access, position 5 opens the access settings and leaves the
        // ringer unchanged.
        click(R.id.main_popup_gv_setting, 5);
        assertNext(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // With access granted, positions 5, 6 and 7 set silent, normal and vibrate, and each
        // cell's value becomes 1.
        int[][] steps = {{5, AudioManager.RINGER_MODE_SILENT}, {6, AudioManager.RINGER_MODE_NORMAL}, {7, AudioManager.RINGER_MODE_VIBRATE}};
        for (int[] step : steps) {
            click(R.id.main_popup_gv_setting, step[0]);
            assertEquals(step[1], audio.getRingerMode());
            assertEquals(1, svc.actionListCurrent.get(step[0]).getValue());
        }
        // After reopening the popup and its settings page, a long press on cell 7 sets silent
        // mode.
        openPopup();
        click(R.id.main_popup_gv_main, 1);
        longClick(R.id.main_popup_gv_setting, 7);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void brightnessAndSoundSlidersWriteSettingsAndVolumes() {
        // A stored timeout of 600000 ms shows progress 5 and "10 min"; brightness 50 shows
        // progress 50.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
        start(intent());
        openPopup();
        click(R.id.main_popup_gv_main, 6);
        SeekBar level = svc.popupTouch.findViewById(R.id.main_popup_bright_control_sblevel);
        SeekBar timeout = svc.popupTouch.findViewById(R.id.main_popup_bright_control_sbtimeout);
        TextView label = svc.popupTouch.findViewById(R.id.main_popup_bright_control_tv_timeout);
        assertEquals(5, timeout.getProgress());
        assertEquals("10 min", label.getText().toString());
        assertEquals(50, level.getProgress());
        // Brightness is written on each progress change. The timeout is written only on stop
        // tracking: progress 3 shows "2 min" at once, but the setting stays 600000 until
        // onStopTrackingTouch writes 120000.
        level.setProgress(100);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        ((CheckBox) svc.popupTouch.findViewById(R.id.main_popup_bright_control_cbauto)).setChecked(true);
        // Checking the auto box writes screen_brightness_mode 1 and disables the level bar.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        assertFalse(level.isEnabled());
        timeout.setProgress(3);
        assertEquals("2 min", label.getText().toString());
        assertEquals(600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        svc.onSeekBarChangeListener.onStopTrackingTouch(timeout);
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume 4 is set before the sound page opens, so the media bar must show 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        svc.popupTouch.findViewById(R.id.main_popup_bright_control_back).performClick();
        click(R.id.main_popup_gv_main, 7);
        int[] bars = {R.id.main_popup_sound_sb_ring, R.id.main_popup_sound_sb_media, R.id.main_popup_sound_sb_alarm, R.id.main_popup_sound_sb_call};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL};
        assertEquals(4, ((SeekBar) svc.popupTouch.findViewById(bars[1])).getProgress());
        // Bars for ring, media, alarm and call: each bar's max equals its stream's max, and
        // releasing at 1 + i sets that stream's volume to 1 + i.
        for (int i = 0; i < 4; i++) {
            SeekBar bar = svc.popupTouch.findViewById(bars[i]);
            assertEquals(audio.getStreamMaxVolume(streams[i]), bar.getMax());
            bar.setProgress(1 + i);
            svc.onSeekBarChangeListener.onStopTrackingTouch(bar);
            assertEquals(1 + i, audio.getStreamVolume(streams[i]));
        }
    }

    @Test
    public void boostLockNavigationCameraAndScreenshotCells() {
        start(intent());
        openPopup();
        // Position 4 closes the popup and starts PhoneBoostActivity with INTENT_FLOATING set to
        // true.
        click(R.id.main_popup_gv_main, 4);
        assertFalse(svc.popupTouch.isShowing());
        Intent boost = next();
        assertEquals(PhoneBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra(LorneRexService.INTENT_FLOATING, false));

        openPopup();
        // Without device admin, the lock cell at position 3 requests ACTION_ADD_DEVICE_ADMIN.
        click(R.id.main_popup_gv_main, 3);
        assertFalse(svc.popupTouch.isShowing());
        assertNext(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With admin active and lock delay enabled, the keyguard locks only after LOCK_DELAY_MS.
        // With the delay disabled, it locks at once.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, LorneRexDeviceAdminReceiver.class));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        LockDelayPrefs.getInstance(app).setEnabled(true);
        click(R.id.main_popup_gv_main, 3);
        assertFalse(keyguard.isKeyguardLocked());
        idle(LockScreen.LOCK_DELAY_MS);
        assertTrue(keyguard.isKeyguardLocked());
        shadowOf(keyguard).setKeyguardLocked(false);
        LockDelayPrefs.getInstance(app).setEnabled(false);
        click(R.id.main_popup_gv_main, 3);
        assertTrue(keyguard.isKeyguardLocked());

        // Position 5 opens accessibility settings while this app's service is not enabled.
        click(R.id.main_popup_gv_main, 5);
        assertNext(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list, here naming another component
        // before this app's NavigationService.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.A:" + app.getPackageName() + "/" + NavigationService.class.getName());
        NavigationService nav = Robolectric.setupService(NavigationService.class);
        NavigationService.navigationService = nav;
        // Positions 5, 8, 0 and 9 perform AccessibilityService global actions 1, 3, 4 and 6: back,
        // recents, notifications and power dialog.
        for (int pos : new int[]{5, 8, 0, 9}) click(R.id.main_popup_gv_main, pos);
        assertEquals(Arrays.asList(1, 3, 4, 6), ((ShadowAccessibilityService) Shadow.extract(nav)).getGlobalActionsPerformed());

        // Without the permission, positions 10 and 11 start RequestPermissionActivity and hide the
        // icon. The activity asks for CAMERA or WRITE_EXTERNAL_STORAGE.
        for (int pos : new int[]{10, 11}) {
            openPopup();
            click(R.id.main_popup_gv_main, pos);
            Intent request = next();
            assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
            assertNull(icon());
            assertEquals(shown(false), title());
            Activity asker = Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
            String permission = shadowOf(asker).getLastRequestedPermission().requestedPermissions[0];
            assertEquals(pos == 10 ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE, permission);
            shadowOf(app).grantPermissions(permission);
            // Request code 1 with result 0 (PERMISSION_GRANTED) makes the activity finish and
            // start the service. Delivering that start brings the icon back.
            asker.onRequestPermissionsResult(1, new String[]{permission}, new int[]{0});
            assertTrue(asker.isFinishing());
            command(shadowOf(app).getNextStartedService());
            assertTrue(icon() != null);
            assertEquals(shown(true), title());
        }
        // Once both permissions are granted, position 10 opens the still-image camera and position
        // 11 starts ScreenShotActivity.
        openPopup();
        click(R.id.main_popup_gv_main, 10);
        assertNext(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        openPopup();
        click(R.id.main_popup_gv_main, 11);
        assertEquals(ScreenShotActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void favoritePickIsSavedLaunchedAndRemoved() {
        // A package labelled "Notes" with a launcher activity is installed so AllAppActivity has
        // an app to list.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = notes.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = notes.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(notes.getPackageName(), new ColorDrawable(Color.RED));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        start(intent());
        openPopup();
        // Favourites position 1 starts AllAppActivity for picking and closes the popup.
        click(R.id.main_popup_gv_main, 2);
        click(R.id.main_popup_gv_favor, 1);
        Intent pick = next();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        assertFalse(svc.popupTouch.isShowing());

        Activity picker = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        // Picking Notes finishes the picker and starts the service. Delivering that start reopens
        // the popup on the favourites page with Notes in slot 1, stored as
        // "2000:com.example.notes" in the second entry.
        pickNotes(picker);
        command(shadowOf(app).getNextStartedService());
        assertTrue(svc.popupTouch.isShowing());
        assertPage(R.id.main_popup_gv_favor);
        assertEquals("Notes", svc.actionListCurrent.get(1).getLabel());
        assertTrue(prefs("share_pre").getString("list_favor", "").startsWith("1013,2000:com.example.notes,1013,"));
        click(R.id.main_popup_gv_favor, 1);
        assertEquals(notes.getPackageName(), next().getComponent().getPackageName());

        openPopup();
        click(R.id.main_popup_gv_main, 2);
        // A long press removes the favourite: nothing is launched, slot 1 returns to ADD_APP_ID,
        // and 1013 is stored again.
        longClick(R.id.main_popup_gv_favor, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ActionTypes.ADD_APP_ID, svc.actionListCurrent.get(1).getId());
        assertTrue(prefs("share_pre").getString("list_favor", "").startsWith("1013,1013,"));

        // With "lauch_app" true, the picker launches Notes directly and starts no service.
        picker = Robolectric.buildActivity(AllAppActivity.class, new Intent(app, AllAppActivity.class).putExtra("lauch_app", true)).setup().get();
        pickNotes(picker);
        assertEquals(notes.getPackageName(), next().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Builds each row to read its label and item-clicks the row labelled Notes, passing null as
     * the view. If no row matches, the picker does not finish and the final assertion fails.
     */
    private static void pickNotes(Activity picker) {
        ListView list = picker.findViewById(R.id.all_app_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.custom_button_layout_text);
            if ("Notes".equals(name.getText().toString())) list.performItemClick(null, i, i);
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void hideAndShowIconActivitiesSwapIconAndNotification() {
        // Each screen finishes at once and starts the service. Delivering the start hides the
        // icon, or brings back the same instance, with the matching title.
        start(intent());
        FloatingView icon = icon();
        Class<?>[] screens = {HideIconActivity.class, ShowIconActivity.class};
        for (Class<?> screen : screens) {
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertTrue(a.isFinishing());
            command(shadowOf(app).getNextStartedService());
            boolean showing = screen == ShowIconActivity.class;
            assertEquals(showing ? icon : null, icon());
            assertEquals(shown(showing), title());
        }
        // With overlay drawing denied, ShowIconActivity starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(ShowIconActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void languageUpdateReloadsActionLabels() {
        // With no stored language, the update keeps the same ADD_APP object. With "fr" stored, the
        // service's locale becomes French, ADD_APP is replaced, and its label matches the
        // application's action_add_app string.
        start(intent());
        Object before = ActionTypes.ADD_APP;
        command(intent().setAction("com.truiton.foregroundservice.action.updatelanguage"));
        assertSame(before, ActionTypes.ADD_APP);

        prefs("prefs").edit().putString("key_language", "fr").commit();
        command(intent().setAction("com.truiton.foregroundservice.action.updatelanguage"));
        assertEquals("fr", svc.getResources().getConfiguration().locale.getLanguage());
        assertNotSame(before, ActionTypes.ADD_APP);
        assertEquals(app.getString(R.string.action_add_app), ActionTypes.ADD_APP.getLabel());
    }
}
