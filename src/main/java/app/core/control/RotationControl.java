package app.core.control;

import android.content.Context;
import android.provider.Settings;

import com.drabenia.customnavbar.R;

import app.device.PermissionUtils;

/**
 * Switches the screen's auto-rotation (needs the write-settings grant, else its screen opens).
 */
public class RotationControl {
    private final Controller controller;
    private final Context context;

    RotationControl(Controller controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    public boolean isAutoRotate() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Toggles auto-rotation; reset false means the popup's cell asked for it. */
    public void setRotation(boolean reset) {
        if (!PermissionUtils.canWriteSettings(context)) {
            PermissionUtils.openWriteSettings(context);
            return;
        }
        boolean enable = !isAutoRotate();
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
        controller.report(1009, R.string.action_rotation, enable, !reset);
    }
}
