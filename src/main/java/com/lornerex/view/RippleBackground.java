/*
 * Draws three filled circles, each ripple_size pixels and centred, below the layout's own
 * children. Each one loops through a 3000 ms grow-and-fade. The started flag makes
 * startRippleAnimation a one-time setup, and animate gives every ring the same duration and
 * endless repeat, so the rings differ only in start delay.
 */
package com.lornerex.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drabenia.customnavbar.R;

/**
 * A container that, once startRippleAnimation() is called, draws rings spreading out from its
 * centre behind its children and fading as they grow.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000L;
    /**
     * Set on the first call, so later calls return early instead of stacking a second set of rings
     * and animators.
     */
    private boolean started;

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRippleAnimation() {
        if (started) {
            return;
        }
        started = true;
        int size = getResources().getDimensionPixelSize(R.dimen.ripple_size);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(getResources().getColor(R.color.ripple_color));
            View ripple = new View(getContext());
            ripple.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT);
            // Index 0 puts each ring below the children already added, so the rings stay behind
            // the layout's content; each new ring also goes below the one before it.
            addView(ripple, 0, params);
            // Spreads the rings evenly over one cycle: with 3 rings and 3000 ms the delays are 0,
            // 1000 and 2000 ms.
            long delay = i * DURATION / RIPPLE_COUNT;
            animate(ripple, "scaleX", 1.0f, 3.0f, delay);
            animate(ripple, "scaleY", 1.0f, 3.0f, delay);
            animate(ripple, "alpha", 1.0f, 0.0f, delay);
        }
    }

    private void animate(View view, String property, float from, float to, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(DURATION);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
