package common.app.dialog;

import android.content.Context;

import com.drabenia.customnavbar.R;

import common.support.core.base.callback.ResultCallback;

/**
 * Offers the new app named by the more-apps list; OK opens its store page.
 */
public class NewAppDialog extends NoticeDialog {

    public NewAppDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, R.string.dialog_new_app_title,
                R.string.dialog_new_app_message, R.string.dialog_new_app_ok);
    }

    @Override
    protected void onOk() {
        ((ResultCallback) context).openNewPackage();
    }
}
