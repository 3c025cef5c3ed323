package app.core.anim;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listener of the rocket launch: the label is hidden while the icon flies off, and when it has
 * gone the dialog closes and icon and label are shown again for the next time.
 */
public class RocketAnimationListener implements Animation.AnimationListener {
    private ImageView icon;
    private TextView label;
    private Dialog dialog;

    public void animate(ImageView icon, TextView label, Dialog dialog) {
        this.icon = icon;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (label != null) {
            label.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
        if (label != null) {
            label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
