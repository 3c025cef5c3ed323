/*
 * Lazily builds a single ActionController around one AppLauncher and hands out that launcher.
 * getInstance is synchronized, so concurrent first calls still build only one instance.
 */
package com.drabenia.customnavbar.controller;

import android.content.Context;

import app.core.control.AppLauncher;

/**
 * Gives the nav bar the app launcher it shares with the floating-touch part.
 */
public class ActionController {
    private static ActionController sInstance;
    private final AppLauncher mAppLauncher;

    private ActionController(Context context) {
        mAppLauncher = new AppLauncher(context);
    }

    public static synchronized ActionController getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored rather than the caller's, so the lasting instance
            // does not keep an activity alive.
            sInstance = new ActionController(context.getApplicationContext());
        }
        return sInstance;
    }

    public AppLauncher getAppLauncher() {
        return mAppLauncher;
    }
}
