/*
 * Offers yes/no on optimising charging; either button closes the screen, and "yes" opens
 * ChargeOptimizeActivity. With "don't remind" ticked, both the reminder flag and the answer are
 * saved for PowerReceiver's next decision.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;

/**
 * Asked when power is connected: optimise charging now? "Don't remind" stores the answer, so that
 * later connections optimise at once, or open nothing.
 */
public class ConfirmChargeActivity extends Activity implements View.OnClickListener {
    /**
     * PowerReceiver reads this key and opens ChargeOptimizeActivity directly once it is true.
     */
    public static final String DONT_REMIND_KEY = "dont_remind_charge";
    private CheckBox cbDontRemind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_charge);
        cbDontRemind = findViewById(R.id.confirm_charge_cb_dont_remind);
        findViewById(R.id.confirm_charge_bt_yes).setOnClickListener(this);
        findViewById(R.id.confirm_charge_bt_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any button other than "yes" counts as "no".
        boolean optimize = view.getId() == R.id.confirm_charge_bt_yes;
        if (cbDontRemind.isChecked()) {
            Prefs.getInstance(this).putBoolean(DONT_REMIND_KEY, true);
            // Saving "no" turns fast charge off, so PowerReceiver then opens nothing at all.
            Prefs.getInstance(this).putBoolean(SettingChargeActivity.FAST_CHARGE, optimize);
        }
        if (optimize) {
            startActivity(new Intent(this, ChargeOptimizeActivity.class));
        }
        finish();
    }
}
