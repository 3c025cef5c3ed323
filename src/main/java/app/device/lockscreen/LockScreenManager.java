package app.device.lockscreen;

import android.content.Context;

import app.core.prefs.Prefs;

/**
 * On/off switch of the charging lock screen, read by the receivers that open it.
 */
public class LockScreenManager {
    private static final String KEY_ENABLED = "charge_screen_enabled";
    private final Prefs prefs;

    private LockScreenManager(Context context) {
        prefs = Prefs.getInstance(context);
    }

    public static LockScreenManager getInstance(Context context) {
        return new LockScreenManager(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs.putBoolean(KEY_ENABLED, enabled);
    }
}
