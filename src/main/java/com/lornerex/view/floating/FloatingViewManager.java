package com.lornerex.view.floating;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the floating views of one owner (the marker) and adds, hides, shows and removes their
 * windows; each FloatingView places and moves its own window.
 */
public class FloatingViewManager {
    private final ArrayList<FloatingView> mViews = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingMarker marker) {
    }

    /**
     * Adds the view's window; a view already managed is not listed twice.
     */
    public void addView(FloatingView view, FloatingViewOptions options) {
        view.setShape(options.shape);
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
        view.show();
    }

    /**
     * Removes every window and forgets the views, so showIcon brings nothing back until addView.
     */
    public void removeAll() {
        hideIcon();
        mViews.clear();
    }

    public void showIcon() {
        for (FloatingView view : mViews) {
            view.show();
        }
    }

    public void hideIcon() {
        for (FloatingView view : mViews) {
            view.setVisible(false);
        }
    }

    public static class FloatingViewOptions {
        public float shape = 1.0f;
    }
}
