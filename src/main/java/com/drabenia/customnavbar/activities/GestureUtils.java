package com.drabenia.customnavbar.activities;

import android.content.Context;

/**
 * Gesture helper of the nav-bar settings screen; holds the screen it was made for.
 */
public class GestureUtils {
    private final Context context;

    public GestureUtils(Context context) {
        this.context = context;
    }
}
