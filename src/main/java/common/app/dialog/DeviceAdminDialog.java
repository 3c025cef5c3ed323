package common.app.dialog;

import android.content.Context;

import com.drabenia.customnavbar.R;

import common.support.core.base.callback.ResultCallback;

/**
 * Shown once the device admin is removed: OK goes on to uninstall the app.
 */
public class DeviceAdminDialog extends NoticeDialog {

    public DeviceAdminDialog(Context context, int theme) {
        super(context, theme, R.string.dialog_device_admin_title, R.string.dialog_device_admin_message,
                R.string.dialog_uninstall_ok);
        show();
    }

    @Override
    protected void onOk() {
        ((ResultCallback) context).uninstallApp();
    }
}
