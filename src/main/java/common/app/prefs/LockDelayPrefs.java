/*
 * Wraps a Prefs store under the key lock_delay, which is off by default. getInstance builds a new
 * wrapper on each call, so any state between calls lives in Prefs, not here.
 */
package common.app.prefs;

import android.content.Context;

import app.core.prefs.Prefs;

/**
 * The lock-delay switch of the main screen, kept in the floating-touch part's Prefs.
 */
public class LockDelayPrefs {
    private static final String KEY_ENABLED = "lock_delay";
    private final Prefs prefs;

    private LockDelayPrefs(Context context) {
        prefs = Prefs.getInstance(context);
    }

    public static LockDelayPrefs getInstance(Context context) {
        return new LockDelayPrefs(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs.putBoolean(KEY_ENABLED, enabled);
    }

    /**
     * Reads any key from the same store, not only lock_delay.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
