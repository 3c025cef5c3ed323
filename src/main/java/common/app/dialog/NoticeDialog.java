/*
 * Builds a two-button notice from three string resources and closes the dialog before passing each
 * button press to a hook. Subclasses implement onOk, may override onCancelClicked, and call show()
 * themselves.
 */
package common.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drabenia.customnavbar.R;

/**
 * A title, a message and two buttons (dialog_notice_layout); the subclasses say what OK and
 * cancel do.
 */
abstract class NoticeDialog extends Dialog {
    /**
     * Kept as passed in, so subclasses can cast it to the screen that opened them.
     */
    protected final Context context;

    NoticeDialog(Context context, int theme, int titleRes, int messageRes, int okRes) {
        super(context, theme);
        this.context = context;
        // Must come before setContentView; the platform rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice_layout);
        ((TextView) findViewById(R.id.dialog_notice_title)).setText(titleRes);
        ((TextView) findViewById(R.id.dialog_notice_message)).setText(messageRes);
        Button btOk = findViewById(R.id.dialog_notice_ok);
        btOk.setText(okRes);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when the hook runs, so a hook that opens another
                // screen or dialog does not find this one still showing.
                dismiss();
                onOk();
            }
        });
        findViewById(R.id.dialog_notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancelClicked();
            }
        });
    }

    protected abstract void onOk();

    /**
     * Does nothing by default; only the cancel button reaches it, not the back key or an outside
     * touch.
     */
    protected void onCancelClicked() {
    }
}
