package app.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating-touch part's key-value store: one preferences file shared by its screens, its
 * service and the boost screens.
 */
public class Prefs {
    /** Comma-separated package names that boosting leaves running. */
    public static final String WHITELIST = "whitelist";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
