package com.drabenia.customnavbar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabenia.customnavbar.service.MainService;

import app.device.PermissionUtils;

/**
 * Has no layout. Asks MainService to take the nav bar off the screen and closes at once.
 */
public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(HideIconActivity.this, MainService.class);
        intent.setAction("com.cc.foregroundservice.action.startforeground");
        // false asks the service to remove the bar.
        intent.putExtra("is_show_icon", false);
        if (PermissionUtils.canDrawOverlays(this)) {
            startService(intent);
        }
        finish();
    }
}
