/*
 * Builds its content in code as a vertical stack of three text views (headline in black, body in
 * dark grey, call to action in blue) and fills them from a UnifiedNativeAd's text. setStyles only
 * changes the frame's background.
 */
package com.drabenia.customnavbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Box that shows a native ad's headline, body and call to action.
 */
public class CON_TemplateView extends FrameLayout {
    private final TextView headline;
    private final TextView body;
    private final TextView callToAction;

    public CON_TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headline = new TextView(context);
        body = new TextView(context);
        callToAction = new TextView(context);
        headline.setTextColor(Color.BLACK);
        body.setTextColor(Color.DKGRAY);
        callToAction.setTextColor(Color.BLUE);
        content.addView(headline);
        content.addView(body);
        content.addView(callToAction);
        addView(content);
    }

    /**
     * A styles object with no background leaves the current background in place rather than
     * clearing it.
     */
    public void setStyles(TemplateStyles styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    /**
     * Each call overwrites all three texts, so one view can be shown again with a different ad.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
    }
}
