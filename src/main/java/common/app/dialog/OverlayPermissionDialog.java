/*
 * Shows itself on construction and routes its two buttons to the opening screen. That screen must
 * be an Activity implementing ResultCallback, or the casts fail.
 */
package common.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.drabenia.customnavbar.R;
import com.lornerex.activity.MainActivity;

import common.support.core.base.callback.ResultCallback;

/**
 * Explains that the floating icon needs the overlay permission: OK opens its settings page, cancel
 * turns the main switch off.
 */
public class OverlayPermissionDialog extends NoticeDialog {

    public OverlayPermissionDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, R.string.dialog_overlay_title,
                R.string.dialog_overlay_message, R.string.dialog_open_settings);
        show();
    }

    /**
     * The package: URI opens this app's own overlay entry; the result returns to the activity's
     * onActivityResult under MainActivity.OVERLAY_PERMISSION_REQ_CODE.
     */
    @Override
    protected void onOk() {
        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), MainActivity.OVERLAY_PERMISSION_REQ_CODE);
    }

    @Override
    protected void onCancelClicked() {
        ((ResultCallback) context).turnOffSwitch();
    }
}
