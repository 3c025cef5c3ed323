/*
 * Turns a camera torch on or off through CameraManager on Marshmallow and later. It remembers the
 * state it last set in on and reports each change to Controller as cell 1005, with a toast unless
 * fromPopup is set. setMode(int) takes the cell's current value, while setMode() flips the
 * remembered state. An older system, a missing flash or a camera error ends in
 * Controller.notSupported.
 */
package app.core.control;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.drabenia.customnavbar.R;

import app.device.AppUtils;

/**
 * Switches the torch of the first camera that has a flash.
 */
public class FlashlightControl {
    private final Controller controller;
    private final Context context;
    /**
     * The state this class last set, not read from the device; it starts false, so
     * Controller.refreshControls reports the cell off until the first switch.
     */
    private boolean on;
    boolean fromPopup;

    FlashlightControl(Controller controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    public boolean isOn() {
        return on;
    }

    /** value is the cell's state: 0 (off) turns the torch on, anything else turns it off. */
    public void setMode(int value) {
        // Example: a lit cell (value 1) calls setTorch(false).
        setTorch(value == 0);
    }

    /** Toggles the torch. */
    public void setMode() {
        setTorch(!on);
    }

    private void setTorch(boolean enable) {
        if (AppUtils.isMarshmallowOrLater()) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Only the first camera whose FLASH_INFO_AVAILABLE is TRUE is used; a null
                // characteristic counts as no flash.
                for (String id : cameraManager.getCameraIdList()) {
                    Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(hasFlash)) {
                        cameraManager.setTorchMode(id, enable);
                        // Updated only after setTorchMode returned without throwing, so a failed
                        // attempt leaves the remembered state unchanged.
                        on = enable;
                        controller.report(1005, R.string.action_flashlight, on, fromPopup);
                        // Returning here skips notSupported below. That call is reached when no
                        // camera has a flash, when an exception was caught, or before Marshmallow.
                        return;
                    }
                }
            } catch (CameraAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        controller.notSupported();
    }
}
