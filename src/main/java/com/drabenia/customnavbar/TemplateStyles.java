/*
 * Holds an optional background ColorDrawable, set only through Builder. build returns the
 * builder's single instance each time, so a later withBackground on the same builder also changes
 * styles already built.
 */
package com.drabenia.customnavbar;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of a CON_TemplateView: for now only its background.
 */
public class TemplateStyles {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final TemplateStyles styles = new TemplateStyles();

        public Builder withBackground(ColorDrawable background) {
            styles.mainBackgroundColor = background;
            return this;
        }

        public TemplateStyles build() {
            return styles;
        }
    }
}
