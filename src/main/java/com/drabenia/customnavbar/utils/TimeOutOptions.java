package com.drabenia.customnavbar.utils;

import android.graphics.Color;

/**
 * The nav bar's auto-hide choices and its default colour.
 */
public class TimeOutOptions {
    /** Seconds without a touch before the bar hides; 0 turns auto-hide off. */
    public static final int[] time_out_arr = {0, 3, 5, 10, 15, 30, 60};

    public static class Defaults {
        public static final int DEFAULT_COLOR = Color.BLACK;
    }
}
