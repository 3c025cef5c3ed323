package common.app.dialog;

import android.content.Context;
import android.content.Intent;

import com.drabenia.customnavbar.R;
import com.lornerex.activity.InitSettingActivity;

/**
 * Reminds users of brands that stop background apps to set the app up; OK opens the init settings.
 */
public class LaunchNoticeDialog extends NoticeDialog {

    public LaunchNoticeDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, R.string.dialog_launch_notice_title,
                R.string.dialog_launch_notice_message, R.string.dialog_open_settings);
        show();
    }

    @Override
    protected void onOk() {
        context.startActivity(new Intent(context, InitSettingActivity.class));
    }
}
