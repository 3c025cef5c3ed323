package app.device;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast helper class.
 */
public class ToastHelper {
    /**
     * A single shared Toast is reused, so a new message replaces the one showing instead of
     * queueing behind it. It holds the application context, so no screen is kept alive. Gravity
     * comes from the call that created it; later calls change the text, and showToastWithDuration
     * also the duration.
     */
    private static Toast toast = null;

    public static void showToast(Context ctx, String message) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 130);
        } else {
            toast.setText(message);
        }

        toast.show();
    }

    public static void showToastWithDuration(Context ctx, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), message, duration);
            toast.setGravity(Gravity.BOTTOM, 0, 130);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }

        toast.show();
    }
}
