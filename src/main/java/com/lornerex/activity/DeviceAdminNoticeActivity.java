package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;

/**
 * Tells, on first start, that the screen-lock action uses device admin; accepting stores isAccept so
 * MainActivity no longer shows it.
 */
public class DeviceAdminNoticeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_admin_notice);
        findViewById(R.id.device_admin_notice_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.getInstance(DeviceAdminNoticeActivity.this).putBoolean("isAccept", true);
                finish();
            }
        });
    }
}
