/*
 * Keeps a small overlay window on screen through the system WindowManager, placing it in
 * left-bottom gravity coordinates and fading it to an idle alpha. The constructor builds the
 * layout params and the delayed alpha runnable. refreshLayout runs on size and configuration
 * changes; it recomputes the position limit rect and places the view according to mPosition.
 * snapToEdge picks a target from the move direction and the touch-derived position and passes it
 * to moveTo, which clamps the target into that rect and then either animates one axis or jumps
 * straight there. Adding the window in setVisible and finishing an animated move both call
 * scheduleHide, which applies mAlpha after 500 ms.
 */
package com.drabenia.customnavbar.overlay;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.utils.DeviceUtils;
import app.device.AppUtils;

public class FloatingNavView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
    /**
     * One and a half times the system long-press timeout; a 500 ms system value gives 750.
     */
    private final static int LONG_PRESS_TIMEOUT = (int) (1.5f * ViewConfiguration.getLongPressTimeout());
    public static final String TAG = "NavBar_FV";
    public static final float ALPHA_DEFAULT = 1f;
    public static final float SCALE_NORMAL = 1f;
    static final int STATE_NORMAL = 0;
    /**
     * Integer.MIN_VALUE marks an unset initial position; setMoveDirection compares against it and
     * DEFAULT_Y.
     */
    static final int DEFAULT_X = Integer.MIN_VALUE;
    static final int DEFAULT_Y = Integer.MIN_VALUE;
    private static final float SCALE_PRESSED = 0.92f;

    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1f;
    private static final long MOVE_TO_EDGE_DURATION = 100L;
    private static final float MOVE_THRESHOLD_DP = 8f;


    private final DisplayMetrics mMetrics;
    public final WindowManager.LayoutParams mParams;

    private final TimeInterpolator mMoveEdgeInterpolator;
    public final WindowManager mWindowManager;
    private final Rect mMoveLimitRect;
    private final Rect mPositionLimitRect;
    public float mAlpha = ALPHA_DEFAULT;
    private float initialTouchY;
    private float initialTouchX;
    private float mShape;
    private Context mContext;
    private int mInitX = DEFAULT_X;
    private int mInitY = DEFAULT_Y;
    @SuppressWarnings("FieldCanBeLocal")
    private OnLongPressListener onLongPressListener;
    private OnMoveAcceptedListener onMoveAcceptedListener;
    private boolean mIsDraggable;
    private float mLocalTouchX;
    private float mLocalTouchY;
    private int mMoveDirection;
    private ValueAnimator mMoveEdgeAnimator;
    private boolean mIsLongPressed;
    private boolean mIsMoveAccept;
    private boolean mIsMoveAccepted;
    private float mScreenTouchX;
    private float mScreenTouchY;
    private int mPosition;
    private int moveOrientation;
    private int mOverMargin;
    private View.OnTouchListener mOnTouchListener;
    private long mTouchDownTime;
    private int mStatusBarHeight;
    private Dialog mMainPopup;
    private boolean isHasSoftNavigationBar;

    public FloatingNavView(Context context) {
        super(context);
        mContext = context;

        mWindowManager = (WindowManager) mContext.getSystemService
                (Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Before Oreo the legacy priority-phone type is used; from Oreo on, app overlays must use
        // TYPE_APPLICATION_OVERLAY.
        if (!AppUtils.isOreoOrLater())
            mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        else mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // NOT_FOCUSABLE keeps key input with the window underneath, NOT_TOUCH_MODAL lets touches
        // outside the view reach other windows, and LAYOUT_NO_LIMITS allows the window to extend
        // past the screen edges.
        mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Because of BOTTOM gravity, mParams.y counts upward from the bottom edge, so a larger y
        // places the view higher.
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        mMoveEdgeInterpolator = new LinearInterpolator();
        mMoveDirection = 0;
        mMoveLimitRect = new Rect();
        mPositionLimitRect = new Rect();
        mStatusBarHeight = DeviceUtils.getStatusBarHeight(mContext);
        isHasSoftNavigationBar = DeviceUtils.hasSoftNavigationBar(mWindowManager);
        alphaHandler = new Handler();
        // Applies the idle alpha to the overlay window
        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "Set hide");
                    mParams.alpha = mAlpha;
                    mWindowManager.updateViewLayout(FloatingNavView.this, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The listener removes itself on the first pre-draw and returns true, so that frame is
        // still drawn.
        getViewTreeObserver().addOnPreDrawListener(this);
        setScale(SCALE_NORMAL);
    }
    private Handler alphaHandler;
    private Runnable alphaRunnable;

    /**
     * Clamps the target into mPositionLimitRect before moving, so on a 1080-wide screen with a
     * right limit of 870 a toX of 2000 becomes 870. The move then either animates or is applied at
     * once. Afterwards the touch offsets and the move-accept flag are cleared, so a following snap
     * starts from fresh values.
     */
    private void moveTo(int fromX, int fromY, final int toX, final int toY, boolean isAnimate) {
        Log.d("TEST", "Move: + " + moveOrientation + " Cur: " + fromX + " " + fromY + " Goal: " + toX + " " + toY);
        final int newToX = Math.min(Math.max(mPositionLimitRect.left, toX), mPositionLimitRect.right);
        // Under bottom gravity the rect's top holds the highest y and its bottom the lowest.
        final int newToY = Math.min(Math.max(mPositionLimitRect.bottom, toY), mPositionLimitRect.top);
        if (isAnimate) {
            // orientations 3 and 4 animate vertically, all others horizontally
            if (moveOrientation == 3
                    || moveOrientation == 4) {
                mParams.x = newToX;
                mMoveEdgeAnimator = ValueAnimator.ofInt(fromY, newToY);
                mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Only y changes during this animation, because x was already fixed to the
                        // clamped target just above.
                        mParams.y = (int) animation.getAnimatedValue();
                        try {
                            // An exception here is swallowed, which covers animation frames that
                            // arrive after the view has left the window manager.
                            mWindowManager.updateViewLayout(FloatingNavView.this, mParams);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
            } else {
                mParams.y = newToY;
                mMoveEdgeAnimator = ValueAnimator.ofInt(fromX, newToX);
                mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mParams.x = (int) animation.getAnimatedValue();
                        try {
                            mWindowManager.updateViewLayout(FloatingNavView.this, mParams);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
            }
            mMoveEdgeAnimator.setDuration
                    (MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimator.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimator.start();
            // The listener is added after start(), but it still receives the end event; cancelling
            // also ends the animator, so a cancelled move still schedules the idle alpha.
            mMoveEdgeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    scheduleHide();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // A direct move skips the window update when the position is unchanged, and unlike the
            // animated path it does not call scheduleHide.
            if (mParams.x != newToX
                    || mParams.y != newToY) {
                mParams.x = newToX;
                mParams.y = newToY;
                mWindowManager.updateViewLayout(this, mParams);
            }
        }
        mLocalTouchX = 0;
        mLocalTouchY = 0;
        initialTouchX = 0;
        initialTouchY = 0;
        mIsMoveAccept = false;
    }

    private void cancelMoveToEdge() {
        // Only a started animator is cancelled and dropped. The view stays wherever the last
        // animation frame put it.
        if (mMoveEdgeAnimator != null && mMoveEdgeAnimator.isStarted()) {
            mMoveEdgeAnimator.cancel();
            mMoveEdgeAnimator = null;
        }
    }

    /**
     * Computes x and y only, without updating the window. Position 0 centres horizontally at the
     * bottom margin, so a 1080 px screen with viewWidth 540 gives x = 270. Positions 1 and 2 sit
     * on the left and right edges and are centred vertically using viewWidth as the span along the
     * edge. Position 2 is inset from the right edge by viewHeight plus the margin.
     */
    private void updatePosition(int viewWidth, int viewHeight) {
        Log.e(TAG, "icon updatePosition");
        switch (mPosition) {
            case 0: {
                mParams.x = (mMetrics.widthPixels - viewWidth) / 2;
                mParams.y = 0 + mOverMargin;
                break;
            }
            case 1: {
                mParams.x = 0 + mOverMargin;
                mParams.y = (mMetrics.heightPixels - viewWidth) / 2;
                break;
            }
            case 2: {
                mParams.x = mMetrics.widthPixels - viewHeight - mOverMargin;
                mParams.y = (mMetrics.heightPixels - viewWidth) / 2;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Direction 0 chooses the target from the current position. Directions 1 and 2 send the view
     * to the left or right limit and keep its y. Any other direction, including 5, moves to the
     * current spot, which still gets clamped. isForce selects the animated path in moveTo.
     */
    private void snapToEdge(boolean isForce) {
        int fromX = getXByTouch();
        int fromY = getYByTouch();
        int toX = 0;
        int toY;

        Log.d("TEST", "t: " + mPositionLimitRect.top + " b: " + mPositionLimitRect.bottom);
        if (mMoveDirection == 0) {
            // bottom holds the lowest allowed y. With bottom 10 and a view height of 100, any
            // fromY above -90 takes this branch, and the view animates vertically toward y 10 with
            // orientation 3.
            if (fromY > mPositionLimitRect.bottom - getHeight()) {
                toX = fromX;
                toY = mPositionLimitRect.bottom;
                moveOrientation = 3;
            } else if (fromY < getHeight()) {
                toX = fromX;
                toY = mPositionLimitRect.top;
                moveOrientation = 4;
            } else {
                // This is the x at which the view would be horizontally centred. With a 1080
                // screen and a 200 px view it is 440, so a fromX of 600 snaps to the right limit
                // and a fromX of 300 snaps to the left limit.
                int x = (mMetrics.widthPixels - getWidth()) / 2;
                toY = fromY;
                moveOrientation = 2;
                if (fromX > x) {
                    toX = mPositionLimitRect.right;
                } else {
                    toX = mPositionLimitRect.left;
                }
            }
            moveTo(fromX, fromY, toX, toY, isForce);
            return;
        } else {
            if (mMoveDirection == 1) {
                toX = mPositionLimitRect.left;
            } else if (mMoveDirection == 2) {
                toX = mPositionLimitRect.right;
            } else {
                moveTo(fromX, fromY, fromX, fromY, isForce);
                return;
            }
        }
        moveTo(fromX, fromY, toX, fromY, isForce);


    }

    /**
     * Screen touch minus the local offset inside the view. moveTo zeroes that offset, so after a
     * move this returns the raw screen x.
     */
    private int getXByTouch() {
        return (int) (mScreenTouchX - mLocalTouchX);
    }

    private int getYByTouch() {
        // Subtracts initialTouchY rather than mLocalTouchY, and moveTo zeroes both.
        return (int) (mScreenTouchY - initialTouchY);
    }

    public void scheduleHide() {

        // Removing the pending runnable first restarts the 500 ms delay, so repeated calls leave a
        // single alpha update that fires 500 ms after the last call.
        alphaHandler.removeCallbacks(alphaRunnable);
        alphaHandler.postDelayed(alphaRunnable, 500);
    }

    public void setInitPosition(int x, int y) {
        mInitX = x;
        mInitY = y;
    }

    /**
     * widthPercent is a percent of screen width, heightPercent a percent of chathead_size_h;
     * widthPercent 50 on a 1080 px screen gives 540 px. Opacity is reset to full first.
     */
    public void setPositionPercent(int widthPercent, int heightPercent, int margin, int opacity, int position) {
        mParams.alpha = ALPHA_DEFAULT;
        // heightPercent scales the dimension resource while widthPercent scales the screen width;
        // both results go only into updatePosition.
        int viewHeight = (int) (getResources().getDimension(R.dimen.chathead_size_h) * (heightPercent / 100f));
        int viewWidth = (int) (mMetrics.widthPixels * (widthPercent / 100f));
        mPosition = position;
        updatePosition(viewWidth, viewHeight);
        try {
            // If the view is not attached to the window manager, the update throws, and the
            // exception is only printed.
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the display metrics, because rotation changes them, and uses the measured view
     * size. Example: with a 1080x1920 full-screen display, a 200x100 view and margin 10, the rect
     * becomes left 10, top 1810, right 870, bottom 10, and position 0 then places the view at x
     * 440, y 10.
     */
    public void refreshLayout(boolean isFullScreen) {

        Log.e(TAG, "icon updateViewLayout");
        cancelMoveToEdge();
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int screenWidth = mMetrics.widthPixels;
        int screenHeight = mMetrics.heightPixels;
        // Spans one view width beyond each side, two view heights below the top and one view
        // height past the screen height.
        mMoveLimitRect.set(-width, -height * 2, screenWidth + width,
                screenHeight + height);

        mStatusBarHeight = DeviceUtils.getStatusBarHeight(mContext);

        if (isFullScreen) {
            Log.e(TAG, "updateViewLayout isFullScreen");
            mPositionLimitRect.set(mOverMargin, screenHeight - height - mOverMargin,
                    screenWidth - width - mOverMargin, mOverMargin);
        } else {
            Log.e(TAG, "updateViewLayout mStatusBarHeight = " + mStatusBarHeight);
            // Without a soft navigation bar, the status bar height is also taken off the highest
            // allowed y; with a 63 px status bar, the 1810 from the example becomes 1747.
            if (!isHasSoftNavigationBar) {
                mPositionLimitRect.set(mOverMargin, screenHeight - mStatusBarHeight - height - mOverMargin,
                        screenWidth - width - mOverMargin, mOverMargin);
            } else {
                mPositionLimitRect.set(mOverMargin, screenHeight - height - mOverMargin,
                        screenWidth - width - mOverMargin, mOverMargin);
            }
        }
        switch (mPosition) {
            case 0: {
                mParams.x = (screenWidth - width) / 2;
                mParams.y = mPositionLimitRect.bottom;
                break;
            }
            case 1: {
                mParams.x = mPositionLimitRect.left;
                mParams.y = (screenHeight - height) / 2;
                break;
            }
            case 2: {
                mParams.x = mPositionLimitRect.right;
                mParams.y = (screenHeight - height) / 2;
                break;
            }
            default: {
                break;
            }
        }
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
        }
    }

    public float getShape() {
        return mShape;
    }

    /**
     * Always reports STATE_NORMAL.
     */
    public int getState() {
        return STATE_NORMAL;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "icon onConfigurationChanged");
        refreshLayout(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the update listeners stops a running animator from pushing layout updates for a
        // view that is no longer attached.
        if (mMoveEdgeAnimator != null) {
            mMoveEdgeAnimator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);

        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.e(TAG, "icon onSizeChanged");
        refreshLayout(false);
    }

    public void setDraggable(boolean draggable) {
        mIsDraggable = draggable;
    }

    public void setIsLongPressed(boolean isLongPressed) {
        mIsLongPressed = isLongPressed;
    }

    /**
     * Direction 0 snaps to the nearest edge in snapToEdge, 1 snaps to the left limit, 2 snaps to
     * the right limit, and any other value keeps the current position.
     */
    public void setMoveDirection(int moveDirection) {
        // an explicit initial position forces direction 5
        if (mInitX != DEFAULT_X || mInitY != DEFAULT_Y) {
            moveDirection = 5;
        }
        mMoveDirection = moveDirection;
    }

    public void setOverMargin(int overMargin) {
        mOverMargin = overMargin;
    }

    public void setPopup(Dialog dialog) {
        mMainPopup = dialog;
    }

    public void setScale(float scale) {
        // On KitKat and earlier, each child is scaled instead of the view itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void setShape(float shape) {
        mShape = shape;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view cancels any long press and resets the scale. If a move was accepted, the
        // view also snaps without animation before the visibility changes.
        if (visibility != View.VISIBLE) {
            cancelLongPress();
            setScale(SCALE_NORMAL);
            if (mIsMoveAccept) {
                snapToEdge(false);
            }
        }
        super.setVisibility(visibility);
    }

    public void setVisible(boolean isVisible) {
        setScale(SCALE_NORMAL);
        // Failures such as removing a view that was never added, or adding one twice, are printed
        // and do not propagate. Only the add path schedules the idle alpha.
        if (!isVisible) {
            try {
                mWindowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mWindowManager.addView(this, mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scheduleHide();
        }
    }

    public interface OnLongPressListener {
    }

    public interface OnMoveAcceptedListener {
    }

    ImageView imageSetting;
    FrameLayout.LayoutParams imageSettingParams;
    FrameLayout blurBackground;
    FrameLayout.LayoutParams blurBackgroundParams;

    /**
     * imageSetting is null until something assigns it, so calling this earlier throws a
     * NullPointerException.
     */
    public void setSettingButtonBackground(Drawable drawable) {
        imageSetting.setBackground(drawable);
    }
}
