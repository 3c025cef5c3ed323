package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.service.LorneRexService;

import app.device.AppUtils;

/**
 * Has no layout. Asks for the runtime permission named by "permission_extra", then, unless
 * "return_to_touch" is false (the nav bar asks through it too), starts the floating-touch service
 * again (bringing its icon back) and closes.
 */
public class RequestPermissionActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra("permission_extra");
        if (permission != null && AppUtils.isMarshmallowOrLater()) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            returnToService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        returnToService();
    }

    private void returnToService() {
        if (getIntent().getBooleanExtra("return_to_touch", true)) {
            startService(new Intent(this, LorneRexService.class));
        }
        finish();
    }
}
