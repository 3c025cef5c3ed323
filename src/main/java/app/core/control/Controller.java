package app.core.control;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.service.LorneRexService;

import app.device.ToastHelper;

/**
 * The device controls behind the floating-touch popup. The boolean setters tell whether the popup
 * drives a control: the popup's reset passes true when it opens, a tap on the control's cell passes
 * false. A switch changed from its cell shows the new state in the cell; changed otherwise (a
 * gesture, or after the popup closed) it tells it by a toast. Camera and the second lock-screen cell
 * have no state: a cell tap (false) closes the popup and runs them.
 */
public class Controller {
    private final LorneRexService service;
    private final AppLauncher appLauncher;
    private final LockScreen lockScreen;
    private final RotationControl rotationControl;
    private final WifiControl wifiControl;
    private final FlashlightControl flashlightControl;
    private final BluetoothControl bluetoothControl;
    private final VolumeControl volumeControl;

    public Controller(LorneRexService service) {
        this.service = service;
        appLauncher = new AppLauncher(service);
        lockScreen = new LockScreen(service);
        rotationControl = new RotationControl(this, service);
        wifiControl = new WifiControl(this, service);
        flashlightControl = new FlashlightControl(this, service);
        bluetoothControl = new BluetoothControl(this);
        volumeControl = new VolumeControl(service);
    }

    public AppLauncher getAppLauncher() {
        return appLauncher;
    }

    public LockScreen getLockScreen() {
        return lockScreen;
    }

    public RotationControl getRotationControl() {
        return rotationControl;
    }

    public WifiControl getWifiControl() {
        return wifiControl;
    }

    public FlashlightControl getFlashlightControl() {
        return flashlightControl;
    }

    public BluetoothControl getBluetoothControl() {
        return bluetoothControl;
    }

    public VolumeControl getVolumeControl() {
        return volumeControl;
    }

    /** Feeds the device state of every switch back into the popup's cells. */
    public void refreshControls() {
        service.refreshAction(new ActionItem(1004, null, null, wifiControl.isEnabled() ? 1 : 0, null));
        service.refreshAction(new ActionItem(1005, null, null, flashlightControl.isOn() ? 1 : 0, null));
        service.refreshAction(new ActionItem(1008, null, null, bluetoothControl.isEnabled() ? 1 : 0, null));
        service.refreshAction(new ActionItem(1009, null, null, rotationControl.isAutoRotate() ? 1 : 0, null));
        int ringerMode = volumeControl.getRingerMode();
        service.refreshAction(new ActionItem(1012, null, null, ringerMode == AudioManager.RINGER_MODE_SILENT ? 1 : 0, null));
        service.refreshAction(new ActionItem(1015, null, null, ringerMode == AudioManager.RINGER_MODE_NORMAL ? 1 : 0, null));
        service.refreshAction(new ActionItem(1016, null, null, ringerMode == AudioManager.RINGER_MODE_VIBRATE ? 1 : 0, null));
    }

    /** A switch's new state: into its cell, and by a toast unless the popup drives it. */
    void report(int id, int labelRes, boolean on, boolean fromPopup) {
        service.refreshAction(new ActionItem(id, null, null, on ? 1 : 0, null));
        if (!fromPopup) {
            ToastHelper.showToast(service, service.getString(on ? R.string.touchsvc_on : R.string.touchsvc_off,
                    service.getString(labelRes)));
        }
    }

    void notSupported() {
        ToastHelper.showToast(service, service.getString(R.string.touchsvc_not_supported));
    }

    public void setFlashlight(boolean reset) {
        flashlightControl.fromPopup = !reset;
    }

    public void setBluetooth(boolean reset) {
        bluetoothControl.fromPopup = !reset;
    }

    /** Wi-Fi is switched with the popup closed, so its state is told by a toast. */
    public void setWifi(boolean reset) {
    }

    /** RotationControl.setRotation is told itself whether the popup drives it. */
    public void setAutoRotate(boolean reset) {
    }

    public void setLockScreen(boolean reset) {
        if (!reset) {
            service.popupTouch.dismiss();
            lockScreen.lock();
        }
    }

    /** Opens the camera; the caller has checked the camera permission. */
    public void setCamera(boolean reset) {
        if (!reset) {
            service.popupTouch.dismiss();
            startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        }
    }

    public void openPowerMenu() {
        service.runNavigationAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
    }

    public void openSystemSettings() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            service.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            notSupported();
        }
    }
}
