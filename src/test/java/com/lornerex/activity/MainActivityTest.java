/*
 * Exercises the main screen end to end under Robolectric. It covers the first-run notice, the
 * overlay permission flow, the service switch, a launch counter, a more-apps line fetched in the
 * background, the colour and theme pickers, the lock-delay card, and the uninstall, rate and share
 * actions. Helpers drain Robolectric's queues of started activities and services into lists and
 * strings, so each check sees only what happened since the last drain. drainTasks and idle let
 * background tasks and their posted results finish before asserting. reset restores static fields
 * of MainActivity and ToastHelper and points the fetch at a local port; restore undoes the build
 * brand and that property, since both outlive a single test.
 */
package com.lornerex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SwitchCompat;

import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.ConfigServerProcess;
import com.drabenia.customnavbar.R;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.device.ToastHelper;
import common.app.dialog.ColorPickerDialog;
import common.app.dialog.DeviceAdminDialog;
import common.app.dialog.LaunchNoticeDialog;
import common.app.dialog.NewAppDialog;
import common.app.dialog.OverlayPermissionDialog;
import common.app.dialog.ThemePickerDialog;
import common.app.dialog.UninstallDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Service intent actions for start and stop; STARTED is how services() prints a single start.
     */
    static final String START = "com.truiton.foregroundservice.action.startforeground";
    static final String STOP = "com.truiton.foregroundservice.action.stopforeground";
    static final String OVERLAY = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
    static final String STARTED = "[" + START + "]";
    /**
     * Saved at class load so restore can put the real brand back after brand() changes it.
     */
    static final String BRAND = Build.BRAND;
    /**
     * What names() gives for the package names set in reset, in New, main, Sub order.
     */
    static final String DEFAULTS = "com.team.assistivetouch.lornerex com.team.assistivetouch.lornerex booster.optimizer.cleaner";
    static final String THANKS = "Thank for your rating and comment :)";

    @Before
    public void reset() throws Exception {
        // These statics outlive a test, so each test is reset to the same package names, ad flag
        // and non-premium state.
        MainActivity.moreAppPackageName = MainActivity.moreAppPackageNameNew = "com.team.assistivetouch.lornerex";
        MainActivity.moreAppPackageNameSub = "booster.optimizer.cleaner";
        MainActivity.isFbAds = true;
        MainActivity.mIsPremium = false;
        // Clears the toast held statically by ToastHelper so one from an earlier test cannot carry
        // into this one.
        ReflectionHelpers.setStaticField(ToastHelper.class, "toast", null);
        // Points the more-apps fetch at a loopback port from freePort; the first launch in the
        // more-apps test expects the defaults to stay with this address.
        System.setProperty("moreapps.server", "http://127.0.0.1:" + ConfigServerProcess.freePort());
        // Overlay permission is granted by default; tests that need a refusal turn it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void restore() {
        brand(BRAND);
        System.clearProperty("moreapps.server");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Component class or action of each activity started since the last call. */
    static List<String> started() {
        List<String> out = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue;
        // intents without a component, such as the overlay and delete requests, are recorded as
        // action plus data.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            out.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData());
        }
        return out;
    }

    /** Actions of the LorneRexService intents started since the last call. */
    static String services() {
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            // Every started service must target LorneRexService; the result is the list's
            // toString, so a single start reads as [action].
            assertEquals(LorneRexService.class.getName(), i.getComponent().getClassName());
            out.add(i.getAction());
        }
        return out.toString();
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static void brand(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every AsyncTask queued so far has run and posted its result. */
    static void drainTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every earlier task; the wait is capped at 20 s, then idle runs the results those tasks
        // posted to the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        idle();
    }

    static void clickGrid(Dialog dialog, int position) {
        GridView grid = dialog.findViewById(R.id.dialog_picker_grid);
        // Passes a freshly made view for the position, with the position as the id as well, so the
        // click needs no laid-out children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The picker's columns are as wide as a cell wants, so no cell is cut. */
    static void assertCellsWhole(Dialog dialog) {
        idle();
        GridView grid = dialog.findViewById(R.id.dialog_picker_grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Unspecified specs give the cell's natural width; the message shows both numbers if the
        // column is narrower.
        cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(grid.getColumnWidth() + " < " + cell.getMeasuredWidth(), grid.getColumnWidth() >= cell.getMeasuredWidth());
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private MainActivity launch() throws InterruptedException {
        // Marks the notice as accepted so launch skips the device-admin notice, then waits for
        // background tasks such as the more-apps fetch.
        prefs("prefs").edit().putBoolean("isAccept", true).commit();
        MainActivity activity = open(MainActivity.class);
        drainTasks();
        return activity;
    }

    /**
     * The order New, main, Sub matches DEFAULTS and the expected strings.
     */
    private static String names() {
        return MainActivity.moreAppPackageNameNew + " " + MainActivity.moreAppPackageName + " " + MainActivity.moreAppPackageNameSub;
    }

    private static long launchNotices() {
        // Counts every launch notice shown so far in the test, so the count is cumulative across
        // launches.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LaunchNoticeDialog).count();
    }

    @Test
    public void noticeUntilAcceptedAndSwitchStartsStopsService() throws Exception {
        // Without acceptance the main screen starts the notice activity, and the service is still
        // started once.
        prefs("prefs").edit().putBoolean("isAccept", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(started().contains(DeviceAdminNoticeActivity.class.getName()));
        assertEquals(STARTED, services());
        Activity notice = open(DeviceAdminNoticeActivity.class);
        notice.findViewById(R.id.device_admin_notice_accept).performClick();
        assertTrue(notice.isFinishing());

        // The second open is expected to skip the notice, so accepting must have stored the flag.
        MainActivity main = open(MainActivity.class);
        assertFalse(started().contains(DeviceAdminNoticeActivity.class.getName()));
        assertTrue(main.btSwitch.isChecked());
        // Drains this launch's start so the next check sees only the switch's effect.
        services();
        // Tapping the container toggles the switch: off sends the stop action, and on again sends
        // start.
        main.findViewById(R.id.main_switch_container).performClick();
        assertFalse(main.btSwitch.isChecked());
        assertEquals("[" + STOP + "]", services());
        main.findViewById(R.id.main_switch_container).performClick();
        assertEquals(STARTED, services());
    }

    @Test
    public void withoutOverlayAsksAndRefusalShowsDialog() throws Exception {
        // With overlays refused, the switch stays off, no service starts and the screen asks for
        // the permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch();
        assertFalse(main.btSwitch.isChecked());
        assertEquals("[]", services());
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OVERLAY, ask.getAction());
        // Drains that request so later started() calls see only new activities.
        started();
        // A cancelled result opens the explanation dialog; its OK asks again with the app's
        // package as data and OVERLAY_PERMISSION_REQ_CODE.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OverlayPermissionDialog);
        clickDialog(R.id.dialog_notice_ok);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OVERLAY + " package:com.drabenia.customnavbar", settings.intent.getAction() + " " + settings.intent.getData());
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQ_CODE, settings.requestCode);
        // After a second refusal, Cancel keeps the switch off and starts nothing.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        clickDialog(R.id.dialog_notice_cancel);
        assertFalse(main.btSwitch.isChecked());
        assertEquals("[]", services());

        // Turning the switch on asks again; once the permission is granted, an OK result turns the
        // switch on and starts the service.
        main.btSwitch.setChecked(true);
        assertEquals(OVERLAY, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(main.btSwitch.isChecked());
        assertTrue(services().contains(START));
    }

    @Test
    public void launchCounterShowsNoticeOnListedBrands() throws Exception {
        brand("xiaomi");
        // Cumulative notice counts per launch: the counter goes 1, 2, 3 and stays at 3, and a
        // notice appears on the second and third launches but not on the first or fourth.
        long[] notices = {0, 1, 2, 2};
        for (int i = 0; i < 4; i++) {
            MainActivity main = launch();
            // The counter caps at 3.
            assertEquals(Math.min(i + 1, 3), prefs("prefs").getInt("lauch_time", 0));
            assertEquals(notices[i], launchNotices());
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_init_setting_container).getVisibility());
        }
        started();
        // OK on the latest notice opens the init settings screen.
        clickDialog(R.id.dialog_notice_ok);
        assertEquals(InitSettingActivity.class.getName(), started().get(0));

        // Under the second brand, a launch still raises the counter from 1 to 2, but no notice is
        // added to the two already shown and the init settings card is hidden.
        brand("samsung");
        prefs("prefs").edit().putInt("lauch_time", 1).commit();
        MainActivity main = launch();
        assertEquals(2L, launchNotices());
        assertEquals(2, prefs("prefs").getInt("lauch_time", 0));
        assertEquals(View.GONE, main.findViewById(R.id.main_init_setting_container).getVisibility());
    }

    @Test
    public void moreAppsLineFromServerSetsNamesAndOffersNewApp() throws Exception {
        // fb_ads starts false; the first launch's fetch yields no line, so the names stay at
        // DEFAULTS, no new-app dialog shows and the flag is untouched.
        prefs("prefs").edit().putBoolean("fb_ads", false).commit();
        MainActivity main = launch();
        assertEquals(DEFAULTS, names());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewAppDialog);
        assertFalse(prefs("prefs").getBoolean("fb_ads", true));

        // The server only has to live through launch, which waits for the fetch and its posted
        // result.
        try (ConfigServerProcess server = new ConfigServerProcess()) {
            System.setProperty("moreapps.server", server.url);
            main = launch();
        }
        // The served line sets all three names, turns fb_ads on and offers the new app.
        assertEquals("com.example.moreapp com.example.moreapp com.example.moreapp", names());
        assertTrue(prefs("prefs").getBoolean("fb_ads", false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewAppDialog);
        started();
        clickDialog(R.id.dialog_notice_ok);
        // OK opens the app's store page as a new task.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapp", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void moreAppsLineFieldsFallBackAndBadFlagIsIgnored() throws Exception {
        MainActivity main = launch();
        // Calls the result handler directly with chosen lines; with two fields the third name
        // falls back to the first, giving a b a.
        main.new FetchMoreAppsTask().onPostExecute("a b");
        assertEquals("a b a", names());
        // A fourth field of 0 turns fb_ads off; a non-numeric x leaves the flag as it was while
        // the names still update.
        main.new FetchMoreAppsTask().onPostExecute("n m s 0");
        assertFalse(prefs("prefs").getBoolean("fb_ads", true));
        main.new FetchMoreAppsTask().onPostExecute("p q r x");
        assertEquals("p q r", names());
        assertFalse(prefs("prefs").getBoolean("fb_ads", true));
        // A null line must not throw.
        main.new FetchMoreAppsTask().onPostExecute(null);
        // After destroy, even a five-field line with flag 1 must not show the new-app dialog.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.destroy();
        left.get().new FetchMoreAppsTask().onPostExecute("a b c 1 e");
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewAppDialog);
    }

    @Test
    public void colourAndThemePicksAreStoredAndRestartService() throws Exception {
        // Stores colour number 5 as current, so only cell 5 shows the check mark.
        int current = ((CON_MyApplication) app()).getColors()[5];
        prefs("share_pre").edit().putInt("display_background", current).commit();
        MainActivity main = launch();
        // Drains the launch's service start.
        services();
        main.findViewById(R.id.main_color_setting_container).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours instanceof ColorPickerDialog);
        GridView grid = colours.findViewById(R.id.dialog_picker_grid);
        assertEquals(12, grid.getAdapter().getCount());
        assertCellsWhole(colours);
        for (int i = 0; i < 12; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.color_item_layout_checked).getVisibility());
        }
        // Picking cell 3 stores that colour and restarts the service with one start action.
        clickGrid(colours, 3);
        assertEquals((int) main.mApp.getColors()[3], prefs("share_pre").getInt("display_background", 0));
        assertEquals(STARTED, services());

        // The theme picker has four cells; picking 2 stores theme 2 and restarts the service.
        main.findViewById(R.id.main_floating_icon_setting_theme_container).performClick();
        Dialog themes = ShadowDialog.getLatestDialog();
        assertTrue(themes instanceof ThemePickerDialog);
        assertEquals(4, ((GridView) themes.findViewById(R.id.dialog_picker_grid)).getAdapter().getCount());
        assertCellsWhole(themes);
        clickGrid(themes, 2);
        assertEquals(2, prefs("share_pre").getInt("display_theme", 0));
        assertEquals(STARTED, services());

        // With the switch off, a new colour is still picked but no service starts.
        main.findViewById(R.id.main_switch_container).performClick();
        assertEquals("[" + STOP + "]", services());
        main.findViewById(R.id.main_color_setting_container).performClick();
        clickGrid(ShadowDialog.getLatestDialog(), 1);
        assertEquals("[]", services());

        // With overlays refused, a pick starts no service and asks for the permission instead.
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.main_color_setting_container).performClick();
        clickGrid(ShadowDialog.getLatestDialog(), 0);
        assertEquals("[]", services());
        assertEquals(OVERLAY, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void lockDelayCardNeedsFingerprintAndStoresSwitch() throws Exception {
        // A stored true is reset to false and the card is hidden when there is no fingerprint
        // hardware.
        prefs("prefs").edit().putBoolean("lock_delay", true).commit();
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.card_view_lock_delay).getVisibility());
        assertFalse(prefs("prefs").getBoolean("lock_delay", true));

        // The feature, the hardware and one enrolled fingerprint make the card visible.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_lock_delay).getVisibility());
        SwitchCompat sw = main.findViewById(R.id.main_lock_delay_sw);
        // The row and the switch's container each toggle the switch and store the new value.
        main.findViewById(R.id.main_lock_delay_container).performClick();
        assertTrue(sw.isChecked());
        assertTrue(prefs("prefs").getBoolean("lock_delay", false));
        main.findViewById(R.id.main_lock_delay_sw_container).performClick();
        assertFalse(prefs("prefs").getBoolean("lock_delay", true));
    }

    @Test
    public void uninstallRemovesAdminRateAndMenu() throws Exception {
        MainActivity main = launch();
        ComponentName admin = new ComponentName(main, LorneRexDeviceAdminReceiver.class);
        DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
        // Makes the app an active device admin, so uninstall must remove those rights first.
        shadowOf(dpm).setActiveAdmin(admin);
        started();
        main.findViewById(R.id.main_other_uninstall_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UninstallDialog);
        // Cancel leaves the admin rights in place; OK removes them and shows a second dialog
        // before any activity starts.
        clickDialog(R.id.dialog_notice_cancel);
        assertTrue(dpm.isAdminActive(admin));
        main.findViewById(R.id.main_other_uninstall_container).performClick();
        clickDialog(R.id.dialog_notice_ok);
        assertFalse(dpm.isAdminActive(admin));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceAdminDialog);
        assertTrue(started().isEmpty());
        // That dialog's OK starts the delete request for the app's own package.
        clickDialog(R.id.dialog_notice_ok);
        assertEquals("[android.intent.action.DELETE package:com.drabenia.customnavbar]", started().toString());

        // Rate only shows a thank-you toast; reset clears it so the menu rate item is seen to make
        // its own toast.
        main.findViewById(R.id.main_other_rate_container).performClick();
        assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_rate));
        assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_share));
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.drabenia.customnavbar"));

        assertTrue(main.getSupportActionBar() != null);
        // A PopupMenu only supplies an empty Menu to onCreateOptionsMenu, which is expected to add
        // two items.
        PopupMenu menu = new PopupMenu(main, main.btSwitch);
        main.onCreateOptionsMenu(menu.getMenu());
        assertEquals(2, menu.getMenu().size());
    }
}
