/*
 * Shows no layout: it starts the overlay service with SHOW_ICON_EXTRA set to false, using the same
 * start action as the settings screens, and closes at once.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.data.IntentExtras;
import app.device.PermissionUtils;

import com.lornerex.service.LorneRexService;

public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(HideIconActivity.this, LorneRexService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        intent.putExtra(IntentExtras.SHOW_ICON_EXTRA, false);
        if (!PermissionUtils.canDrawOverlays(this)){
            finish();
        }
        startService(intent);
        finish();
    }
}
