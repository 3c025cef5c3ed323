package com.lornerex.datamodel;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;

import com.lornerex.view.floating.FloatingView;

/**
 * Click listener of the floating icon: a second tap within the double-tap timeout makes a double
 * click, otherwise the single click fires once the timeout has passed.
 */
public abstract class FloatingClickListener implements View.OnClickListener {
    private final Handler handler;
    private Runnable pendingSingleClick;

    public FloatingClickListener(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onClick(final View view) {
        if (pendingSingleClick != null) {
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            onDoubleClick((FloatingView) view);
            return;
        }
        pendingSingleClick = new Runnable() {
            @Override
            public void run() {
                pendingSingleClick = null;
                onSingleClick((FloatingView) view);
            }
        };
        handler.postDelayed(pendingSingleClick, ViewConfiguration.getDoubleTapTimeout());
    }

    public abstract void onSingleClick(FloatingView view);

    public abstract void onDoubleClick(FloatingView view);
}
