/*
 * Flips Wi-Fi through the WifiManager of the application context. It reports the new state to
 * Controller as cell 1004 with fromPopup false, so a toast always tells it. When setWifiEnabled
 * refuses, Wi-Fi settings open instead; a missing WifiManager ends in notSupported.
 */
package app.core.control;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.drabenia.customnavbar.R;

/**
 * Switches Wi-Fi; where the system no longer lets apps do it, its settings screen opens.
 */
public class WifiControl {
    private final Controller controller;
    private final WifiManager wifiManager;

    WifiControl(Controller controller, Context context) {
        this.controller = controller;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void toggleWifi() {
        if (wifiManager == null) {
            controller.notSupported();
            return;
        }
        // The target is the inverse of the current state; for example, enabled Wi-Fi asks for
        // false.
        boolean enable = !wifiManager.isWifiEnabled();
        // On a false return nothing is reported, so the cell keeps its old value while settings
        // open.
        if (wifiManager.setWifiEnabled(enable)) {
            controller.report(1004, R.string.action_wifi, enable, false);
        } else {
            controller.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
