/*
 * Drives the phone-boost and charge-optimizer screens under Robolectric against a shadowed
 * ActivityManager whose memory figures and kills are predictable. The shadow reads and writes the
 * static killed list and mem object. setUp resets both before each test, installs four packages,
 * whitelists com.alpha and sets a fixed list of running services. Each test builds an activity and
 * advances the main looper so its delayed work runs. It then checks list contents, totals, kills,
 * system settings and the next started activity. AsyncTask work runs inline on the calling thread,
 * so scans finish inside setup() and only posted results wait for idle().
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.PhoneBoostAdapter;
import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.AppMemoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.MemShadow.class)
public class BoostTest {
    /**
     * Packages passed to killBackgroundProcesses, in call order; static so the shadow and the
     * tests share one list, and cleared in setUp so kills from one test cannot show up in the
     * next.
     */
    static final List<String> killed = new ArrayList<>();
    /**
     * Memory figures handed to the shadow in setUp; each kill adds 10 MB to availMem in place, so
     * anything reading memory after a kill sees the change.
     */
    static final ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();

    /** Gives each process as many MB of PSS as its pid; a kill frees 10 MB and is recorded. */
    @Implements(ActivityManager.class)
    public static class MemShadow extends ShadowActivityManager {
        /**
         * Only pids[0] is read and a single entry is returned; dalvikPss is in KB, so pid 30 gives
         * 30 * 1024 KB = 30 MB and pid 0 gives 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0] * 1024;
            return new Debug.MemoryInfo[]{info};
        }

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
            // 10 << 20 is 10 MB in bytes; this lets the done screen's freed figure be checked as
            // 10 MB per recorded kill.
            mem.availMem += 10 << 20;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ColorDrawable betaIcon = new ColorDrawable(1);

    @Before
    public void setUp() {
        // Runs AsyncTask bodies inline, so the scan has finished once setup() returns and only
        // work posted to the main looper remains for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        killed.clear();
        // 4000 MB total with 1000 MB free means 3000 MB, or 75 %, in use, the figure the
        // recent-boost case expects.
        mem.totalMem = 4000L << 20;
        mem.availMem = 1000L << 20;
        // boosTime is static and would carry over between tests; zero puts the last boost far in
        // the past, so screens scan instead of taking the within-30-seconds path.
        PhoneBoostActivity.boosTime = 0;
        install("com.alpha", "Alpha", 0);
        install("com.beta", "Beta", 0);
        // The system flag here, and the app's own package added as a service below, mark entries
        // the boost list is expected to leave out.
        install("com.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        install("com.zero", "Zero", 0);
        // Whitelisting com.alpha makes it appear unchecked in the boost list and spares it from
        // the optimizer's kills.
        app.getSharedPreferences("prefs", 0).edit().putString(Prefs.WHITELIST, "com.alpha").commit();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        MemShadow shadow = (MemShadow) shadowOf(am);
        shadow.setMemoryInfo(mem);
        // com.beta runs twice on pid 30 yet is expected once at 30 MB, not 60; com.zero on pid 0
        // and the app's own package on pid 50 are expected not to be listed.
        shadow.setServices(Arrays.asList(service("com.alpha", 20), service("com.beta", 30),
                service("com.beta", 30), service("com.sys", 40), service(app.getPackageName(), 50),
                service("com.zero", 0)));
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only com.beta gets its own drawable instance, so assertSame on an icon proves which
        // package a row or bubble shows.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, pkg.equals("com.beta") ? betaIcon : new ColorDrawable(0));
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // The class name carries the pid so the two com.beta services are distinct components.
        info.service = new ComponentName(pkg, pkg + ".S" + pid);
        info.pid = pid;
        info.process = pkg;
        return info;
    }

    /**
     * Advances the main looper's clock, running posted and delayed work that falls due in that
     * time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void boostListsOthersAndCleanKillsCheckedAndShowsFreed() {
        // setup() runs create through resume; the extra idle lets UI updates posted after the scan
        // land.
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        idle(1);
        ListView list = boost.findViewById(R.id.phoneboost_listview);
        PhoneBoostAdapter adapter = (PhoneBoostAdapter) list.getAdapter();
        // Of six services only Alpha and Beta remain: Sys, Zero and the app's own package are left
        // out and Beta's two entries count once.
        assertEquals(2, adapter.getCount());
        AppMemoryItem alpha = adapter.getAppItem(0), beta = adapter.getAppItem(1);
        assertEquals("Alpha", alpha.getName());
        assertFalse(alpha.isChecked());
        assertEquals("Beta", beta.getName());
        assertTrue(beta.isChecked());
        // Beta's size is one process's 30 MB, and the total counts only checked rows, so unchecked
        // Alpha adds nothing to 30.0.
        assertEquals(30L << 20, beta.getSize());
        assertEquals("30.0", text(boost, R.id.phone_boost_total_size));

        // Creates the row views so row content and clicks can be checked without a real layout
        // pass.
        shadowOf(list).populateItems();
        View betaRow = list.getChildAt(1);
        assertEquals("30.0 MB", ((TextView) betaRow.findViewById(R.id.item_phone_booost_size_app)).getText());
        assertSame(betaIcon, ((ImageView) betaRow.findViewById(R.id.item_phone_booost_icon_app)).getDrawable());
        // A row click toggles its check: unchecking Beta leaves nothing selected, shown as 0.00,
        // then checking Alpha gives 20.0.
        betaRow.performClick();
        assertEquals("0.00", text(boost, R.id.phone_boost_total_size));
        list.getChildAt(0).performClick();
        assertEquals("20.0", text(boost, R.id.phone_boost_total_size));

        // Clean kills only checked rows, so com.alpha goes despite the whitelist and com.beta, now
        // unchecked, is kept.
        boost.findViewById(R.id.activity_main_button_clean).performClick();
        assertEquals(Arrays.asList("com.alpha"), killed);
        assertTrue(boost.isFinishing());
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBoostDoneActivity.class.getName(), done.getComponent().getClassName());
        // The done screen is built from the captured intent, so it sees exactly the extras the
        // boost screen put there.
        PhoneBoostDoneActivity doneScreen = Robolectric.buildActivity(PhoneBoostDoneActivity.class, done).setup().get();
        // 20.0 equals the size that was selected, not the 10 MB the shadow added to availMem for
        // the one kill.
        assertEquals("Freed 20.0 MB RAM", text(doneScreen, R.id.clean_up_done_tv_result));
    }

    @Test
    public void boostWithin30sShowsUsagePercentInsteadOfScanning() {
        // 0 ms ago falls inside the 30 s window; 31000 ms ago is just past it.
        for (long ago : new long[]{0, 31000}) {
            PhoneBoostActivity.boosTime = System.currentTimeMillis() - ago;
            PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
            idle(1);
            boolean recent = ago == 0;
            // Recent: 3000 of 4000 MB used shows 75 with a % unit, an empty list and the
            // good-device panel; otherwise the normal scan shows 30.0 MB.
            assertEquals(recent ? "75" : "30.0", text(boost, R.id.phone_boost_total_size));
            assertEquals(recent ? "%" : "MB", text(boost, R.id.phone_boost_type));
            assertEquals(recent ? 0 : 2, ((ListView) boost.findViewById(R.id.phoneboost_listview)).getAdapter().getCount());
            assertEquals(recent, boost.findViewById(R.id.ll_device_in_good).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void doneScreenWithoutSizeFreesMemoryItself() {
        // Copies the services set in setUp, up to ten, so a package that is not installed can be
        // put first.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(app.getSystemService(ActivityManager.class).getRunningServices(10));
        services.add(0, service("com.uninstalled", 60));
        ((MemShadow) shadowOf(app.getSystemService(ActivityManager.class))).setServices(services);
        // Built without an intent, so no freed size is passed in and the screen does its own
        // killing.
        PhoneBoostDoneActivity done = Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup().get();
        // The whitelisted, own and system packages must survive, while Beta must be killed.
        assertFalse(killed.contains("com.alpha") || killed.contains(app.getPackageName()) || killed.contains("com.sys"));
        assertTrue(killed.contains("com.beta"));
        // Each kill adds 10 MB, so the text follows the kill count: one kill gives Freed 10.0 MB
        // RAM. Using killed.size() keeps the check valid whether or not com.uninstalled or others
        // were killed too.
        assertEquals("Freed " + 10 * killed.size() + ".0 MB RAM", text(done, R.id.clean_up_done_tv_result));
    }

    @Test
    public void optimizerKillsOthersLowersSettingsAndShowsResult() {
        ContentResolver cr = app.getContentResolver();
        // Starting values above the optimizer's targets, so the lowering can be seen.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);

        ChargeOptimizeActivity opt = Robolectric.buildActivity(ChargeOptimizeActivity.class).setup().get();
        idle(1);
        // Only com.beta is killed; whitelisted Alpha, system Sys, Zero and the app itself are left
        // running.
        assertEquals(Arrays.asList("com.beta"), killed);
        // The killed app's icon appears in the first bubble, proven by Beta's unique drawable.
        assertSame(betaIcon, ((ImageView) ((FrameLayout) opt.findViewById(R.id.charge_boost_container_1)).getChildAt(0)).getDrawable());
        // Brightness 200 drops to 25 and the timeout from 120000 ms to 30000 ms; Bluetooth and
        // master sync are switched off.
        assertEquals(25, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(30000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Five more seconds reach the result: the result text and done label show, and the
        // settings shortcut stays hidden because neither preference flag was set.
        idle(5);
        assertEquals(app.getString(R.string.charge_result), text(opt, R.id.clean_up_done_tv_result));
        assertEquals(View.VISIBLE, opt.findViewById(R.id.clean_up_tv_done).getVisibility());
        assertEquals(View.GONE, opt.findViewById(R.id.charge_boost_setting_container).getVisibility());
    }

    @Test
    public void optimizerKeepsLowerSettingsAndShowsSettingsOnlyWithBothFlags() {
        ContentResolver cr = app.getContentResolver();
        // Values already this low are expected to be the same after both runs.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 28);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Prefs prefs = Prefs.getInstance(app);
        // The first pass sets only the don't-remind flag, the second sets fast charge too; the
        // shortcut must show only on the second.
        for (boolean both : new boolean[]{false, true}) {
            prefs.putBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, true);
            prefs.putBoolean(SettingChargeActivity.FAST_CHARGE, both);
            ChargeOptimizeActivity opt = Robolectric.buildActivity(ChargeOptimizeActivity.class).setup().get();
            // Runs the optimizer through to its result before the shortcut is checked.
            idle(5);
            View setting = opt.findViewById(R.id.charge_boost_setting_container);
            assertEquals(both, setting.getVisibility() == View.VISIBLE);
            if (both) {
                setting.performClick();
                assertEquals(SettingChargeActivity.class.getName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(28, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
}
