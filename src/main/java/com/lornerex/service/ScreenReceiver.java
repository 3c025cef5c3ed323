package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.device.lockscreen.LockScreenManager;

import com.lornerex.activity.ChargeScreenActivity;

/**
 * Listens for ACTION_SCREEN_OFF: with the charging screen on and the device plugged in, opens
 * ChargeScreenActivity.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private static ScreenReceiver instance;

    public static ScreenReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockScreenManager.getInstance(context).isEnabled()) {
            return;
        }
        // The battery broadcast is sticky: registering no receiver returns its last value.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            Intent chargeScreen = new Intent(context, ChargeScreenActivity.class);
            chargeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chargeScreen);
        }
    }
}
