/*
 * Robolectric tests for the broadcasts that a created LorneRexService reacts to. Each test sends
 * screen-off or power-connected intents, runs the main looper, then reads the next started
 * activity. Battery state comes from a sticky ACTION_BATTERY_CHANGED broadcast. Lock-screen and
 * charge settings are flipped between sends to show which conditions open which screen.
 */
package com.lornerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import app.core.prefs.Prefs;
import app.device.lockscreen.LockScreenManager;

import com.lornerex.activity.ChargeOptimizeActivity;
import com.lornerex.activity.ChargeScreenActivity;
import com.lornerex.activity.ConfirmChargeActivity;
import com.lornerex.activity.SettingChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the service's create step runs. Starts recorded during it are cleared, so each after()
     * sees only activities started by its own broadcast.
     */
    @Before
    public void startService() {
        Robolectric.buildService(LorneRexService.class).create();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Sends the broadcast, runs pending main-looper work so receivers handle it, and returns the
     * class name of the next started activity, or null when nothing started.
     */
    private String after(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Because the broadcast is sticky, a later read of ACTION_BATTERY_CHANGED returns this intent.
     * A value of 0 means no power source; BATTERY_PLUGGED_USB means USB power.
     */
    private void plugged(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void screenOffWhileChargingOpensChargingScreen() {
        plugged(BatteryManager.BATTERY_PLUGGED_USB);
        LockScreenManager.getInstance(app).setEnabled(true);
        // The charging screen opens only while plugged in with the lock screen enabled; dropping
        // either condition yields null.
        assertEquals(ChargeScreenActivity.class.getName(), after(Intent.ACTION_SCREEN_OFF));
        plugged(0);
        assertNull(after(Intent.ACTION_SCREEN_OFF));
        plugged(BatteryManager.BATTERY_PLUGGED_USB);
        LockScreenManager.getInstance(app).setEnabled(false);
        assertNull(after(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void powerConnectedAsksOrOptimizesWithFastCharge() {
        Prefs prefs = Prefs.getInstance(app);
        // The first power connection opens the confirm screen. With don't-remind set, it goes
        // straight to optimizing. With FAST_CHARGE also off, nothing opens.
        assertEquals(ConfirmChargeActivity.class.getName(), after(Intent.ACTION_POWER_CONNECTED));
        prefs.putBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, true);
        assertEquals(ChargeOptimizeActivity.class.getName(), after(Intent.ACTION_POWER_CONNECTED));
        prefs.putBoolean(SettingChargeActivity.FAST_CHARGE, false);
        assertNull(after(Intent.ACTION_POWER_CONNECTED));
    }
}
