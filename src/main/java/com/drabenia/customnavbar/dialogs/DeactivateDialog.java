/*
 * Shows a permission reminder dialog with two buttons; OK asks the owning NavMainActivity to
 * request the overlay permission and then closes the dialog, while Cancel only closes it.
 */
package com.drabenia.customnavbar.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.activities.NavMainActivity;

public class DeactivateDialog extends Dialog {
    public NavMainActivity mContext;

    public DeactivateDialog(NavMainActivity context, int theme) {
        super(context, theme);
        mContext = context;
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deactive);
        // Together with the next line, this stops the back key and outside taps from closing the
        // dialog, so only the two buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView btCancel = findViewById(R.id.btCancel);
        TextView btOK = findViewById(R.id.btOK);
        TextView title = findViewById(R.id.txtTitle);
        title.setText(R.string.str_permission_remind);
        btOK.setText(android.R.string.ok);
        btCancel.setText(R.string.str_cancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is started first and the dialog is dismissed afterwards.
                mContext.requestOverlayPermission();
                dismiss();
            }
        });
    }
}
