/*
 * Common Robolectric fixture for the nav-bar screen tests. Before each test it installs one
 * ad-config entry, turns AdMob on without fetching ids, clears premium, fakes a connected Wi-Fi
 * network and grants both permissions. Subclasses read outcomes through its helpers, which take
 * started activities and services off the application's queues and turn them into short strings
 * that assertions compare with START or settingsScreens().
 */
package com.drabenia.customnavbar.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.drabenia.customnavbar.AdConfig;
import com.drabenia.customnavbar.AdConfig2;
import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.prefs.SettingsStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/** Shared setup of the nav-bar screen tests: one ad-config entry, a network, both permissions. */
@RunWith(RobolectricTestRunner.class)
public abstract class NavScreenTestBase {
    /**
     * Matches the form nextService() returns: simple class name, a space, then the intent action.
     */
    static final String START = "MainService com.cc.foregroundservice.action.startforeground";
    Application app;

    @Before
    public void setUpNavScreens() {
        app = RuntimeEnvironment.getApplication();
        useAds(true, "fb");
        AdConfig.isActive_adMob = true;
        AdConfig.ADMOB_FETCH_IDS = false;
        // Premium is a static field that carries over between tests, so it is reset here and every
        // test starts unpaid.
        NavMainActivity.mIsPremium = false;
        // A connected Wi-Fi network is made the active one, so any connectivity check in the
        // screens sees the device online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        grant(true);
    }

    /** Entry 0 with the same flag and mode for the two-button and colour/position interstitials. */
    static void useAds(boolean flag, String mode) {
        AdConfig2 entry = new AdConfig2();
        entry.twobtnflag = entry.colorposflag = flag;
        entry.twobtnmode = entry.colorposmode = mode;
        entry.fb_twobtninter = entry.fb_colorposinter = "test_placement";
        // The static list is cleared first, so entry 0 is always the one just built, whatever
        // earlier tests added.
        CON_MyApplication.xnsvideo_data.clear();
        CON_MyApplication.xnsvideo_data.add(entry);
    }

    /** Runs check under each interstitial rule whose ad (no fill here) lets the screen open at once. */
    static void eachOpeningRule(Consumer<String> check) {
        // Each row holds the interstitial flag, the mode and ADMOB_FETCH_IDS; Arrays.toString
        // turns a row into a label such as [true, admob, false], which is passed on as the failure
        // message.
        Object[][] rules = {{true, "fb", false}, {true, "admob", true}, {true, "admob", false}, {false, "", false}};
        for (Object[] rule : rules) {
            useAds((Boolean) rule[0], (String) rule[1]);
            AdConfig.ADMOB_FETCH_IDS = (Boolean) rule[2];
            check.accept(Arrays.toString(rule));
        }
    }

    void grant(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
        // Write-settings is an app op, so it is granted with MODE_ALLOWED and refused with
        // MODE_ERRORED for this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    SettingsStore store() {
        return SettingsStore.getInstance(app);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextActivity() {
        // Each call removes one intent from the queue, so repeated calls walk through the starts
        // in order and return null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    String nextScreen() {
        Intent next = nextActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Actions of all activities started since the last call, in any order. */
    Set<String> startedActions() {
        Set<String> actions = new HashSet<>();
        // Drains the whole queue, so a later call sees only newer starts; a screen started twice
        // collapses into one set entry.
        for (Intent next; (next = nextActivity()) != null; ) {
            actions.add(next.getAction() + " " + next.getData());
        }
        return actions;
    }

    Set<String> settingsScreens() {
        // Both permission screens point at this app's package URI, in the same action-space-data
        // form that startedActions() builds.
        return new HashSet<>(Arrays.asList(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(),
                Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:" + app.getPackageName()));
    }

    /** "Service action" of the next started service, or null when none was sent. */
    String nextService() {
        Intent next = shadowOf(app).getNextStartedService();
        // The greedy pattern strips everything up to the last dot, e.g. a.b.MainService becomes
        // MainService, and the action follows after a space.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getAction();
    }
}
