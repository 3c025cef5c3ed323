/*
 * Turns raw touch events on a view into taps, long presses, double taps and four-way swipes.
 * onTouch feeds each event to a GestureDetector, and its inner listener calls the matching empty
 * hook method for the subclass.
 */
package com.drabenia.customnavbar.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells a tap, a long press, a double tap and a swipe in each direction apart.
 * Subclasses override the callbacks they need.
 */
public class GestureListener implements View.OnTouchListener {
    private final GestureDetector mGestureDetector;
    private final int mSwipeDistance;
    private final int mSwipeVelocity;

    public GestureListener(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        // A swipe must travel twice the touch slop; for example, a slop of 24 px needs 48 px of
        // movement.
        mSwipeDistance = config.getScaledTouchSlop() * 2;
        mSwipeVelocity = config.getScaledMinimumFlingVelocity() * 2;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes onTouch return true for it, without which
                // the view gets none of the later events and no tap or fling is seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes with no second tap, so a
                // double tap never also reports a click.
                onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                GestureListener.this.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be missing when the down was not delivered to this detector.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getRawX() - e1.getRawX();
                float dy = e2.getRawY() - e1.getRawY();
                // The larger axis decides the direction: dx = 120, dy = -40 is horizontal and, as
                // dx > 0, a right swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Both the distance and the speed along the chosen axis must pass, or the
                    // fling is ignored.
                    if (Math.abs(dx) < mSwipeDistance || Math.abs(velocityX) < mSwipeVelocity) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < mSwipeDistance || Math.abs(velocityY) < mSwipeVelocity) {
                        return false;
                    }
                    // Screen y grows downward, so a positive dy is a swipe toward the bottom.
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onLongClick() {
    }

    public void onDoubleTap() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
