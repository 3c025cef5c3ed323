package com.drabenia.customnavbar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabenia.customnavbar.service.MainService;

import app.device.PermissionUtils;

/**
 * Has no layout. Asks MainService to show the nav bar again (notification button, or the action
 * com.navbar.action.show) and closes at once.
 */
public class ShowIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(ShowIconActivity.this, MainService.class);
        if ("com.navbar.action.show".equals(getIntent().getAction())) {
            intent.setAction("com.navbar.action.show");
        } else {
            intent.setAction("com.cc.foregroundservice.action.startforeground");
        }
        intent.putExtra("is_show_icon", true);
        if (PermissionUtils.canDrawOverlays(this)) {
            startService(intent);
        }
        finish();
    }
}
