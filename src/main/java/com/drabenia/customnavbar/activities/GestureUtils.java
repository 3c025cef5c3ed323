package com.drabenia.customnavbar.activities;

import android.content.Context;

/**
 * Gesture helper of the nav-bar settings screen, which makes one and reads nothing from it.
 */
public class GestureUtils {

    public GestureUtils(Context context) {
    }
}
