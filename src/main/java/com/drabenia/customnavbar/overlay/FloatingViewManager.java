package com.drabenia.customnavbar.overlay;

import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Puts the nav bar's FloatingNavView into its own overlay window and takes it out again.
 */
public class FloatingViewManager {
    private final WindowManager mWindowManager;
    private final ArrayList<FloatingNavView> mFloatingViewList = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewCallbacks callbacks) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the view with its own window params. Throws, as WindowManager does, when the view is
     * already in a window, so the caller can remove all and add again.
     */
    public void addViewToWindow(FloatingNavView view, FloatingViewOptions options) {
        view.setShape(options.shape);
        mWindowManager.addView(view, view.getWindowLayoutParams());
        if (!mFloatingViewList.contains(view)) {
            mFloatingViewList.add(view);
        }
        // As FloatingNavView.setVisible(true): pushes the final params to the window shortly after.
        view.scheduleHide();
    }

    public void removeAllViews() {
        ArrayList<FloatingNavView> views = new ArrayList<>(mFloatingViewList);
        mFloatingViewList.clear();
        for (FloatingNavView view : views) {
            mWindowManager.removeViewImmediate(view);
        }
    }

    public static class FloatingViewOptions {
        public float shape = 1.0f;
    }
}
