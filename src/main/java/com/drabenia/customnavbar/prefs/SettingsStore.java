/*
 * Wraps the private "nav_bar_settings" preferences file with typed getters and setters. Each
 * getInstance call makes a new wrapper, but all of them read and write the same file.
 */
package com.drabenia.customnavbar.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The nav-bar part's key-value store, read by its screens and by MainService.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("nav_bar_settings", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
