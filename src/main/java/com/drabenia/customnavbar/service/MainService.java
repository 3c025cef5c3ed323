/*
 * Runs a foreground service that keeps a floating navigation bar on screen as a window overlay and
 * turns touches on it into system actions, which are carried out by a separate accessibility
 * service. onCreate inflates one layout holding both a thin handle (mFloatingViewIcon) and the
 * expanded button row (mNavBarContainer), wraps it in a FloatingNavView, attaches gesture
 * listeners and builds the persistent notification. onStartCommand then reads the stored settings,
 * attaches the view through FloatingViewManager, sizes both parts for the chosen screen edge and
 * expands the bar. Taps and long presses go to performAction, and swipes go to toggleNavBar, which
 * swaps handle and row through paired hide and show animations. An auto-hide timer collapses the
 * bar after the configured number of idle seconds, and every gesture except a double tap restarts
 * it.
 */
package com.drabenia.customnavbar.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.ColorUtils;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.activities.HideIconActivity;
import com.drabenia.customnavbar.activities.NavMainActivity;
import com.drabenia.customnavbar.activities.ScreenShotActivity;
import com.drabenia.customnavbar.activities.ShowIconActivity;
import com.drabenia.customnavbar.activities.SplashActivity;
import com.drabenia.customnavbar.controller.ActionController;
import com.drabenia.customnavbar.gesture.GestureListener;
import com.drabenia.customnavbar.overlay.FloatingNavView;
import com.drabenia.customnavbar.overlay.FloatingViewCallbacks;
import com.drabenia.customnavbar.overlay.FloatingViewManager;
import com.drabenia.customnavbar.prefs.SettingsStore;
import com.drabenia.customnavbar.utils.DeviceUtils;
import app.device.AppUtils;
import app.device.PermissionUtils;
import com.drabenia.customnavbar.utils.TimeOutOptions;
import app.device.ToastHelper;

public class MainService extends Service implements FloatingViewCallbacks {
    private static final float MOVE_THRESHOLD_DP = 24f;

    LayoutAnimationController animControllerRight;
    LayoutAnimationController animControllerLeft;
    LayoutAnimationController animControllerFadeIn;
    LayoutAnimationController animControllerFadeOut;
    public static String INTENT_FLOATING = "floating";
    /**
     * Root inflated from nav_bar_layout; it holds both the handle and the button row and is the
     * only child added to mFloatingView.
     */
    private ViewGroup mFloatingViewLayout;
    public static String TAG = "NavBarService";
    /**
     * Attaches mFloatingView to the window in onStartCommand and detaches its views; set to null
     * in onDestroy, which is why detachFloatingManager checks for null.
     */
    private FloatingViewManager mFloatingViewManager;
    /**
     * The same options object is passed on every attach, including the retry after a failed
     * attach.
     */
    private FloatingViewManager.FloatingViewOptions options;
    /**
     * Collapsed-state handle; onStartCommand gives it a thickness of 1/8 of the bar diameter and
     * tints its drawable with the bar colour.
     */
    public ImageView mFloatingViewIcon;
    /**
     * Button 2 keeps its layout image; buttons 1 and 3 get the back and recents icons, exchanged
     * when SWAP_BUTTON is set.
     */
    private ImageView mNavIv_1, mNavIv_2, mNavIv_3;
    /**
     * Touch targets for the three buttons; setupNavButtonListeners compares a view's id with these
     * containers' ids to decide which button was pressed.
     */
    private FrameLayout mNavIv_container_1, mNavIv_container_2, mNavIv_container_3;
    /**
     * Expanded row of buttons; it starts GONE and toggleNavBar alternates it with the handle.
     */
    public LinearLayout mNavBarContainer;
    private FloatingNavView mFloatingView;
    Animation action_animation;
    /**
     * Shared controller whose app launcher runs action code 1019.
     */
    private ActionController mController;
    public Vibrator vibrator;
    /**
     * applyAutoHide always removes autoHideRunable before posting it again, so at most one
     * collapse is pending on this handler.
     */
    private Handler autoHideHandle;
    private Runnable autoHideRunable;

    /**
     * The six animations are loaded once in loadAnimations; toggleNavBar replaces the listeners on
     * the three hide animations at each call, so what happens when one ends depends on the latest
     * call.
     */
    public Animation animation_show_right;
    private Animation animation_hide_right;
    public Animation animation_show_left;
    private Animation animation_hide_left;
    private Animation animation_hide_bottom;
    public Animation animation_show_bottom;
    private DisplayMetrics mMetrics;

    int iconWidth, iconHeight;
    /**
     * Filled from settings in onStartCommand; displayWidth and displayHeight are percentages
     * (divided by 100f), autoHideTime is in seconds, and displayOpacity is read as a percentage
     * and then converted in place to a 0–255 alpha.
     */
    int displayWidth, displayHeight, displayMargin, displayColor, displayOpacity, autoHideTime, displayVibrationStrength;
    /**
     * When isHideActivation is set the handle keeps its size but shows no image; displaySwapButton
     * exchanges back and recents between buttons 1 and 3 for icons, taps and long presses.
     */
    boolean isHideActivation, displaySwapButton, displayShadow;
    boolean displayVibration = true;
    /**
     * 2 lays the bar out on the right edge (the default), 1 on the left and anything else along
     * the bottom; toggleNavBar starts animations only for 0, 1 and 2.
     */
    int displayPosition;

    /**
     * Action codes run by long presses, loaded in loadPreferences from the keys action_down,
     * action_up and action_left respectively.
     */
    public int action_home;
    public int action_back;
    public int action_recent;

    /**
     * Per-button pair of strings handed to the app launcher when that button's long-press code is
     * 1019; each defaults to an empty string.
     */
    private String pkg_app_home, atc_app_home;
    private String pkg_app_back, atc_app_back;
    private String pkg_app_recent, atc_app_recent;
    private boolean isMoving = false;
    private boolean isHasSoftKey;
    private boolean isMoveToSetting;

    /**
     * Which button an action was triggered from
     */
    private static final int TYPE_BACK = 1;
    private static final int TYPE_HOME = 2;
    private static final int TYPE_RECENT = 3;

    private int mCurrentType = TYPE_BACK;

    /**
     * Built once in onCreate and passed to startForeground on each start command.
     */
    private Notification notificationShow, notificationHide;
    private boolean mAutomaticBrightAvailable;
    private int indexFavor;
    private int indexSetting;
    private int indexBrightness;
    private int indexSound;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private int screenWidth;
    private int screenHeight;
    /**
     * Fetched in onCreate; addNavBarViewToWindow fetches it again only if it is null.
     */
    private WindowManager windowManager;

    /**
     * Shared collapse listener: once the row's hide animation ends, the row goes GONE and the
     * handle becomes visible and slides in with the show animation for the current edge; for
     * positions other than 0, 1 and 2 the handle appears without animation.
     */
    private Animation.AnimationListener animationListenerHide = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mNavBarContainer.setVisibility(View.GONE);
            mFloatingViewIcon.setVisibility(View.VISIBLE);
            if (displayPosition == 2) {
                mFloatingViewIcon.startAnimation(animation_show_right);
            } else if (displayPosition == 1) {
                mFloatingViewIcon.startAnimation(animation_show_left);

            } else if (displayPosition == 0) {
                mFloatingViewIcon.startAnimation(animation_show_bottom);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Detaches through the manager and then also asks the window manager to remove mFloatingView;
     * WindowManager.removeView throws IllegalArgumentException when the view is no longer
     * attached, and that case is caught and printed.
     */
    public void removeFloatingView() {
        detachFloatingManager();
        try {
            windowManager.removeView(mFloatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, never bound.
        return null;
    }

    /**
     * Restarts the collapse timer: any pending collapse is dropped, then a new one is posted after
     * delayTime seconds, e.g. 5 becomes 5000 ms; 0 leaves no timer running. Because each gesture
     * calls this, every touch pushes the collapse further back.
     */
    public void applyAutoHide(int delayTime) {
        Log.d(TAG, "applyAutoHide " + delayTime);
        autoHideHandle.removeCallbacks(autoHideRunable);

        if (delayTime != 0) {
            autoHideHandle.postDelayed(autoHideRunable, delayTime * 1000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mController = ActionController.getInstance(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // A Handler created without a looper uses the current thread's, and a Service's onCreate
        // runs on the main thread, so the runnable touches views on the UI thread.
        autoHideHandle = new Handler();
        autoHideRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Collapses with isVertical false, which toggleNavBar ignores when collapsing;
                    // any exception is printed so a failed collapse cannot crash the service.
                    toggleNavBar(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };



        // The notification must exist before the first onStartCommand, which passes it to
        // startForeground.
        createShowNotification();

        // Must run before anything calls toggleNavBar, which uses the hide and show animations
        // directly.
        loadAnimations();
        // floating view
        mFloatingViewLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.nav_bar_layout, null, false);
        mFloatingViewIcon = mFloatingViewLayout.findViewById(R.id.floatingview_icon);

        mNavIv_1 = mFloatingViewLayout.findViewById(R.id.nav_iv_1);
        mNavIv_2 = mFloatingViewLayout.findViewById(R.id.nav_iv_2);
        mNavIv_3 = mFloatingViewLayout.findViewById(R.id.nav_iv_3);

        mNavIv_container_1 = mFloatingViewLayout.findViewById(R.id.nav_iv_1_container);
        mNavIv_container_2 = mFloatingViewLayout.findViewById(R.id.nav_iv_2_container);
        mNavIv_container_3 = mFloatingViewLayout.findViewById(R.id.nav_iv_3_container);

        mNavBarContainer = mFloatingViewLayout.findViewById(R.id.nav_bar_container);
        // The row starts hidden; onStartCommand expands it after sizing.
        mNavBarContainer.setVisibility(View.GONE);
        mFloatingView = new FloatingNavView(this);
        mFloatingView.addView(mFloatingViewLayout);
        // The whole floating view, each button container and the row all get their own gesture
        // listener; only the three containers' ids match a button, so on the other views taps and
        // long presses do nothing and only swipes and double taps act.
        setupNavButtonListeners(mFloatingView);

        setupNavButtonListeners(mNavIv_container_1);
        setupNavButtonListeners(mNavIv_container_2);
        setupNavButtonListeners(mNavIv_container_3);
        setupNavButtonListeners(mNavBarContainer);

        mFloatingViewManager = new FloatingViewManager(this, this);
        options = new FloatingViewManager.FloatingViewOptions();
        options.shape = 1.4142f;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        isHasSoftKey = DeviceUtils.hasSoftNavigationBar(windowManager);

        // Without overlay permission, SplashActivity is opened in a new task (a service has no
        // task of its own); the service keeps running, and onStartCommand stops it if the
        // permission is still missing.
        if (!PermissionUtils.canDrawOverlays(this)) {
            Intent me = new Intent(this, SplashActivity.class);
            me.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(me);
        }

        // The display metrics are captured only here, whether or not the nav bar is enabled yet.
        // onStartCommand reads them when sizing the bar.
        mMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
    }

    private void createShowNotification() {
        notificationShow = createForegroundNotification();
    }

    /**
     * Removing the pending auto-hide stops the runnable from running toggleNavBar against views
     * after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        autoHideHandle.removeCallbacks(autoHideRunable);
        detachFloatingManager();
        mFloatingViewManager = null;
    }

    /**
     * Removal errors are caught and printed so teardown continues even when the views were never
     * attached or are already gone.
     */
    private void detachFloatingManager() {
        if (mFloatingViewManager != null) {
            try {
                mFloatingViewManager.removeAllViews();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ongoing, minimum-priority notification whose custom layout has three tap areas
     * opening NavMainActivity, ShowIconActivity and HideIconActivity. All three PendingIntents use
     * request code 0, but each targets a different activity, so they do not match one another and
     * none replaces another.
     */
    private Notification createForegroundNotification() {
        Intent mainIntent = new Intent(this, NavMainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent pendingMain = PendingIntent.getActivity(this, 0, mainIntent, 0);

        Intent showIntent = new Intent(this, ShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingShow = PendingIntent.getActivity(this, 0, showIntent, 0);

        Intent hideIntent = new Intent(this, HideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingHide = PendingIntent.getActivity(this, 0, hideIntent, 0);

        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder;


        String noti_chanel = "";
        // A channel id is set only on Oreo or later, after the channel has been created; earlier
        // versions keep an empty id.
        if (AppUtils.isOreoOrLater()) {
            DeviceUtils.createNotificationChannel(this);
            noti_chanel = "nav_bar_chanel_1";
        }
        // The large icon is the launcher icon scaled to a square of chathead_size on each side.
        builder = new NotificationCompat.Builder(this, noti_chanel)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name) + " is running")
                .setTicker("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(appIcon, (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews contentViewBig = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentViewBig.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingMain);
        contentViewBig.setOnClickPendingIntent(R.id.notification_layout_show_icon_container, pendingShow);
        contentViewBig.setOnClickPendingIntent(R.id.notification_layout_boost_container, pendingHide);

        contentViewBig.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
        contentViewBig.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");

        Notification notification = builder.build();
        // The custom RemoteViews is assigned after build(), replacing the builder's standard
        // content layout with custom_notification.
        notification.contentView = contentViewBig;
        return notification;
    }

    /**
     * Steps run in a fixed order: read the show-icon extra, go foreground, handle the stop and
     * update actions, check the enable flag and permission, attach the view, read settings, lay
     * out for the edge, expand, tint, and finally detach again if the icon should not show.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        boolean isShowIcon = true;
        if (intent != null) {
            isShowIcon = intent.getBooleanExtra("is_show_icon", true);
        }

        // Runs on every start, before any early return, so the stop path also enters the
        // foreground state briefly before leaving it.
        startForeground(105, notificationShow);

        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.cc.foregroundservice.action.stopforeground")) {
            Log.i(TAG, "Stop Service");
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.cc.foregroundservice.action.updatedata")) {
            Log.i(TAG, "Update Service DATA");
            // The update action reloads only the action codes and app targets; size, colour and
            // position changes take effect only on a normal start.
            loadPreferences();
            return START_STICKY;
        }

        // Stops the service when the nav bar is turned off in settings or overlay permission is
        // missing, before anything is attached.
        if (!DeviceUtils.isNavBarEnabled(this) || !PermissionUtils.canDrawOverlays(this)) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // If the first attach throws, all views are removed and the attach is tried once more
        // outside any catch.
        try {
            // attach
            mFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(FloatingNavView.SCALE_NORMAL);
        } catch (Exception e2) {
            e2.printStackTrace();
            mFloatingViewManager.removeAllViews();
            mFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(FloatingNavView.SCALE_NORMAL);
        }

        initWindow();

        // Seconds before auto-collapse; the default 0 disables it.
        autoHideTime = SettingsStore.getInstance(this).getInt("time_out", 0);
        applyAutoHide(autoHideTime);

        isHideActivation = SettingsStore.getInstance(this).getBoolean("hide_activation", false);
        displaySwapButton = SettingsStore.getInstance(this).getBoolean("SWAP_BUTTON", false);
        displayShadow = SettingsStore.getInstance(this).getBoolean("shadow", true);
        displayVibration = SettingsStore.getInstance(this).getBoolean("vibration", true);
        displayVibrationStrength = SettingsStore.getInstance(this).getInt("vibration_strength", 50);
        displayWidth = SettingsStore.getInstance(this).getInt("floatingview_width", 50);
        displayHeight = SettingsStore.getInstance(this).getInt("floatingview_height", 50);
        displayMargin = SettingsStore.getInstance(this).getInt("floatingview_margin", 5);

        displayColor = SettingsStore.getInstance(this).getInt("color", TimeOutOptions.Defaults.DEFAULT_COLOR);
        displayOpacity = SettingsStore.getInstance(this).getInt("floatingview_opacity", 80);
        loadPreferences();

        // Percentage to 0–255 alpha with the multiplication done first so integer division does
        // not truncate early, e.g. 80 gives 255 * 80 / 100 = 204.
        displayOpacity = 255 * displayOpacity / 100;
        int calculateCol = ColorUtils.setAlphaComponent(displayColor, displayOpacity);
        // Position is read after the percentage conversion and before any layout below uses it.
        displayPosition = SettingsStore.getInstance(this).getInt("bar_position", 2);

        if (displaySwapButton) {
            mNavIv_1.setImageResource(R.drawable.ic_recent1_60dp);
            mNavIv_3.setImageResource(R.drawable.ic_back1_60dp);
        } else {
            mNavIv_1.setImageResource(R.drawable.ic_back1_60dp);
            mNavIv_3.setImageResource(R.drawable.ic_recent1_60dp);
        }

        mFloatingView.setOverMargin(displayMargin);
        mFloatingView.setPositionPercent(displayWidth, displayHeight, displayMargin, displayOpacity, displayPosition);

        // Bar thickness is the chathead_size_h dimension scaled by the height percentage, e.g. 60
        // px at 50 gives 30 px, and each button then gets 30 / 4 = 7 px of padding on every side.
        int bar_diameter = (int) (getResources().getDimension(R.dimen.chathead_size_h) * (displayHeight / 100f));
        mNavIv_container_1.setPadding(bar_diameter / 4, bar_diameter / 4, bar_diameter / 4, bar_diameter / 4);
        mNavIv_container_2.setPadding(bar_diameter / 4, bar_diameter / 4, bar_diameter / 4, bar_diameter / 4);
        mNavIv_container_3.setPadding(bar_diameter / 4, bar_diameter / 4, bar_diameter / 4, bar_diameter / 4);

        // Bar length runs along the chosen edge: screen width for the bottom, screen height for
        // either side, scaled by the width percentage, e.g. 2000 px at 50 gives 1000 px.
        int bar_width = mMetrics.widthPixels;
        if (displayPosition == 2 || displayPosition == 1) {
            bar_width = mMetrics.heightPixels;
        }
        bar_width = (int) (bar_width * (displayWidth / 100f));

        // Right edge: the handle is 1/8 of the bar thickness wide (30 px gives 3 px) and as long
        // as the bar.
        if (displayPosition == 2) {
            FrameLayout.LayoutParams iconLParams = (FrameLayout.LayoutParams) mFloatingViewIcon.getLayoutParams();
            iconLParams.width = bar_diameter / 8;
            iconLParams.height = bar_width;
            iconLParams.gravity = Gravity.RIGHT;
            iconLParams.setMargins((int) getResources().getDimension(R.dimen.slide_margin), 0, 0, 0);

            if (isHideActivation) {
                mFloatingViewIcon.setImageDrawable(null);
            } else {
                mFloatingViewIcon.setImageResource(R.drawable.cc_bar_right);
            }

            RelativeLayout.LayoutParams barLParams = (RelativeLayout.LayoutParams) mNavBarContainer.getLayoutParams();
            barLParams.width = bar_diameter;
            barLParams.height = bar_width;
            barLParams.setMargins((int) getResources().getDimension(R.dimen.slide_margin), 0, 0, 0);

            // A bar shorter than the full edge uses the right-edge drawable, tinted further down
            // if it is a GradientDrawable; a full-length bar gets the flat colour instead.
            if (displayWidth != 100) {
                mNavBarContainer.setBackgroundResource(R.drawable.nav_bar_right);
            } else {
                mNavBarContainer.setBackgroundColor(calculateCol);
            }

        } else if (displayPosition == 1) {
            FrameLayout.LayoutParams iconLParams = (FrameLayout.LayoutParams) mFloatingViewIcon.getLayoutParams();
            iconLParams.width = bar_diameter / 8;
            iconLParams.height = bar_width;
            iconLParams.gravity = Gravity.LEFT;
            iconLParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.slide_margin), 0);
            if (isHideActivation) {
                mFloatingViewIcon.setImageDrawable(null);
            } else {
                mFloatingViewIcon.setImageResource(R.drawable.cc_bar_left);
            }

            RelativeLayout.LayoutParams barLParams = (RelativeLayout.LayoutParams) mNavBarContainer.getLayoutParams();
            barLParams.width = bar_diameter;
            barLParams.height = bar_width;
            barLParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.slide_margin), 0);
            if (displayWidth != 100) {
                mNavBarContainer.setBackgroundResource(R.drawable.nav_bar_left);
            } else {
                mNavBarContainer.setBackgroundColor(calculateCol);
            }
        } else {
            // any other position is laid out as a bottom bar
            FrameLayout.LayoutParams iconLParams = (FrameLayout.LayoutParams) mFloatingViewIcon.getLayoutParams();
            // Bottom bar: the handle is as long as the bar and 1/8 of its thickness tall.
            iconLParams.width = bar_width;
            iconLParams.height = bar_diameter / 8;
            iconLParams.gravity = Gravity.BOTTOM;
            iconLParams.setMargins(0, (int) getResources().getDimension(R.dimen.slide_margin), 0, 0);
            if (isHideActivation) {
                mFloatingViewIcon.setImageDrawable(null);
            } else {
                mFloatingViewIcon.setImageResource(R.drawable.cc_bar_bottom);
            }

            RelativeLayout.LayoutParams barLParams = (RelativeLayout.LayoutParams) mNavBarContainer.getLayoutParams();
            barLParams.width = bar_width;
            barLParams.height = bar_diameter;
            barLParams.setMargins(0, (int) getResources().getDimension(R.dimen.slide_margin), 0, 0);

            if (displayWidth == 100) {
                mNavBarContainer.setBackgroundColor(calculateCol);
            } else {
                mNavBarContainer.setBackgroundResource(R.drawable.nav_bar_bottom);
            }

            // The window is exactly as wide as the bar and wraps its height.
            mFloatingView.getWindowLayoutParams().width = bar_width;
            mFloatingView.getWindowLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Each end gets 1/12 of the length as padding, e.g. 1000 px gives 83 px.
            int frame_size = bar_width / 12;
            mNavBarContainer.setPadding(frame_size, 0, frame_size, 0);

            // Expands with a horizontal row; for positions other than 0 this call starts no
            // animation.
            toggleNavBar(true, false);
        }

        // Side bars: the window wraps its width, is as tall as the bar, gets the 1/12 padding at
        // top and bottom and is expanded as a vertical column.
        if (displayPosition == 2 || displayPosition == 1) {
            mFloatingView.getWindowLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
            mFloatingView.getWindowLayoutParams().height = bar_width;

            int frame_size = bar_width / 12;
            mNavBarContainer.setPadding(0, frame_size, 0, frame_size);

            toggleNavBar(true, true);
        }

        Log.d(TAG, "width size " + bar_width + " " + bar_diameter + " " + mFloatingView.getMeasuredWidth() + " " + mFloatingViewIcon.getMeasuredWidth());


        // setBackgroundColor installs a plain colour drawable, so this tint applies only when a
        // bar drawable resource was set.
        Drawable background = mNavBarContainer.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(calculateCol);
        }

        // The handle has no drawable when isHideActivation is set, so the tint is skipped in that
        // case.
        if (mFloatingViewIcon.getDrawable() != null) {
            ((GradientDrawable) mFloatingViewIcon.getDrawable()).setColor(calculateCol);
        }

        // When the start intent asks for no icon, the full setup above still runs and the view is
        // then detached again.
        if (!isShowIcon) {
            removeFloatingView();
        }

        // A show action also stores is_enable as true in settings.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.navbar.action.show")) {
            SettingsStore.getInstance(this).putBoolean("is_enable", true);
        }

        return START_STICKY;
    }

    /**
     * Only ensures windowManager is set; attaching is done in onStartCommand through the manager.
     */
    private void initWindow() {
        addNavBarViewToWindow(false);
    }

    private void addNavBarViewToWindow(boolean isAddView) {
        Log.d(TAG, "addNavBarViewToWindow " + isAddView);
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
    }

    /**
     * Collapse plays the edge's hide animation on the row and the shared listener then swaps in
     * the handle. Expand plays the same hide animation on the handle with a new listener that then
     * shows the row, animates it in and sets its orientation from isVertical, which is used only
     * when expanding. Both directions share the hide animation objects, so the most recent call's
     * listener decides what happens when one ends.
     */
    public void toggleNavBar(boolean isShowNavBar, final boolean isVertical) {
        if (!isShowNavBar) {
            // The listeners are reset here because an earlier expand replaced them with its own.
            animation_hide_right.setAnimationListener(animationListenerHide);
            animation_hide_left.setAnimationListener(animationListenerHide);
            animation_hide_bottom.setAnimationListener(animationListenerHide);

            if (displayPosition == 2) {
                mNavBarContainer.startAnimation(animation_hide_right);
            } else if (displayPosition == 1) {
                mNavBarContainer.startAnimation(animation_hide_left);

            } else if (displayPosition == 0) {
                mNavBarContainer.startAnimation(animation_hide_bottom);
            }

        } else {


            if (displayPosition == 2) {
                animation_hide_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFloatingViewIcon.setVisibility(View.GONE);
                        mNavBarContainer.setVisibility(View.VISIBLE);
                        mNavBarContainer.startAnimation(animation_show_right);
                        mNavBarContainer.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFloatingViewIcon.startAnimation(animation_hide_right);


            } else if (displayPosition == 1) {
                animation_hide_left.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFloatingViewIcon.setVisibility(View.GONE);
                        mNavBarContainer.setVisibility(View.VISIBLE);
                        mNavBarContainer.startAnimation(animation_show_left);
                        mNavBarContainer.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFloatingViewIcon.startAnimation(animation_hide_left);

            } else if (displayPosition == 0) {
                animation_hide_bottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFloatingViewIcon.setVisibility(View.GONE);
                        mNavBarContainer.setVisibility(View.VISIBLE);
                        mNavBarContainer.startAnimation(animation_show_bottom);
                        mNavBarContainer.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFloatingViewIcon.startAnimation(animation_hide_bottom);
            }
        }

    }

    /**
     * Loads the hide and show pair for each of the three edges; the fields stay null until this
     * runs.
     */
    private void loadAnimations() {

        animation_hide_right = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_right);
        animation_show_right = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_right);

        animation_hide_left = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_left);
        animation_show_left = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_left);

        animation_hide_bottom = AnimationUtils.loadAnimation(this, R.anim.nav_bar_hide_bottom);
        animation_show_bottom = AnimationUtils.loadAnimation(this, R.anim.nav_bar_show_bottom);
    }

    /**
     * Gives each view its own GestureListener, with the view's id choosing which button a tap or
     * long press means.
     */
    private void setupNavButtonListeners(final View mNavBarBtnView) {
        mNavBarBtnView.setOnTouchListener(new GestureListener(this) {
            @Override
            public void onClick() {
                super.onClick();
                applyAutoHide(autoHideTime);

                // 1000 = home, 1001 = back, 1002 = recents
                if (mNavBarBtnView.getId() == R.id.nav_iv_1_container) {
                    Log.d(TAG, "onClickListener 111");

                    // With swapping on, button 1 sends recents instead of back.
                    if (!displaySwapButton) {
                        performAction(0, 1001);
                    } else {
                        performAction(0, 1002);
                    }
                } else if (mNavBarBtnView.getId() == R.id.nav_iv_2_container) {
                    Log.d(TAG, "onClickListener 222");

                    // The middle button is always home, whatever the swap setting.
                    performAction(0, 1000);
                } else if (mNavBarBtnView.getId() == R.id.nav_iv_3_container) {
                    Log.d(TAG, "onClickListener 333");
                    if (displaySwapButton) {
                        performAction(0, 1001);
                    } else {
                        performAction(0, 1002);
                    }
                }
            }

            @Override
            public void onLongClick() {
                // Long presses run the user-chosen codes, passing the button type so code 1019 can
                // pick that button's app; the 20 ms vibration happens only on the three buttons.
                super.onLongClick();
                applyAutoHide(autoHideTime);
                if (mNavBarBtnView.getId() == R.id.nav_iv_1_container) {
                    Log.d(TAG, "onLongClickListener 111");
                    if (displayVibration)
                        vibrator.vibrate(20);

                    if (!displaySwapButton) {
                        performAction(TYPE_BACK, action_back);
                    } else {
                        performAction(TYPE_RECENT, action_recent);
                    }
                } else if (mNavBarBtnView.getId() == R.id.nav_iv_2_container) {
                    Log.d(TAG, "onLongClickListener 222");

                    if (displayVibration)
                        vibrator.vibrate(20);

                    performAction(TYPE_HOME, action_home);
                } else if (mNavBarBtnView.getId() == R.id.nav_iv_3_container) {
                    Log.d(TAG, "onLongClickListener 333");

                    if (displayVibration)
                        vibrator.vibrate(20);

                    if (displaySwapButton) {
                        performAction(TYPE_BACK, action_back);
                    } else {
                        performAction(TYPE_RECENT, action_recent);
                    }

                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                applyAutoHide(autoHideTime);
                Log.d(TAG, "onSwipeLeft");
                // An open bar always collapses; a closed right-edge bar opens on a swipe left,
                // while a closed left-edge bar gets the collapse run again.
                if (mNavBarContainer.getVisibility() == View.VISIBLE) {
                    toggleNavBar(false, true);
                } else {
                    if (displayPosition == 1) {
                        toggleNavBar(false, true);
                    } else if (displayPosition == 2) {
                        toggleNavBar(true, true);
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                applyAutoHide(autoHideTime);
                Log.d(TAG, "onSwipeRight");
                // Mirror of the swipe-left case: a closed left-edge bar opens on a swipe right,
                // and a closed right-edge bar gets the collapse run again.
                if (mNavBarContainer.getVisibility() == View.VISIBLE) {
                    toggleNavBar(false, true);
                } else {
                    if (displayPosition == 1) {
                        toggleNavBar(true, true);
                    } else if (displayPosition == 2) {
                        toggleNavBar(false, true);
                    }
                }
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                applyAutoHide(autoHideTime);
                Log.d(TAG, "onSwipeTop");
                // Only a bottom bar opens on a swipe up; a closed side bar ignores it.
                if (mNavBarContainer.getVisibility() == View.VISIBLE) {
                    toggleNavBar(false, false);
                } else {
                    if (displayPosition == 0)
                        toggleNavBar(true, false);


                }
            }

            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                applyAutoHide(autoHideTime);
                Log.d(TAG, "onSwipeBottom");
                // A swipe down never opens the bar; it always runs the collapse when the bar is
                // open or at the bottom edge.
                if (mNavBarContainer.getVisibility() == View.VISIBLE) {
                    toggleNavBar(false, false);
                } else {
                    if (displayPosition == 0)
                        toggleNavBar(false, false);
                }
            }

            @Override
            public void onDoubleTap() {
                // A double tap does not restart auto-hide; it only asks for overlay permission
                // when missing.
                super.onDoubleTap();
                if (!PermissionUtils.canDrawOverlays(MainService.this)) {
                    DeviceUtils.requestDrawOverlays(MainService.this);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Runs one of the stored action codes; type tells which button it came from.
     */
    public void performAction(int type, int action) {
        // Taps send 1000, 1001 and 1002 with type 0; any code matching no case, such as the
        // settings default 1017, does nothing.
        switch (action) {
            case 1001:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 1000:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 1002:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 1003:
                // Lock screen runs only on Pie or above; on older versions the code does nothing.
                if (DeviceUtils.isPieOrAbove()) {
                    performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                }
                break;
            case 1010:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1018:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 1013:
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                break;
            // Opens the app stored for the button that sent the code; type 0 from a tap matches
            // none of the cases.
            case 1019:
                switch (type) {
                    case TYPE_BACK:
                        mController.getAppLauncher().launchApp(pkg_app_back, atc_app_back);
                        break;
                    case TYPE_HOME:
                        mController.getAppLauncher().launchApp(pkg_app_home, atc_app_home);
                        break;
                    case TYPE_RECENT:
                        mController.getAppLauncher().launchApp(pkg_app_recent, atc_app_recent);
                        break;
                }
                break;
            // Before Pie, a screenshot needs storage permission; without it this call only
            // requests the permission, and the user must trigger the action again.
            case 1012:
                if (DeviceUtils.isPieOrAbove()) {
                    performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                } else {

                    if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DeviceUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        Intent shotIntent = new Intent(this, ScreenShotActivity.class);
                        shotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(shotIntent);
                    }
                }
                break;
            case 1020:
                // Split screen runs only on Nougat or above; on older versions nothing happens.
                if (DeviceUtils.isNougatOrAbove()) {
                    performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                }
                break;
            case 1015:
                // Code 1015 collapses the bar as a horizontal layout, the same way the auto-hide
                // timer does.
                toggleNavBar(false, false);
                break;
        }
    }

    /**
     * These values are passed unchanged to NavigationService.performGlobalAction, so they must
     * match the platform's AccessibilityService GLOBAL_ACTION_* values, 1 to 9.
     */
    private static final int GLOBAL_ACTION_BACK = 1;
    private static final int GLOBAL_ACTION_HOME = 2;
    private static final int GLOBAL_ACTION_RECENTS = 3;
    private static final int GLOBAL_ACTION_NOTIFICATIONS = 4;
    private static final int GLOBAL_ACTION_QUICK_SETTINGS = 5;
    private static final int GLOBAL_ACTION_POWER_DIALOG = 6;
    private static final int GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN = 7;
    private static final int GLOBAL_ACTION_LOCK_SCREEN = 8;
    private static final int GLOBAL_ACTION_TAKE_SCREENSHOT = 9;

    /**
     * Runs the action only if the system lists the accessibility service as enabled and its static
     * instance is set; a failing action shows a "Not support" toast, and otherwise the user is
     * sent to the accessibility settings.
     */
    private void performGlobalAction(int action) {
        if (isAccessibilityServiceEnabled() && NavigationService.navigationService != null) {
            try {
                NavigationService.navigationService.performGlobalAction(action);
            } catch (Exception e) {
                ToastHelper.showToastWithDuration(this, "Not support", Toast.LENGTH_SHORT);
            }
        } else {
            openAccessibilitySettings();
        }
    }

    /**
     * The settings screen is opened in a new task because a service has no task of its own, and
     * the long toast tells the user which service to enable.
     */
    private void openAccessibilitySettings() {
        Intent anIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(anIntent);
        ToastHelper.showToastWithDuration(this, "Turn on accessibility for " + getString(R.string.app_name) + " to use this function", Toast.LENGTH_LONG);
    }

    /**
     * Reloads the three long-press codes and the three app targets. The default 1017 matches no
     * case in performAction, so long presses do nothing until the user configures them.
     */
    private void loadPreferences() {
        action_home = SettingsStore.getInstance(this).getInt("action_down", 1017);
        action_back = SettingsStore.getInstance(this).getInt("action_up", 1017);
        action_recent = SettingsStore.getInstance(this).getInt("action_left", 1017);
        action_home = SettingsStore.getInstance(this).getInt("action_down", 1017);
        action_back = SettingsStore.getInstance(this).getInt("action_up", 1017);
        action_recent = SettingsStore.getInstance(this).getInt("action_left", 1017);

        pkg_app_home = SettingsStore.getInstance(this).getString("pkg_app_home", "");
        atc_app_home = SettingsStore.getInstance(this).getString("atc_app_home", "");

        pkg_app_back = SettingsStore.getInstance(this).getString("pkg_app_back", "");
        atc_app_back = SettingsStore.getInstance(this).getString("atc_app_back", "");

        pkg_app_recent = SettingsStore.getInstance(this).getString("pkg_app_recent", "");
        atc_app_recent = SettingsStore.getInstance(this).getString("atc_app_recent", "");
    }

    /**
     * Checks the global accessibility flag, then splits ENABLED_ACCESSIBILITY_SERVICES on ':' and
     * compares each entry, ignoring case, with "<package>/…NavigationService". For example,
     * "a/b:<package>/com.drabenia.customnavbar.service.NavigationService" yields two entries and
     * the second one matches. A missing flag leaves 0 and the result is false.
     */
    public boolean isAccessibilityServiceEnabled() {
        String servicePackageName = getPackageName() + "/com.drabenia.customnavbar.service.NavigationService";
        int accessibilityEnabled = 0;


        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The service list is read only when accessibility is switched on as a whole; a null list
        // also gives false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d(TAG, "Setting: " + settingValue);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    Log.d(TAG, "Setting: " + accessibilityService);
                    if (accessibilityService.equalsIgnoreCase(servicePackageName)) {
                        return true;
                    }
                }
            }
        } else {
            Log.d(TAG, "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }
}
