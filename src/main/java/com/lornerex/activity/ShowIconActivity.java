package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.data.IntentExtras;
import app.device.PermissionUtils;

import com.lornerex.service.LorneRexService;

/**
 * Has no layout. It only asks the service to show its icon again and then closes at once.
 */
public class ShowIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionUtils.canDrawOverlays(this)) {
            Intent intent = new Intent(ShowIconActivity.this, LorneRexService.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            intent.putExtra(IntentExtras.SHOW_ICON_EXTRA, true);
            startService(intent);
        }
        finish();
    }
}
