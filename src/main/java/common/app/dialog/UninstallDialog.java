package common.app.dialog;

import android.content.Context;

import com.drabenia.customnavbar.R;

import common.support.core.base.callback.ResultCallback;

/**
 * Asks before uninstalling: OK first gives up the device admin, which must go before the app can.
 */
public class UninstallDialog extends NoticeDialog {

    public UninstallDialog(Context context, int theme) {
        super(context, theme, R.string.dialog_uninstall_title, R.string.dialog_uninstall_message,
                R.string.dialog_continue);
        show();
    }

    @Override
    protected void onOk() {
        ((ResultCallback) context).removeDeviceAdmin();
    }
}
