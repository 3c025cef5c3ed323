package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.prefs.Prefs;

import com.lornerex.activity.ChargeOptimizeActivity;
import com.lornerex.activity.ConfirmChargeActivity;
import com.lornerex.activity.SettingChargeActivity;

/**
 * Listens for ACTION_POWER_CONNECTED: with fast charge on, asks whether to optimise charging, or
 * optimises at once once the user chose not to be reminded.
 */
public class PowerReceiver extends BroadcastReceiver {
    private static PowerReceiver instance;

    public static PowerReceiver getInstance() {
        if (instance == null) {
            instance = new PowerReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs prefs = Prefs.getInstance(context);
        if (!prefs.getBoolean(SettingChargeActivity.FAST_CHARGE, true)) {
            return;
        }
        Class<?> screen = prefs.getBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, false)
                ? ChargeOptimizeActivity.class : ConfirmChargeActivity.class;
        Intent open = new Intent(context, screen);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
