/*
 * Shows a square FrameLayout as its own overlay window and moves it by rewriting the shared
 * mParams x and y, then calling WindowManager.updateViewLayout. dispatchTouchEvent drives the
 * gestures. A down records the start point and arms LongPressHandler. Moves beyond an 8 dp slop
 * drag the window. An up either snaps the window through snapToEdge and moveTo or, if it never
 * moved, clicks the view and its children. refreshLayout rebuilds mPositionLimitRect from the
 * display metrics and measured size, and moveTo clamps every snap target to it. After each
 * interaction postAlphaHide schedules a fade to mAlpha 800 ms later, which the next touch cancels.
 */
package com.lornerex.view.floating;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabenia.customnavbar.R;

import app.device.AppUtils;

import java.lang.ref.WeakReference;

/**
 * A floating view is always visible on top of other screens. You may drag it,
 * click it, or long press it. After a drag it is moved to the nearest edge.
 */
public class FloatingView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Scale used when the view is not pressed; it is applied at construction, on release and when
     * hiding.
     */
    public static final float SCALE_NORMAL = 1.f;

    /**
     * Normal state.
     */
    static final int STATE_NORMAL = 0;

    /**
     * Intersecting state.
     */
    static final int STATE_INTERSECTING = 1;

    /**
     * Finishing state.
     */
    static final int STATE_FINISHING = 2;

    /**
     * Window parameters shared by every positioning method; because gravity is TOP|LEFT, x and y
     * are the window's top-left corner in screen pixels.
     */
    public final WindowManager.LayoutParams mParams;

    /**
     * Integer.MIN_VALUE sentinels meaning setInitPosition was never called; setMoveDirection
     * compares against them to choose direction 5.
     */
    static final int DEFAULT_X = Integer.MIN_VALUE;
    static final int DEFAULT_Y = Integer.MIN_VALUE;

    /**
     * Duration of the animation that moves the view to an edge.
     */
    private static final long MOVE_TO_EDGE_DURATION = 100L;

    /**
     * Overshoot tension for the move to an edge.
     */
    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1f;

    /**
     * Scaling factor on pressed.
     */
    private static final float SCALE_PRESSED = 0.92f;

    /**
     * Default alpha value.
     */
    public static final float ALPHA_DEFAULT = 0.9f;

    /**
     * Alpha value the view fades to while idle.
     */
    public float mAlpha = 0.5f;

    /**
     * A window context for this view.
     */
    private Context mContext;

    /**
     * Shared instance of {@link WindowManager}.
     */
    public final WindowManager mWindowManager;

    /**
     * Shared instance of {@link DisplayMetrics}.
     */
    private final DisplayMetrics mMetrics;

    /**
     * Handler that reports long presses.
     */
    private final LongPressHandler mLongPressHandler;

    /**
     * Interpolator for move the view to the left or right edge.
     */
    private final TimeInterpolator mMoveEdgeInterpolator;

    /**
     * A margin of the screen edge.
     */
    private int mOverMargin;

    /**
     * The movement direction: 0 nearest edge, 1 left, 2 right, 5 initial
     * position.
     */
    private int mMoveDirection;

    /**
     * A rectangle for the screen area, extended by the view size.
     */
    public final Rect mMoveLimitRect;

    /**
     * A rectangle for the limit position; The view is allowed to move inside
     * this limitation.
     */
    private final Rect mPositionLimitRect;

    /**
     * Status bar height from the platform dimen, or 0 when getIdentifier finds no such resource;
     * refreshLayout takes it off the bottom limit outside the forced case.
     */
    private final int mStatusBarHeight;
    /**
     * Delayed-fade machinery: postAlphaHide reposts alphaRunnable on this handler, and clearAlpha
     * removes it.
     */
    private Handler alphaHandler;
    private Runnable alphaRunnable;

    FrameLayout blurBackground;
    FrameLayout.LayoutParams blurBackgroundParams;
    ImageView imageSetting;
    FrameLayout.LayoutParams imageSettingParams;

    /**
     * True only when the platform bool config_showNavigationBar exists and is set; outside
     * landscape it makes refreshLayout keep the full screen height as the vertical range.
     */
    private boolean isHasSoftNavigationBar;
    /**
     * Window position and raw touch point captured on ACTION_DOWN; getYByTouch adds the vertical
     * finger travel to initialY.
     */
    int initialX;
    int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Raw screen coordinates of the latest touch event.
     */
    private float mScreenTouchX;
    private float mScreenTouchY;
    /**
     * Touch point inside the view at ACTION_DOWN; getXByTouch subtracts it so the grabbed point
     * stays under the finger horizontally.
     */
    private float mLocalTouchX;
    private float mLocalTouchY;
    /**
     * Down time of the current gesture; move and up events carrying another down time are
     * swallowed.
     */
    private long mTouchDownTime;
    /**
     * When true at ACTION_UP, the tap click is skipped; dismiss sets it, and accepted moves clear
     * it.
     */
    private boolean mIsLongPressed;
    /**
     * dispatchTouchEvent consumes and ignores every event until this is true; onPreDraw sets it
     * after the first placement.
     */
    private boolean mIsDraggable;
    /**
     * Becomes true once the finger passes the slop or the long-press message fires; it makes
     * ACTION_UP snap instead of click, and moveTo resets it.
     */
    public boolean mIsMoveAccept;
    private ValueAnimator mMoveEdgeAnimator;
    /**
     * Axis chosen by snapToEdge for moveTo: 3 (bottom) and 4 (top) animate y, and any other value
     * animates x.
     */
    private int moveOrientation;
    private Dialog mMainPopup;
    /**
     * Position given to setInitPosition; onPreDraw uses it when the direction is 5.
     */
    private int mInitX = DEFAULT_X, mInitY = DEFAULT_Y;
    private float mShape;
    private View.OnTouchListener mOnTouchListener;
    public OnLongPressListener onLongPressListener;

    /**
     * Drag slop in dp, multiplied by the display density; at density 2.0 it becomes 16 px.
     */
    private static final float MOVE_THRESHOLD_DP = 8.0f;
    /**
     * Long-press delay of 1.5 times the system timeout; a 500 ms system value gives 750 ms.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (ViewConfiguration.getLongPressTimeout() * 1.5f);


    public FloatingView(Context context) {
        super(context);
        this.mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mMetrics = new DisplayMetrics();
        // Metrics are read here and refreshed in refreshLayout; snapToEdge and onPreDraw use
        // whichever copy is current.
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        final int size = (int) getResources().getDimension(R.dimen.chathead_size);
        mParams.width = size;
        mParams.height = size;
        // Uses the priority-phone window type when AppUtils.isOreoOrLater() is false; newer
        // platforms require TYPE_APPLICATION_OVERLAY for overlays.
        if (!AppUtils.isOreoOrLater()) {
            mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Not focusable, so key input stays with the window below. Not touch modal, so touches
        // outside the square reach other windows. No layout limits, so the window may sit partly
        // off screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLongPressHandler = new LongPressHandler(this);
        mMoveEdgeInterpolator = new LinearInterpolator();
        mMoveDirection = 0;
        mMoveLimitRect = new Rect();
        mPositionLimitRect = new Rect();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, hence the positive check.
        if (resourceId > 0) {
            mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            mStatusBarHeight = 0;
        }

        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        isHasSoftNavigationBar = id > 0 && resources.getBoolean(id);
        Log.d("TEST", "isHasSoftNavigationBar = " + isHasSoftNavigationBar);

        alphaHandler = new Handler();
        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "Set hide");
                    animate().alpha(mAlpha)
                            .setDuration(500)
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Schedules the first fade. Placement waits for the first pre-draw, when the view has been
        // measured.
        postAlphaHide();
        getViewTreeObserver().addOnPreDrawListener(this);
        setScale(SCALE_NORMAL);
    }

    /**
     * Clamps the target into mPositionLimitRect, then either jumps there or animates for
     * MOVE_TO_EDGE_DURATION along one axis while setting the other axis at once. For example, with
     * limits 0..1000 a target x of 1200 becomes 1000. The from values serve only as the animation
     * start. The method always ends by clearing the gesture bookkeeping.
     */
    private void moveTo(int fromX, int fromY, int toX, int toY, boolean isAnimate) {
        Log.d("TEST", "Move: + " + moveOrientation + " Cur: " + fromX + " " + fromY + " Goal: " + toX + " " + toY);
        final int newX = Math.min(Math.max(mPositionLimitRect.left, toX), mPositionLimitRect.right);
        final int newY = Math.min(Math.max(mPositionLimitRect.top, toY), mPositionLimitRect.bottom);
        if (isAnimate) {
            // Bottom snap: x is fixed and y animates from fromY; each frame writes the value into
            // mParams and pushes it to the window.
            if (this.moveOrientation == 3) {
                mParams.x = newX;
                mMoveEdgeAnimator = ValueAnimator.ofInt(fromY, newY);
                mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mParams.y = (Integer) animation.getAnimatedValue();
                        try {
                            // updateViewLayout throws IllegalArgumentException when the view is
                            // not attached to the window manager, so frames after a removal are
                            // dropped.
                            mWindowManager.updateViewLayout(FloatingView.this, mParams);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            } else if (this.moveOrientation == 4) {
                mParams.x = newX;
                mMoveEdgeAnimator = ValueAnimator.ofInt(fromY, newY);
                mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mParams.y = (Integer) animation.getAnimatedValue();
                        try {
                            mWindowManager.updateViewLayout(FloatingView.this, mParams);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            } else {
                // Side snap: y is fixed and x animates from fromX.
                mParams.y = newY;
                mMoveEdgeAnimator = ValueAnimator.ofInt(fromX, newX);
                mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mParams.x = (Integer) animation.getAnimatedValue();
                        try {
                            mWindowManager.updateViewLayout(FloatingView.this, mParams);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            }
            mMoveEdgeAnimator.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimator.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimator.start();
            // Schedules the fade when the snap animation ends.
            mMoveEdgeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    postAlphaHide();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else if (mParams.x != newX || mParams.y != newY) {
            mParams.x = newX;
            mParams.y = newY;
            mWindowManager.updateViewLayout(this, mParams);
        }
        // Clears the touch origins and mIsMoveAccept filled by ACTION_DOWN, so the finished
        // gesture leaves no drag state behind.
        mLocalTouchX = 0;
        mLocalTouchY = 0;
        initialTouchX = 0;
        initialTouchY = 0;
        initialX = 0;
        initialY = 0;
        mIsMoveAccept = false;
    }

    /**
     * Called when the floated view is moving; The implementation moves the
     * floated view along with the swipe.
     */
    private void updatePosition(int x, int y) {
        // Positions are not clamped here, so a drag can carry the window past mPositionLimitRect
        // until snapToEdge runs.
        mParams.x = x;
        mParams.y = y;
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the floated view is stopped moving, so the floated view is
     * aligned with the nearest available edge.
     */
    private void snapToEdge(boolean isAnimate) {

        // Current position derived from the finger, not read from mParams.
        final int x = getXByTouch();
        final int y = getYByTouch();

        Log.d("TEST", "t: " + mPositionLimitRect.top + " b: " + mPositionLimitRect.bottom);
        int newX = 0;
        if (mMoveDirection == 0) {
            int newY;
            // Direction 0: y within one view height of the bottom limit snaps down (orientation
            // 3), y below one view height snaps to the top limit (4), and anything else goes left
            // or right (2). For example, with a bottom limit of 1800 and a height of 150, y 1700
            // exceeds 1650 and goes to 1800.
            if (y > mPositionLimitRect.bottom - mParams.height) {
                this.moveOrientation = 3;
                newX = x;
                newY = mPositionLimitRect.bottom;
            } else if (y < mParams.height) {
                this.moveOrientation = 4;
                newX = x;
                newY = mPositionLimitRect.top;
            } else {
                // Screen width 1080 and view 150 give halfScreen 465, so x 500 snaps to the right
                // limit.
                final int halfScreen = (mMetrics.widthPixels - getWidth()) / 2;
                final boolean right = (x > halfScreen);
                this.moveOrientation = 2;
                newX = (right) ? mPositionLimitRect.right : mPositionLimitRect.left;
                newY = y;
            }
            moveTo(x, y, newX, newY, isAnimate);
            return;
        } else if (mMoveDirection == 1) {
            newX = mPositionLimitRect.left;
        } else if (mMoveDirection == 2) {
            newX = mPositionLimitRect.right;
        } else {
            // Any other direction, including 5, only re-clamps the current position.
            moveTo(x, y, x, y, isAnimate);
            return;
        }
        // Applies the horizontal target of directions 1 and 2, their only move.
        moveTo(x, y, newX, y, isAnimate);
    }

    /**
     * Cancels the animation for the gravity to the edge.
     */
    private void cancelEdgeAnimation() {
        // Only a started animator is cancelled and dropped; cancel also triggers its end listener,
        // which reposts the fade.
        if (mMoveEdgeAnimator != null && mMoveEdgeAnimator.isStarted()) {
            mMoveEdgeAnimator.cancel();
            mMoveEdgeAnimator = null;
        }
    }

    /**
     * Left edge that keeps the grabbed point under the finger; raw x 600 with local x 40 gives
     * 560.
     */
    private int getXByTouch() {
        return (int) (mScreenTouchX - mLocalTouchX);
    }

    /**
     * Starting y plus vertical finger travel; initialY 300, a down at raw 500 and a current raw
     * 560 give 360.
     */
    private int getYByTouch() {
        return (int) (initialY + (mScreenTouchY - initialTouchY));
    }

    /**
     * Delivers LONG_PRESSED on the thread that created it and holds the view weakly, dropping
     * queued messages once the view is gone. On delivery it marks the gesture as a move, so the
     * release snaps instead of clicking, then notifies the listener.
     */
    static class LongPressHandler extends Handler {
        private static final int LONG_PRESSED = 0;

        private WeakReference<FloatingView> mFloatingView;

        LongPressHandler(FloatingView iconView) {
            mFloatingView = new WeakReference<>(iconView);
        }

        @Override
        public void handleMessage(Message msg) {
            final FloatingView floatingView = mFloatingView.get();
            if (floatingView == null) {
                removeMessages(LONG_PRESSED);
                return;
            }
            floatingView.mIsMoveAccept = true;
            floatingView.onLongPressListener.onLongPress(floatingView);
        }
    }


    /**
     * Removing before posting leaves at most one pending fade and restarts the 800 ms countdown on
     * each call.
     */
    public void postAlphaHide() {
        alphaHandler.removeCallbacks(alphaRunnable);
        alphaHandler.postDelayed(alphaRunnable, 800);
    }

    /**
     * Sizes the square window from the chathead_size dimen by percent, e.g. 60 px at 150 gives
     * 90x90, and applies the new idle alpha at once.
     */
    public void setSizeAndAlpha(int percent, float alpha) {
        Log.d("TEST", "Alpha = " + alpha);
        this.mAlpha = alpha;
        setAlpha(mAlpha);

        float defaultSize = getResources().getDimension(R.dimen.chathead_size);
        mParams.width = (int) (defaultSize * (percent / 100.f));
        mParams.height = mParams.width;
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInitPosition(int x, int y) {
        this.mInitX = x;
        this.mInitY = y;
    }

    /**
     * Rebuilds the limits from the current metrics and measured size. x is then placed according
     * to the direction, and y is rescaled to the new height range. forcedEdge, or a soft
     * navigation bar outside landscape, keeps the full height as the range; otherwise the status
     * bar height is also taken off the bottom.
     */
    public void refreshLayout(boolean forcedEdge) {
        Log.e("TEST", "updateViewLayout");
        cancelEdgeAnimation();
        // With the margin zeroed, the x limits run from 0 to screen width minus view width.
        mOverMargin = 0;

        final int prevLimitWidth = mPositionLimitRect.width();
        final int prevLimitHeight = mPositionLimitRect.height();
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        final int screenWidth, screenHeight;
        final int floatingWidth = getMeasuredWidth();
        final int floatingHeight = getMeasuredHeight();
        screenWidth = mMetrics.widthPixels;
        screenHeight = mMetrics.heightPixels;
        // Screen 1080x1920 with a 150 px view gives -150, -300, 1230, 2070.
        mMoveLimitRect.set(-floatingWidth, -floatingHeight * 2,
                screenWidth + floatingWidth, screenHeight + floatingHeight);
        if (forcedEdge || (isHasSoftNavigationBar && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            mPositionLimitRect.set(
                    -mOverMargin,
                    0,
                    screenWidth - floatingWidth + mOverMargin,
                    screenHeight - floatingHeight);
        } else {
            mPositionLimitRect.set(
                    -mOverMargin,
                    0,
                    screenWidth - floatingWidth + mOverMargin,
                    screenHeight - mStatusBarHeight - floatingHeight);
        }
        switch (mMoveDirection) {
            case 0: {
                // Nearest edge
                final int baseX = (screenWidth - floatingWidth) / 2;
                // Screen 1080 and view 150 give baseX 465; x 700 goes to the right limit 930.
                mParams.x = (mParams.x > baseX)
                        ? mPositionLimitRect.right
                        : mPositionLimitRect.left;
                break;
            }
            case 1: {
                // Left edge
                mParams.x = mPositionLimitRect.left;
                break;
            }
            case 2: {
                // Right edge
                mParams.x = mPositionLimitRect.right;
                break;
            }
            default: {
                // Keep the relative horizontal position
                int val = (int) (((float) (mParams.x * mPositionLimitRect.width())) / prevLimitWidth + 0.5f);
                mParams.x = Math.min(Math.max(mPositionLimitRect.left, val), mPositionLimitRect.right);
                break;
            }
        }
        // Same rescale for y over the previous and new height ranges.
        int val = (int) (((float) (mParams.y * mPositionLimitRect.height())) / prevLimitHeight + 0.5f);
        mParams.y = Math.min(Math.max(mPositionLimitRect.top, val), mPositionLimitRect.bottom);
        // Stops any running fade and shows the idle alpha at once.
        animate().cancel();
        setAlpha(mAlpha);
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops both the pending and the running fade and restores the default 0.9 alpha, which stays
     * while the finger is down.
     */
    public void clearAlpha() {
        Log.d("TEST", "Clear alpha");
        alphaHandler.removeCallbacks(alphaRunnable);
        animate().cancel();
        setAlpha(ALPHA_DEFAULT);
    }

    /**
     * Adds the window, rebuilds the limits, starts at the default alpha and restarts the fade
     * countdown.
     */
    public void show() {
        setVisible(true);
        refreshLayout(false);
        setAlpha(ALPHA_DEFAULT);
        postAlphaHide();
    }

    /**
     * The window is removed only when the popup is not showing; mIsLongPressed is set so that a
     * later release is not treated as a click.
     */
    public void dismiss() {
        postAlphaHide();
        if (!isPopupShowing()) {
            mIsLongPressed = true;
            try {
                mWindowManager.removeView(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events are consumed even when ignored, so nothing beneath the view receives them.
        if (getVisibility() != View.VISIBLE || !mIsDraggable) {
            return true;
        }
        mScreenTouchX = ev.getRawX();
        mScreenTouchY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Runs before clearAlpha, so the fade that the cancel reposts through
                // onAnimationEnd is removed again.
                cancelEdgeAnimation();
                clearAlpha();
                initialTouchX = mScreenTouchX;
                initialTouchY = mScreenTouchY;
                mLocalTouchX = ev.getX();
                mLocalTouchY = ev.getY();
                initialX = mParams.x;
                initialY = mParams.y;
                mIsMoveAccept = false;
                setScale(SCALE_PRESSED);
                updatePosition(getXByTouch(), getYByTouch());
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                // Removing before sending keeps a single pending long press per gesture.
                mLongPressHandler.sendEmptyMessageDelayed(LongPressHandler.LONG_PRESSED, LONG_PRESS_TIMEOUT);
                mTouchDownTime = ev.getDownTime();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // In an accepted move the pending long press is dropped and the long-press flag
                // cleared.
                if (mIsMoveAccept) {
                    mIsLongPressed = false;
                    mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                }
                if (mTouchDownTime != ev.getDownTime()) {
                    return true;
                }
                final float touchSlop = MOVE_THRESHOLD_DP * mMetrics.density;
                // No drag while the popup shows, and none until the finger leaves the square slop
                // around the down point on either axis; after that, every move is accepted.
                if (isPopupShowing() || (!mIsMoveAccept
                        && Math.abs(mScreenTouchX - initialTouchX) < touchSlop
                        && Math.abs(mScreenTouchY - initialTouchY) < touchSlop)) {
                    return true;
                }
                mIsMoveAccept = true;
                updatePosition(getXByTouch(), getYByTouch());
                Log.e("XXXXXXXXX", "Move: " + ev.getRawY() + " " + ev.getY() + " " + getYByTouch());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final boolean isLongPressed = mIsLongPressed;
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                if (mTouchDownTime != ev.getDownTime()) {
                    return true;
                }
                setScale(SCALE_NORMAL);
                // A drag snaps with animation. A tap that was neither dragged, long-pressed nor
                // cancelled clicks the view and then each child.
                if (mIsMoveAccept) {
                    snapToEdge(true);
                } else if (!isLongPressed && ev.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                    for (int i = 0, n = getChildCount(); i < n; i++) {
                        getChildAt(i).performClick();
                    }
                }
                postAlphaHide();
                break;
            }
        }
        // The external listener receives each event that passed the early checks, after the
        // internal handling.
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, ev);
        }
        return true;
    }

    public boolean isPopupShowing() {
        // Reads the Dialog given to setPopup.
        return mMainPopup.isShowing();
    }

    public void hide() {
        setVisible(false);
    }

    public float getShape() {
        return mShape;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout(false);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the update listeners stops a running snap from pushing layout updates for a
        // detached view.
        if (mMoveEdgeAnimator != null) {
            mMoveEdgeAnimator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (mMoveDirection == 5) {
            // Initial position was given
            mParams.x = mInitX;
            mParams.y = mInitY;
            moveTo(mInitX, mInitY, mInitX, mInitY, false);
        } else {
            mParams.x = mPositionLimitRect.left;
            // Screen height 1920 and view 150 give y 885.
            mParams.y = mMetrics.heightPixels / 2 - getMeasuredHeight() / 2;
        }
        mIsDraggable = true;
        try {
            mWindowManager.updateViewLayout(this, mParams);
        } catch (IllegalArgumentException ignored) {
        }
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLayout(false);
    }

    public void setDraggable(boolean draggable) {
        mIsDraggable = draggable;
    }

    public void setMoveDirection(int moveDirection) {
        // Any initial position set beforehand forces direction 5, so setInitPosition must come
        // before this call to take effect.
        mMoveDirection = (mInitX != DEFAULT_X || mInitY != DEFAULT_Y)
                ? 5 : moveDirection;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.onLongPressListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    public void setOverMargin(int margin) {
        mOverMargin = margin;
    }

    public void setPopup(Dialog popup) {
        this.mMainPopup = popup;
    }

    public void setScale(float scale) {
        // On KitKat and earlier, the children are scaled instead of the view itself.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            for (int i = 0, n = getChildCount(); i < n; i++) {
                View child = getChildAt(i);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void setSettingButtonBackground(Drawable d) {
        imageSetting.setBackground(d);
    }

    public void setShape(float shape) {
        mShape = shape;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding cancels a pending long press and resets the scale. If a drag was under way, it
        // also snaps without animation.
        if (visibility != View.VISIBLE) {
            cancelLongPress();
            setScale(SCALE_NORMAL);
            if (mIsMoveAccept) {
                snapToEdge(false);
            }
            mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
        }
        super.setVisibility(visibility);
    }

    /**
     * Adds or removes the overlay window instead of changing View visibility; failures such as
     * adding twice are caught and logged.
     */
    public void setVisible(boolean visible) {
        setScale(SCALE_NORMAL);
        if (!visible) {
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
            postAlphaHide();
        }
    }

    /**
     * Callback that LongPressHandler runs when the long-press delay passes.
     */
    public interface OnLongPressListener {

        void onLongPress(FloatingView view);
    }
}
