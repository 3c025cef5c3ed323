package common.app.anim;

import android.app.Activity;

import com.drabenia.customnavbar.R;

/**
 * The floating-touch screens' open and close transition.
 */
public class ActivityTransitions {
    /** Call right after startActivity: the new screen slides in from the right. */
    public static void animateOpen(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Call right after finish: the screen slides out to the right. */
    public static void animateClose(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
