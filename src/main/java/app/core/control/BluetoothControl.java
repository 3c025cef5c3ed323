package app.core.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import com.drabenia.customnavbar.R;

/**
 * Switches Bluetooth; where the system no longer lets apps do it, its settings screen opens.
 */
public class BluetoothControl {
    private final Controller controller;
    boolean fromPopup;

    BluetoothControl(Controller controller) {
        this.controller = controller;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** value is the cell's state: 0 (off) turns Bluetooth on, anything else turns it off. */
    public void setMode(int value) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            controller.notSupported();
            return;
        }
        boolean enable = value == 0;
        if (enable ? adapter.enable() : adapter.disable()) {
            controller.report(1008, R.string.action_bluetooth, enable, fromPopup);
        } else {
            controller.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }
}
