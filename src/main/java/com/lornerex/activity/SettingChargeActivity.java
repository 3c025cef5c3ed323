/*
 * Binds one switch to the FAST_CHARGE preference, saving every change at once; the up button
 * closes the screen with the shared close animation.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.core.prefs.Prefs;
import common.app.anim.ActivityTransitions;

import com.drabenia.customnavbar.R;

/**
 * Charge settings: turns fast charge (optimising when power is connected) on or off.
 */
public class SettingChargeActivity extends Activity implements View.OnClickListener {
    /**
     * ConfirmChargeActivity and PowerReceiver read this same key, both treating a missing value as
     * true.
     */
    public static final String FAST_CHARGE = "fast_charge";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_charge);
        findViewById(R.id.setting_bt_up).setOnClickListener(this);
        Switch swFastCharge = findViewById(R.id.setting_charge_sw_fast_charge);
        // Fast charge is on until the user turns it off.
        swFastCharge.setChecked(Prefs.getInstance(this).getBoolean(FAST_CHARGE, true));
        // The listener is attached after the initial setChecked, so showing the stored value does
        // not write it back.
        swFastCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Prefs.getInstance(SettingChargeActivity.this).putBoolean(FAST_CHARGE, isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_bt_up) {
            // The close animation is requested right after finish, for the transition out of this
            // screen.
            finish();
            ActivityTransitions.animateClose(this);
        }
    }
}
