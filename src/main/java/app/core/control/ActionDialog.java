package app.core.control;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.service.LorneRexService;

import app.core.anim.RocketAnimationListener;
import app.device.AppUtils;

/**
 * The popup's boost: frees memory, shows how much over the floating icon, then the rocket takes
 * off and the dialog closes.
 */
public class ActionDialog {
    private final LorneRexService service;

    public ActionDialog(LorneRexService service) {
        this.service = service;
    }

    public void show() {
        Dialog dialog = new Dialog(service);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.action_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (AppUtils.isOreoOrLater()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        final ImageView icon = (ImageView) dialog.findViewById(R.id.action_dialog_icon);
        TextView text = (TextView) dialog.findViewById(R.id.action_dialog_text);
        float freed = AppUtils.freeMemory(service, false);
        text.setText(service.getString(R.string.touchsvc_boost_freed, String.valueOf(Math.max(0, Math.round(freed)))));
        dialog.show();

        final Animation rocket = AnimationUtils.loadAnimation(service, R.anim.rocket_anim);
        RocketAnimationListener listener = new RocketAnimationListener();
        listener.animate(icon, text, dialog);
        rocket.setAnimationListener(listener);
        // The result stays readable for a moment before the rocket leaves.
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                icon.startAnimation(rocket);
            }
        }, 1000);
    }
}
