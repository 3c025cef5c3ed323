package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Helper class for changing system settings.
 */
public class DeviceSettings {

    /**
     * Set the max screen brightness. Value 0 - 255.
     *
     * @param context - The current context
     */
    public static void limitScreenBrightness(Context context) {
        // A missing brightness setting is treated as 255, so the cap is still applied. Writing
        // needs write-settings access, otherwise putInt throws SecurityException.
        int currentLevel;
        try {
            currentLevel = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            currentLevel = 255;
        }
        int max = 25;
        // The setting is only ever lowered. Values above 30 become 25, and 26 to 30 are left
        // unchanged.
        if (currentLevel > 30) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, max);
        }
    }

    /**
     * Set the auto sync value.
     *
     * @param context - The current context
     * @param value   - True or false
     */
    @SuppressWarnings("deprecation")
    public static void setMasterSync(Context context, boolean value) {
        ContentResolver.setMasterSyncAutomatically(value);
    }

    /**
     * Limit the screen timeout.
     *
     * @param context - The current context
     */
    public static void limitScreenTimeout(Context context) {
        int currentTimeout;
        try {
            currentTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing timeout is treated as 120000 ms, which is above the 30000 ms cap, so the
            // cap gets written.
            currentTimeout = 1000 * 120;
        }
        int timeout = 30000;
        // Timeouts of 30 s or less are kept, so a shorter user choice is never lengthened.
        if (currentTimeout > timeout) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        }
    }

    /**
     * Enable / disable Bluetooth.
     *
     * @param context - The current context
     * @param value   - True or false
     */
    public static void setBluetooth(Context context, boolean value) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // On a device with no adapter, disabling is absorbed by the NullPointerException catch and
        // enabling is skipped.
        if (!value) {
            try {
                bluetoothAdapter.disable();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }
}
