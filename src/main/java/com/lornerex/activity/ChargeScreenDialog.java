/*
 * Shows a checkbox set from LockScreenManager's enabled state and writes the box's state back only
 * when OK is pressed.
 */
package com.lornerex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.customnavbar.R;

import app.device.lockscreen.LockScreenManager;

/**
 * Dialog-themed screen that turns the charging lock screen on or off; OK keeps the choice.
 */
public class ChargeScreenDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_screen_dialog);
        // Stretching the window to full width with content height keeps the dialog from shrinking
        // to its default narrow size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final CheckBox cbEnable = findViewById(R.id.charge_dialog_cb_enable);
        cbEnable.setChecked(LockScreenManager.getInstance(this).isEnabled());
        findViewById(R.id.charge_dialog_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by Back skips this, so the stored setting stays as it was.
                LockScreenManager.getInstance(ChargeScreenDialog.this).setEnabled(cbEnable.isChecked());
                finish();
            }
        });
    }
}
