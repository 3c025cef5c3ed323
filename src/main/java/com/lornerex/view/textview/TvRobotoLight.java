/*
 * Sets the light typeface from AppUtils in every constructor, so the view looks the same whether
 * it is built in code or inflated from a layout.
 */
package com.lornerex.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.device.AppUtils;

/**
 * A TextView in Roboto Light (assets/fonts/Roboto-Light.ttf).
 */
public class TvRobotoLight extends TextView {
    public TvRobotoLight(Context context) {
        super(context);
        setTypeface(AppUtils.getLightFont(context));
    }

    public TvRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces any typeface the XML attributes applied.
        setTypeface(AppUtils.getLightFont(context));
    }

    public TvRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppUtils.getLightFont(context));
    }
}
