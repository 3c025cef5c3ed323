/*
 * Runs a foreground service that keeps a floating icon over other apps and, from it, a popup
 * dialog with grids of quick actions. onStartCommand loads gesture bindings, action lists and
 * display settings from the application object, attaches the icon through FloatingViewManager and
 * builds the popup in initPopup. Single, double and long presses on the icon go to performAction,
 * and taps in the popup grids go to item listeners that dispatch on ActionItem ids. switchPage
 * chooses the visible grid or detail panel and copies that page's list into actionListCurrent,
 * which the item listeners index by position. Hiding the icon swaps the foreground notification
 * for a hidden-state one, and memory pressure or task removal schedules a restart that keeps the
 * icon shown or hidden.
 */
package com.lornerex.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.drabenia.customnavbar.CON_MyApplication;
import app.core.adapter.ActionAdapter;
import app.core.anim.AnimationHelper;
import app.core.anim.RocketAnimationListener;
import app.core.control.ActionDialog;
import app.core.control.Controller;
import app.core.control.FeatureFlags;
import app.core.data.ActionTypes;
import app.core.data.IntentExtras;
import app.core.prefs.Prefs;
import app.device.AppUtils;
import app.device.ListLogger;
import app.device.PermissionUtils;
import app.device.ToastHelper;
import common.app.dialog.ThemePickerDialog;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.activities.ScreenShotActivity;
import com.drabenia.customnavbar.service.NavigationService;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.HideIconActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.AddAppData;
import com.lornerex.datamodel.FloatingClickListener;
import com.lornerex.view.floating.FloatingMarker;
import com.lornerex.view.floating.FloatingView;
import com.lornerex.view.floating.FloatingViewManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Also acts as the FloatingMarker for its own FloatingViewManager: onCreate passes the service as
 * both the context and the marker.
 */
public class LorneRexService extends Service implements FloatingMarker {
    /**
     * Page ids used by switchPage and stored in mCurrentType and mLastType. MAIN, SETTING and
     * FAVOR are grids backed by action lists. BRIGHTNESS and SOUND are detail panels with their
     * own seek bars.
     */
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_SETTING = 2;
    private static final int TYPE_FAVOR = 3;
    private static final int TYPE_BRIGHTNESS = 4;
    private static final int TYPE_SOUND = 5;

    public static String INTENT_FLOATING = "floating";
    /**
     * Channel id given to the notification builder on Oreo and later, after
     * PermissionUtils.createNotificationChannel runs. Older releases get an empty id instead.
     */
    public static final String CHANNEL_ID = "my_channel_01";

    /**
     * Both variants are built once in onCreate. Each is posted with startForeground under the same
     * id, 101, so posting one replaces the other in the shade.
     */
    private Notification notificationShow;
    private Notification notificationHide;

    private FrameLayout mFloatingViewIconContainer;
    private ImageView mFloatingViewIcon;

    public FloatingViewManager mFloatingViewManager;
    private FloatingView mFloatingView;
    private DisplayMetrics mMetrics;
    private ViewGroup mPopupLayout;
    private WindowManager.LayoutParams params, paramsPopup;
    private WindowManager windowManager;
    /**
     * Copy of the list of whichever grid page is visible. The item click and long-click listeners
     * look up the tapped position here, so switchPage must refill it before a grid can be tapped.
     */
    public ArrayList<ActionItem> actionListCurrent = new ArrayList(9);
    /**
     * Replaced by the application's stored favorites in onStartCommand, edited in place when an
     * app is added or removed, and saved under "list_favor".
     */
    public ArrayList<ActionItem> actionListFavor = new ArrayList(9);
    private FloatingViewManager.FloatingViewOptions options;

    // Variables from app
    public Controller mController;
    private int screenWidth, screenHeight;
    CON_MyApplication mApp;
    Animation action_animation;
    /**
     * The main and settings lists are also replaced on each start in onStartCommand. The adapters
     * built in initPopup wrap these exact list objects.
     */
    private ArrayList<ActionItem> actionListMain = new ArrayList(9);
    private ArrayList<ActionItem> actionListSetting = new ArrayList(9);


    /**
     * Filled in onStartCommand from the application's settings. displaySize is 50 plus the size
     * level, and displayAlpha is 0.9 × (10 + alpha level) / 100. For example, alpha level 40 gives
     * 0.9 × 50 / 100 = 0.45, and level 90 gives 0.9.
     */
    int displayAnim, displaySize, displayColor, displayTheme;
    float displayAlpha;
    /**
     * Action ids the icon gestures pass to performAction. These defaults are overwritten on every
     * start from the "one_click", "double_click" and "long_press" settings. In performAction, 1026
     * opens the popup and 1027 hides the icon.
     */
    public int gestureDoubleAction = 1029;
    public int gestureLongAction = 1027;
    public int gestureOneAction = 1026;
    /**
     * One-shot flag read by the popup's dismiss listener. When it is set, the next dismiss leaves
     * the icon hidden and clears the flag instead of showing the icon again.
     */
    public boolean isDontShowIconWhenPopupDismiss = false;
    private boolean isMoving = false;

    // Popup
    public Dialog popupTouch;
    /**
     * switchPage copies mCurrentType into mLastType before changing pages. The back buttons on the
     * brightness and sound panels return to mLastType.
     */
    private int mCurrentType = TYPE_MAIN;
    public int mLastType = TYPE_MAIN;
    GridView gvBackground, gvMain, gvSetting, gvFavor;
    private ViewGroup mParentView = null;
    private View vSoundDetails;
    View vBrightness;
    private SeekBar sbBrightness, sbScreenTimeout, sbSoundRingtone, sbSoundMedia, sbSoundAlarm, sbSoundCall;
    private CheckBox cbAutoBright;
    private boolean mAutomaticBrightAvailable;
    private TextView tvScreenTimeout;
    private int mOldBrightness;
    private int mOldBrightAutomatic;
    private int mOldScreenTimeout;
    /**
     * Grid positions of the cells that opened each page, recorded by the item click listener.
     * switchPage passes them to AnimationHelper when animating into or out of that page.
     */
    public int indexSetting, indexFavor, indexBrightness, indexSound;

    int iconWidth;
    int iconHeight;

    LayoutAnimationController animControllerLeft, animControllerRight, animControllerFadeIn, animControllerFadeOut;

    /**
     * Rebuilt on each initPopup call. refreshAction notifies the main and settings adapters only
     * after they exist.
     */
    private ActionAdapter adapterMain, adapterSetting;
    public ActionAdapter adapterFavor;

    /**
     * Builds the ongoing notification in its shown or hidden form. Its custom layout has a main
     * area plus two buttons, which open HideIconActivity and ShowIconActivity. When shown, the
     * main area opens MainActivity; when hidden, it opens ShowIconActivity. All three
     * PendingIntents use request code 0 but target different activities, so they stay distinct.
     */
    @SuppressLint("WrongConstant")
    private Notification buildNotification(boolean isShowing) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Button Show icon
        Intent showIconIntent = new Intent(this, ShowIconActivity.class);
        showIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showIconPendingIntent = PendingIntent.getActivity(this, 0, showIconIntent, 0);
        // Button Hide icon
        Intent hideIconIntent = new Intent(this, HideIconActivity.class);
        hideIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hideIconPendingIntent = PendingIntent.getActivity(this, 0, hideIconIntent, 0);
        // The launcher icon is scaled to a square of chathead_size on each side for the large
        // icon, without filtering.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        int smallIcon = R.drawable.ic_panorama_fish_eye_white_24dp;

        String channelId;
        if (AppUtils.isOreoOrLater()) {
            PermissionUtils.createNotificationChannel(this);
            channelId = CHANNEL_ID;
        } else {
            channelId = "";
        }
        // Base title, text and ticker for the shown state. The hidden state overrides them just
        // below. Minimum priority keeps the ongoing notification unobtrusive.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getResources().getString(R.string.app_name)+ " is running")
                .setContentText(getResources().getString(R.string.app_name)+ " is running")
                .setTicker("Notification keeps app always run properly")
                .setSmallIcon(smallIcon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) this.getResources().getDimension(R.dimen.chathead_size), (int) this.getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);

        if(!isShowing) {
            builder.setContentTitle(getResources().getString(R.string.app_name)+ " in here")
                    .setTicker("Click here back to screen")
                    .setContentText(getResources().getString(R.string.app_name)+ " in here");
        }

        // The custom layout's two buttons are wired the same way in both states. Only the main
        // container's target and texts differ, as set below.
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_notification);
        remoteViews.setOnClickPendingIntent(R.id.notification_layout_boost_container, hideIconPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_layout_show_icon_container, showIconPendingIntent);

        String subTitle;

        if(isShowing) {
            remoteViews.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
            remoteViews.setTextViewText(R.id.notification_layout_tv_first, this.getResources().getString(R.string.app_name));
            subTitle = "Touch to open";
        } else {
            remoteViews.setOnClickPendingIntent(R.id.notification_layout_main_container, showIconPendingIntent);
            remoteViews.setTextViewText(R.id.notification_layout_tv_first, this.getResources().getString(R.string.app_name) + " in here");
            subTitle = "Tap here back to screen";
        }

        remoteViews.setTextViewText(R.id.notification_layout_tv_second, subTitle);

        Notification notification = builder.build();
        // Setting contentView after build() makes the RemoteViews layout replace the standard
        // collapsed content the builder produced.
        notification.contentView = remoteViews;
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The Controller is created first because bindSoundControls, resetPopupState and the
        // action handlers all go through mController.
        super.onCreate();
        mController = new Controller(this);

        buildNotifications();
        // The screen-off and power-connected receivers are registered only on Oreo and later.
        // onDestroy unregisters them under the same check.
        if (AppUtils.isOreoOrLater()) {
            registerReceiver(ScreenReceiver.getInstance(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registerReceiver(PowerReceiver.getInstance(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated icon layout is wrapped in a FloatingView. onStartCommand later sets its
        // image, size and alpha, and FloatingViewManager adds it to the window.
        mFloatingViewIconContainer = (FrameLayout) inflater.inflate(R.layout.floatingview_layout, null, false);
        mFloatingViewIcon = mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);
        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mFloatingViewIconContainer);
        // Each gesture is looked up through the gesture fields when it fires, so bindings reloaded
        // in onStartCommand take effect without re-registering listeners.
        mFloatingView.setOnClickListener(new FloatingClickListener(this) {
            @Override
            public void onSingleClick(FloatingView view) {
                performAction(gestureOneAction);
            }

            @Override
            public void onDoubleClick(FloatingView view) {
                performAction(gestureDoubleAction);
            }
        });
        mFloatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
            @Override
            public void onLongPress(FloatingView view) {
                performAction(gestureLongAction);
            }
        });
        mFloatingViewManager = new FloatingViewManager(this, this);

        options = new FloatingViewManager.FloatingViewOptions();
        options.shape = 1.0f;

        // At this point actionListMain is still the empty list from its field initializer. It is
        // filled in onStartCommand.
        for (ActionItem action: actionListMain) {
            Log.d("TEST", action == null ? "Get action NULL" : "Get action " + action.getName());
        }

        // One rocket animation and its listener are shared across taps. The item click listener
        // for id 1009 points the listener at the tapped cell before starting the animation.
        action_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_anim);
        rocketAnimationListener = new RocketAnimationListener();
        action_animation.setAnimationListener(rocketAnimationListener);
        // The WindowManager and display metrics are obtained only when overlay permission already
        // exists at creation time. hideFloatingViews uses windowManager only after checking the
        // same permission.
        if (PermissionUtils.canDrawOverlays(this)) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(mMetrics);
        }
    }

    RocketAnimationListener rocketAnimationListener;

    private void buildNotifications() {
        // Both notification variants are prepared up front so switching between shown and hidden
        // states only needs a startForeground call.
        notificationShow = buildNotification(true);
        notificationHide = buildNotification(false);
    }

    /**
     * Applies the saved "key_language" code to the service's resources and reloads the action
     * definitions so their labels follow it. For example, "fr" becomes new Locale("fr"). An empty
     * or missing preference leaves the configuration untouched.
     */
    private void updateLanguage() {
        String language = Prefs.getInstance(this).getString("key_language", "");
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
            ActionTypes.reloadActions(this, resources);
        }
    }

    @Override
    public void onDestroy() {
        // mApp is assigned only when onStartCommand reached the overlay branch. Favorites are
        // saved only in that case.
        if (mApp != null) {
            ListLogger.logList("onDestroy", actionListFavor);
            mApp.saveActions("list_favor", actionListFavor);
        }
        super.onDestroy();
        // The overlays are removed before the manager reference is dropped. After this,
        // hideFloatingViews skips removeAll because the manager is null.
        hideFloatingViews();
        mFloatingViewManager = null;

        if (AppUtils.isOreoOrLater()) {
            // Each unregister is wrapped separately, so a receiver that is not registered does not
            // stop the other one from being unregistered.
            try {
                unregisterReceiver(ScreenReceiver.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                unregisterReceiver(PowerReceiver.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both low-memory callbacks, at every trim level, arm the delayed restart.
        scheduleRestart();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        scheduleRestart();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TEST", "Received Start Foreground Intent ");
        // A null intent, which a sticky restart can deliver, counts as "show the icon".
        boolean isShowing = intent != null ? intent.getBooleanExtra(IntentExtras.SHOW_ICON_EXTRA, true) : true;
        // This runs before any return, so every start, including the stop and missing-permission
        // paths, first enters the foreground with the shown notification.
        startForeground(101,
                notificationShow
                );
        if (intent != null && intent.getAction() != null) {
            // The stop action removes the notification, ends the service and returns early without
            // touching the overlays. The language action updates resources and then continues with
            // the normal start.
            if (intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
                Log.i("TEST", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
                return START_STICKY;
            } else if(intent.getAction().equals("com.truiton.foregroundservice.action.updatelanguage")) {
                updateLanguage();
            }
        }
        if (PermissionUtils.canDrawOverlays(this)) {
            // If adding the icon throws, possibly because it is already attached from an earlier
            // start, all floating views are removed and the add is retried once. A second failure
            // is not caught.
            try {
                mFloatingViewManager.addView(mFloatingView, options);
                mFloatingView.setScale(FloatingView.SCALE_NORMAL);
            } catch (Exception ex) {
                ex.printStackTrace();
                mFloatingViewManager.removeAll();
                mFloatingViewManager.addView(mFloatingView, options);
                mFloatingView.setScale(FloatingView.SCALE_NORMAL);
            }
            // From here on, mApp is set, which onDestroy relies on to save favorites.
            mApp = (CON_MyApplication) getApplicationContext();
            // Load data
            mApp.loadSettings();
            gestureOneAction = mApp.getGestureAction("one_click");
            gestureDoubleAction = mApp.getGestureAction("double_click");
            gestureLongAction = mApp.getGestureAction("long_press");
            actionListMain =  mApp.getMainActions();
            actionListFavor = mApp.getFavorActions();
            actionListSetting = mApp.getSettingActions();
            displayAnim = mApp.getAnimationType();
            // For example, size level 20 gives displaySize 70.
            displaySize = 50 + mApp.getSizeLevel();
            displayAlpha = 0.9f * (10 + mApp.getAlphaLevel()) / 100f;
            displayColor = mApp.getColorValue();
            displayTheme = mApp.getIconTheme();
            // Init data
            mFloatingView.setSizeAndAlpha(displaySize, displayAlpha);
            // displayTheme indexes ThemePickerDialog.THEMES, so the stored theme must be within
            // that array's range.
            mFloatingViewIcon.setImageResource(ThemePickerDialog.THEMES[displayTheme]);
            // initPopup must run after the lists above are loaded, because the adapters it creates
            // wrap these list objects.
            initPopup();
            // Update action when resuming from add app button
            if (intent != null) {
                // This is the return path from the app picker opened by the ADD_APP_ID grid cell.
                // The chosen app arrives under "add_app_key", and its favorites slot arrives under
                // "pos", which defaults to 0.
                AddAppData item = intent.getParcelableExtra("add_app_key");
                int pos = intent.getIntExtra("pos", 0);
                if (item != null) {
                    Drawable icon = null;
                    try {
                        icon = getPackageManager().getApplicationIcon(item.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (icon != null) {
                        ListLogger.logList("startCommand1", actionListFavor);
                        // Removing and then inserting at the same index keeps the list size fixed.
                        // The slot's placeholder is swapped for an app shortcut at the same grid
                        // position. pos must be a valid index.
                        actionListFavor.remove(pos);
                        actionListFavor.add(pos,
                                new ActionItem(ActionTypes.APP_SHORTCUT, item.getLabel(), icon, 1, item.getPackageName()));
                    }
                    // showPopup always resets to the main page, so the favorites page is selected
                    // right after it without animation.
                    showPopup();
                    switchPage(TYPE_FAVOR, true, -1);
                    // The save happens even when the icon lookup failed and the slot was left
                    // unchanged.
                    mApp.saveActions("list_favor", actionListFavor);
                }
            }
            // The icon is hidden only after all setup, so a restart requested in the hidden state
            // still rebuilds the popup but ends with the icon removed.
            if (!isShowing) {
                hideIconAndVibrate();
            }
            return START_STICKY;
        }
        // Without overlay permission there is nothing to show, so the service leaves the
        // foreground and stops.
        stopForeground(true);
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        scheduleRestart();
    }

    private void scheduleRestart() {
        Intent restartService = new Intent(getApplicationContext(),
                LorneRexService.class);

        // setPackage makes the restart intent explicit to this app's package as well as to the
        // class.
        restartService.setPackage(getPackageName());
        // The restart keeps the icon as it is now: shown (or behind the popup), or hidden.
        restartService.putExtra(IntentExtras.SHOW_ICON_EXTRA,
                mFloatingView.isAttachedToWindow() || (popupTouch != null && popupTouch.isShowing()));

        // Request code 1 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // The time base is elapsed time since boot and the alarm does not wake the device. For
        // example, at 5000 ms since boot the service is started again at 6000 ms, or when the
        // device next wakes.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
    }

    // Runs the action bound to a gesture on the floating icon
    @SuppressLint("WrongConstant")
    public void performAction(int action) {
        // Most cases dismiss popupTouch first, so a gesture firing before initPopup has run would
        // hit a null dialog. Cases 1009 and 1010 pass true to the Controller, while the grid
        // listener passes false for the same ids.
        switch (action) {
            case 1000:
                popupTouch.dismiss();
                mController.getLockScreen().lock();
                break;
            case 1002:
                popupTouch.dismiss();
                new ActionDialog(this).show();
                break;
            case 1009:
                mController.getRotationControl().setRotation(true);
                break;
            case 1010:
                // Without camera permission, requestPermission hides the icon, dismisses the popup
                // and opens the permission screen.
                if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    mController.setCamera(true);
                } else {
                    requestPermission(Manifest.permission.CAMERA);
                }
                break;
            case 1018:
                popupTouch.dismiss();
                runNavigationAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                popupTouch.dismiss();
                runNavigationAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1020: {
                popupTouch.dismiss();
                Intent allAppIntent = new Intent(this, AllAppActivity.class);
                allAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                allAppIntent.putExtra("lauch_app", true);
                startActivity(allAppIntent);
                break;
            }
            case 1021: {
                // The popup is dismissed only on the permitted path. On the other path,
                // requestPermission dismisses it itself.
                if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    popupTouch.dismiss();
                    Intent openScreenshot = new Intent(this, ScreenShotActivity.class);
                    openScreenshot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openScreenshot);
                } else {
                    requestPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            }
            case 1022:
                popupTouch.dismiss();
                runNavigationAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                popupTouch.dismiss();
                runNavigationAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1026:
                // 1026 and 1027 match the default single-tap and long-press bindings, so by
                // default a tap opens the popup and a long press hides the icon.
                showPopup();
                break;
            case 1027:
                hideIconAndVibrate();
                break;
            case 1028: { // Bring up camera
                // Opens whichever activity handles the still-image camera action. The popup is not
                // dismissed for this case.
                Intent imageCapture = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                imageCapture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(imageCapture);
                break;
            }
            default:
                break;
        }
    }


    private Handler hideHandler;
    private Runnable hideRunnable;

    /**
     * Maps a timeout seek-bar position to a label and a duration in milliseconds: 0 is 15 s, 3 is
     * 120000 ms (2 min), and 6 is 1800000 ms (30 min). With setValue false only the label changes,
     * which is the case while dragging. With setValue true the duration is also written to
     * SCREEN_OFF_TIMEOUT. Any other position blanks the label and leaves durationValue at -1.
     */
    public void setScreenTimeout(int selection, boolean setValue) {
        int durationValue = -1;
        switch (selection) {
            case 0:
                tvScreenTimeout.setText("15 sec");
                durationValue = 15000;
                break;
            case 1:
                tvScreenTimeout.setText("30 sec");
                durationValue = 30000;
                break;
            case 2:
                tvScreenTimeout.setText("1 min");
                durationValue = 60000;
                break;
            case 3:
                tvScreenTimeout.setText("2 min");
                durationValue = 120000;
                break;
            case 4:
                tvScreenTimeout.setText("5 min");
                durationValue = 300000;
                break;
            case 5:
                tvScreenTimeout.setText("10 min");
                durationValue = 600000;
                break;
            case 6:
                tvScreenTimeout.setText("30 min");
                durationValue = 1800000;
                break;
            default:
                tvScreenTimeout.setText("");
                break;
        }
        if (setValue) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, durationValue);
        }
    }

    /**
     * Switches the popup between pages. With noAnimation, the grid pages are shown or hidden
     * directly. Otherwise, the page being left animates out and the target animates in. For
     * example, from main, tapping a settings cell at position 4 sets indexSetting to 4, copies the
     * settings list into actionListCurrent, animates gvSetting in and gvMain out, and leaves
     * mLastType as MAIN and mCurrentType as SETTING.
     */
    @SuppressLint("WrongConstant")
    public void switchPage(int type, boolean noAnimation, int index) {
        mLastType = mCurrentType;
        switch (type) {
            case TYPE_MAIN:
                // The contents are copied into the same list object rather than reassigning the
                // field, so the listeners always read the visible page's entries.
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListMain);
                if (noAnimation) {
                    gvMain.setVisibility(View.VISIBLE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    // Animated returns to main are handled from each of the four other pages,
                    // using the index of the cell that opened that page.
                    if (mCurrentType == TYPE_FAVOR) {
                        AnimationHelper.animateOut(gvFavor, displayAnim, indexFavor);
                        AnimationHelper.animateIn(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == TYPE_SETTING) {
                        AnimationHelper.animateOut(gvSetting, displayAnim, indexSetting);
                        AnimationHelper.animateIn(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == TYPE_BRIGHTNESS) {
                        AnimationHelper.animateOut(vBrightness, displayAnim, indexBrightness);
                        AnimationHelper.animateIn(gvMain, displayAnim, indexBrightness);
                    } else if (mCurrentType == TYPE_SOUND) {
                        AnimationHelper.animateOut(vSoundDetails, displayAnim, indexSound);
                        AnimationHelper.animateIn(gvMain, displayAnim, indexSound);
                    }
                }
                mCurrentType = TYPE_MAIN;
                break;
            case TYPE_SETTING:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListSetting);
                if (noAnimation) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.GONE);
                    gvSetting.setVisibility(View.VISIBLE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    if (mCurrentType == TYPE_MAIN) {
                        AnimationHelper.animateIn(gvSetting, displayAnim, indexSetting);
                        AnimationHelper.animateOut(gvMain, displayAnim, indexSetting);
                    } else if (mCurrentType == TYPE_BRIGHTNESS) {
                        AnimationHelper.animateIn(gvSetting, displayAnim, indexBrightness);
                        AnimationHelper.animateOut(vBrightness, displayAnim, indexBrightness);
                    } else if (mCurrentType == TYPE_SOUND) {
                        AnimationHelper.animateIn(gvSetting, displayAnim, indexSound);
                        AnimationHelper.animateOut(vSoundDetails, displayAnim, indexSound);
                    }
                }
                mCurrentType = TYPE_SETTING;
                break;
            case TYPE_FAVOR:
                actionListCurrent.clear();
                actionListCurrent.addAll(actionListFavor);
                if (noAnimation) {
                    gvMain.setVisibility(View.GONE);
                    gvFavor.setVisibility(View.VISIBLE);
                    gvSetting.setVisibility(View.GONE);
                    vBrightness.setVisibility(View.GONE);
                    vSoundDetails.setVisibility(View.GONE);
                } else {
                    // The favorites page animates only from main or settings. From any other page,
                    // only mCurrentType changes.
                    if (mCurrentType == TYPE_MAIN) {
                        AnimationHelper.animateIn(gvFavor, displayAnim, indexFavor);
                        AnimationHelper.animateOut(gvMain, displayAnim, indexFavor);
                    } else if (mCurrentType == TYPE_SETTING) {
                        AnimationHelper.animateIn(gvFavor, displayAnim, indexFavor);
                        AnimationHelper.animateOut(gvSetting, displayAnim, indexFavor);
                    }
                }
                mCurrentType = TYPE_FAVOR;
                break;
            case TYPE_BRIGHTNESS:
                // The brightness panel has no non-animated branch. With noAnimation, only
                // mCurrentType changes and no views are shown or hidden.
                if (!noAnimation) {
                    if (mCurrentType == TYPE_MAIN) {
                        AnimationHelper.animateIn(vBrightness, displayAnim, indexBrightness);
                        AnimationHelper.animateOut(gvMain, displayAnim, indexBrightness);
                    } else if (mCurrentType == TYPE_SETTING) {
                        AnimationHelper.animateIn(vBrightness, displayAnim, indexBrightness);
                        AnimationHelper.animateOut(gvSetting, displayAnim, indexBrightness);
                    }
                }
                mCurrentType = TYPE_BRIGHTNESS;
                break;
            case TYPE_SOUND:
                // Volumes are reloaded into the bars before the panel appears. The origin check
                // below uses mLastType, which at this point equals the page being left.
                syncSoundControls();
                if (!noAnimation) {
                    if (mLastType == TYPE_MAIN) {
                        AnimationHelper.animateIn(vSoundDetails, displayAnim, indexSound);
                        AnimationHelper.animateOut(gvMain, displayAnim, indexSound);
                    } else if (mLastType == TYPE_SETTING) {
                        AnimationHelper.animateIn(vSoundDetails, displayAnim, indexSound);
                        AnimationHelper.animateOut(gvSetting, displayAnim, indexSound);
                    }
                }
                mCurrentType = TYPE_SOUND;
                break;
        }
    }

    /**
     * Copies the value of an updated action into every equal entry, as ActionItem.equals decides,
     * in the settings and main lists, then redraws those grids. Favorites entries are not
     * refreshed here. Null entries are skipped.
     */
    public void refreshAction(ActionItem action) {
        for (ActionItem actionItem : actionListSetting) {
            if (actionItem != null) {
                Log.e("TEST", "refresh setting " + actionItem.getName() + " " + actionItem.getValue());
                if (actionItem.equals(action)) {
                    actionItem.setValue(action.getValue());
                }
            }
        }
        for (ActionItem actionItem : actionListMain) {
            if (actionItem != null) {
                Log.e("TEST", "refresh main " + actionItem.getName() + " " + actionItem.getValue());
                if (actionItem.equals(action)) {
                    actionItem.setValue(action.getValue());
                }
            }
        }
        // The adapters are null until initPopup has run, for example before the first successful
        // start.
        if (adapterMain != null) {
            adapterMain.notifyDataSetChanged();
        }
        if (adapterSetting != null) {
            adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * Hides the icon and switches to the hidden-state notification before leaving for the
     * permission screen. The flag must be set before dismiss(), because the popup's dismiss
     * listener reads the flag and clears it; otherwise the icon would reappear behind the
     * permission activity. It is set only while the popup shows: a closed popup runs no dismiss
     * listener, so the flag would outlive this request.
     */
    public void requestPermission(String permission) {
        // The floating views are removed first so the icon is gone before the permission screen
        // opens.
        hideFloatingViews();

        startForeground(101, notificationHide);
        isDontShowIconWhenPopupDismiss = popupTouch.isShowing();
        Log.e("TEST", "requestPermission " + isDontShowIconWhenPopupDismiss);
        popupTouch.dismiss();
        // The permission name is handed to RequestPermissionActivity under "permission_extra".
        Intent requestPermissionIntent = new Intent(this, RequestPermissionActivity.class);
        requestPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requestPermissionIntent.putExtra("permission_extra", permission);
        startActivity(requestPermissionIntent);
    }

    /**
     * Returns whether the caller may go on with a change that needs Do Not Disturb access. Below
     * Marshmallow, or when access is granted, it returns true. Otherwise it dismisses the popup,
     * opens the access settings screen and returns false. If no activity handles that screen, it
     * returns true, and the caller proceeds anyway.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean ensureNotificationPolicyAccess() {
        if (AppUtils.isMarshmallowOrLater()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popupTouch.dismiss();
                try {
                    startActivity(settingsIntent);
                } catch (ActivityNotFoundException e) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public int getGestureDoubleAction() {
        return gestureDoubleAction;
    }

    /**
     * Runs a global accessibility action, such as back or recents, through the running
     * NavigationService. This needs both the system setting to list the service and the static
     * instance to be non-null. For example, if the service is listed but not yet bound, the
     * instance is null and the settings screen opens instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void runNavigationAction(int action) {
        if (isAccessibilityEnabled()) {
            AccessibilityService navigationService = NavigationService.navigationService;
            if (navigationService != null) {
                try {
                    // Failures from performGlobalAction are reported with a short toast rather
                    // than falling through to the settings screen.
                    navigationService.performGlobalAction(action);
                } catch (Exception e) {
                    ToastHelper.showToastWithDuration(this, "Not support", Toast.LENGTH_SHORT);
                }
                return;
            }
            Log.d("TEST", "navigationService NULLLL");
        }
        openAccessibilitySettings();
    }

    /**
     * Sends the user to the system accessibility list, with a long toast explaining which service
     * to enable.
     */
    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastHelper.showToastWithDuration(this,"Turn on accessibility for Navigation Bar  to use this function",Toast.LENGTH_LONG);
    }

    /**
     * Used for the long-press gesture and for starts that ask for a hidden icon. It removes all
     * overlays, dismisses the floating view, posts the hidden-state notification and gives a 50 ms
     * vibration. The VibrationEffect form is used on API 26 and later, and the millisecond
     * overload on earlier releases.
     */
    public void hideIconAndVibrate() {
        hideFloatingViews();
        mFloatingView.dismiss();

        startForeground(101, notificationHide);

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(50);
        }
    }

    private void hideFloatingViews() {
        // The manager is null after onDestroy, so this check lets the method run at any point in
        // the lifecycle.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAll();
        }
        if (mParentView != null) {
            if (PermissionUtils.canDrawOverlays(this)) {
                try {
                    // removeView throws IllegalArgumentException when the view is not attached to
                    // this window manager. That case is caught and logged.
                    windowManager.removeView(mParentView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Brightness range in system units. Slider progress is brightness minus the minimum, so with a
     * minimum of 0, progress 128 means brightness 128, and the slider's maximum is 255.
     */
    private static final int MINIMUM_BACKLIGHT = 0;
    private static final int MAXIMUM_BACKLIGHT = 255;

    /**
     * Automatic mode disables the manual slider. The chosen mode is then written to
     * SCREEN_BRIGHTNESS_MODE.
     */
    public void setBrightnessMode(int mode) {
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            sbBrightness.setEnabled(false);
        } else {
            sbBrightness.setEnabled(true);
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * Looks up the brightness panel's controls and attaches the shared seek listener. vBrightness
     * must already be found, which initPopup does just before calling this.
     */
    public void bindBrightnessControls() {
        sbBrightness = vBrightness.findViewById(R.id.main_popup_bright_control_sblevel);
        sbScreenTimeout = vBrightness.findViewById(R.id.main_popup_bright_control_sbtimeout);
        cbAutoBright = vBrightness.findViewById(R.id.main_popup_bright_control_cbauto);
        sbBrightness.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
        tvScreenTimeout = vBrightness.findViewById(R.id.main_popup_bright_control_tv_timeout);
        // The flag is set to true just above, so the checkbox listener is attached and
        // syncBrightnessControls keeps the checkbox visible.
        mAutomaticBrightAvailable = true;
        sbBrightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbScreenTimeout.setOnSeekBarChangeListener(onSeekBarChangeListener);
        if (mAutomaticBrightAvailable) {
            cbAutoBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked in syncBrightnessControls also fires this listener when the state
                    // changes, which writes the current mode back to the system.
                    setBrightnessMode(isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            });
        }
    }

    /**
     * Writes the raw value without clamping. The slider's range of 0 to 255 keeps it in bounds
     * when it comes from onProgressChanged.
     */
    public void setScreenBrightness(int value) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Builds the popup dialog on the first call and reuses it afterwards. Each call rebinds the
     * grids to new adapters over the current list objects, because onStartCommand replaces those
     * lists on every start. Later calls first dismiss the existing dialog, which runs the dismiss
     * listener and can show the icon again.
     */
    public void initPopup() {
        Log.e("TEST", "INIT POPUP " + (popupTouch != null));
        if (popupTouch == null) {
            popupTouch = new Dialog(this);
            // A transparent window background leaves only the layout's own drawables visible.
            popupTouch.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = popupTouch.getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnimation;
            popupTouch.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupTouch.setContentView(R.layout.main_popup);
            if (AppUtils.isOreoOrLater()) {
                // A dialog owned by a service, not an activity, needs an overlay window type. Oreo
                // and later require TYPE_APPLICATION_OVERLAY.
                popupTouch.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            popupTouch.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupTouch.setCanceledOnTouchOutside(true);

            //listener for popup dismissed
            popupTouch.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Normally closing the popup brings the icon back. requestPermission sets the
                    // flag so that one dismiss leaves the icon hidden, and the flag is cleared
                    // here so later dismisses behave normally again.
                    if (!isDontShowIconWhenPopupDismiss) {
                        if (mFloatingViewManager != null) mFloatingViewManager.showIcon();
                    } else {
                        isDontShowIconWhenPopupDismiss = false;
                    }
                }
            });
        } else {
            popupTouch.dismiss();
        }
        // The floating view is handed the dialog on every call, so it always refers to the current
        // popup.
        mFloatingView.setPopup(popupTouch);
        gvBackground = popupTouch.findViewById(R.id.main_popup_gv_background);
        gvMain = popupTouch.findViewById(R.id.main_popup_gv_main);
        gvSetting = popupTouch.findViewById(R.id.main_popup_gv_setting);
        gvFavor = popupTouch.findViewById(R.id.main_popup_gv_favor);
        adapterMain = new ActionAdapter(this, 0, actionListMain);
        gvMain.setAdapter(adapterMain);
        adapterSetting = new ActionAdapter(this, 0, actionListSetting);
        gvSetting.setAdapter(adapterSetting);
        // Guards against the application returning no favorites list, so the favorites adapter
        // always has a list to wrap.
        if (actionListFavor == null) {
            actionListFavor = new ArrayList(9);
        }
        adapterFavor = new ActionAdapter(this, 0, actionListFavor);
        gvFavor.setAdapter(adapterFavor);

        vBrightness = popupTouch.findViewById(R.id.main_popup_bright_control);
        bindBrightnessControls();
        Button btnBack = vBrightness.findViewById(R.id.main_popup_bright_control_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to whichever grid opened the brightness panel, using the index of the
                // cell that opened it.
                switchPage(mLastType, false, indexBrightness);
            }
        });

        vSoundDetails = popupTouch.findViewById(R.id.main_popup_sound_control);
        bindSoundControls();
        Button btnSoundBack = vSoundDetails.findViewById(R.id.main_popup_sound_control_back);
        btnSoundBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPage(mLastType, false, indexSound);
            }
        });

        ((GradientDrawable) gvBackground.getBackground()).setColor(displayColor - 234881024);
        // All three grids share one click listener and one long-click listener. Both read
        // actionListCurrent, so they act on whichever page is visible.
        gvMain.setOnItemClickListener(onItemClickListener);
        gvSetting.setOnItemClickListener(onItemClickListener);
        gvFavor.setOnItemClickListener(onItemClickListener);

        gvMain.setOnItemLongClickListener(onItemLongClickListener);
        gvSetting.setOnItemLongClickListener(onItemLongClickListener);
        gvFavor.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Each volume bar's maximum is taken from the Controller's volume control for its stream.
     * Progress is loaded later by syncSoundControls each time the sound panel opens.
     */
    public void bindSoundControls() {
        sbSoundRingtone = vSoundDetails.findViewById(R.id.main_popup_sound_sb_ring);
        sbSoundMedia = vSoundDetails.findViewById(R.id.main_popup_sound_sb_media);
        sbSoundAlarm = vSoundDetails.findViewById(R.id.main_popup_sound_sb_alarm);
        sbSoundCall = vSoundDetails.findViewById(R.id.main_popup_sound_sb_call);
        sbSoundRingtone.setMax(mController.getVolumeControl().getMaxVolume(AudioManager.STREAM_RING));
        sbSoundMedia.setMax(mController.getVolumeControl().getMaxVolume(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setMax(mController.getVolumeControl().getMaxVolume(AudioManager.STREAM_ALARM));
        sbSoundCall.setMax(mController.getVolumeControl().getMaxVolume(AudioManager.STREAM_VOICE_CALL));
        sbSoundRingtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundMedia.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundAlarm.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbSoundCall.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Reports whether this app's NavigationService is enabled. When ACCESSIBILITY_ENABLED is 1, it
     * splits ENABLED_ACCESSIBILITY_SERVICES on ':' and compares each entry, ignoring case, with
     * "<package>/com.drabenia.customnavbar.service.NavigationService". For example,
     * "a/b.C:<package>/com.drabenia.customnavbar.service.NavigationService" matches on the second
     * entry. A missing setting counts as 0 and yields false.
     */
    public boolean isAccessibilityEnabled() {
        String settingValue;
        boolean accessibilityEnabled = false;
        int accessibilityEnabledInt = 0;
        String service = getPackageName() + "/com.drabenia.customnavbar.service.NavigationService";
        try {
            accessibilityEnabledInt = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabledInt == 1) {
            settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        accessibilityEnabled = true;
                        Log.d("TEST", "***ACCESSIBILIY IS ENABLED***");
                        break;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }
        return accessibilityEnabled;
    }

    /**
     * Called by showPopup just before the dialog appears. It refreshes the Controller's toggle
     * states, resets each toggle, and reloads the brightness and timeout controls from system
     * settings.
     */
    public void resetPopupState() {
        mController.refreshControls();
        // Reset popup state
        mController.setFlashlight(true);
        mController.setLockScreen(true);
        mController.setBluetooth(true);
        mController.setWifi(true);
        mController.setCamera(true);
        mController.setAutoRotate(true);
        syncBrightnessControls();
    }

    /**
     * Loads current brightness, timeout and auto mode into the panel. If either read throws,
     * brightness falls back to 255 and the timeout keeps its previous value.
     */
    public void syncBrightnessControls() {
        try {
            mOldBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            mOldScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            mOldBrightness = MAXIMUM_BACKLIGHT;
        }
        // setProgress fires onProgressChanged, which writes this same brightness back through
        // setScreenBrightness. For the timeout bar, the listener only updates the label.
        sbBrightness.setProgress(mOldBrightness - MINIMUM_BACKLIGHT);
        int timeoutValue = 0;
        // This is the reverse of setScreenTimeout's mapping. Values not on the list, such as
        // 45000, fall back to position 0, so the label reads "15 sec" while the system keeps 45 s
        // until the user releases the bar.
        switch (mOldScreenTimeout) {
            case 15000:
                timeoutValue = 0;
                break;
            case 30000:
                timeoutValue = 1;
                break;
            case 60000:
                timeoutValue = 2;
                break;
            case 120000:
                timeoutValue = 3;
                break;
            case 300000:
                timeoutValue = 4;
                break;
            case 600000:
                timeoutValue = 5;
                break;
            case 1800000:
                timeoutValue = 6;
                break;
            default:
                break;
        }
        sbScreenTimeout.setProgress(timeoutValue);
        if (mAutomaticBrightAvailable) {
            try {
                mOldBrightAutomatic = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                mOldBrightAutomatic = 0;
            }
            // Any non-zero mode counts as automatic. A missing mode setting reads as 0 and leaves
            // the box unchecked.
            cbAutoBright.setChecked(mOldBrightAutomatic != 0);
        } else {
            cbAutoBright.setVisibility(View.GONE);
        }
    }

    /**
     * Called by switchPage before the sound panel shows. onProgressChanged ignores the volume
     * bars, so loading progress here writes nothing back.
     */
    public void syncSoundControls() {
        sbSoundRingtone.setProgress(mController.getVolumeControl().getVolume(AudioManager.STREAM_RING));
        sbSoundMedia.setProgress(mController.getVolumeControl().getVolume(AudioManager.STREAM_MUSIC));
        sbSoundAlarm.setProgress(mController.getVolumeControl().getVolume(AudioManager.STREAM_ALARM));
        sbSoundCall.setProgress(mController.getVolumeControl().getVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * Opening the popup requires permission to write system settings, because the brightness and
     * timeout controls write them. Without it, the system screen for granting it opens instead. A
     * popup that is already showing is left alone.
     */
    public void showPopup() {
        if (PermissionUtils.canWriteSettings(this)) {
            if (popupTouch != null && !popupTouch.isShowing()) {
                // The controls are reset and the main page is selected before show(), so the
                // dialog appears already populated.
                resetPopupState();
                switchPage(TYPE_MAIN, true, -1);
                try {
                    popupTouch.show();
                    // The icon is hidden only after show() succeeds. If the window token is
                    // rejected, the service stops itself.
                    mFloatingViewManager.hideIcon();
                } catch (WindowManager.BadTokenException badTokenException) {
                    badTokenException.printStackTrace();
                    stopSelf();
                }
            }
        } else {
            PermissionUtils.openWriteSettings(this);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes actionListCurrent, which switchPage filled from the visible page's
            // list. Empty slots hold null and are ignored.
            final ActionItem action = actionListCurrent.get(position);

            if (action != null) {
                switch (action.getId()) {
                    case ActionTypes.APP_SHORTCUT:
                        popupTouch.dismiss();
                        mController.getAppLauncher().launchApp(action.getPackageName());
                        break;
                    case 1000:
                        popupTouch.dismiss();
                        mController.getLockScreen().lock();
                        break;
                    case 1001:
                        // Page-opening cells record their grid position first, so the matching
                        // back or return animation starts from the same cell.
                        indexSetting = position;
                        switchPage(TYPE_SETTING, false, position);
                        break;
                    case 1002:
                        popupTouch.dismiss();
                        new ActionDialog(LorneRexService.this).show();
                        break;
                    case 1003:
                        indexFavor = position;
                        switchPage(TYPE_FAVOR, false, position);
                        break;
                    case 1004:
                        popupTouch.dismiss();
                        mController.getWifiControl().toggleWifi();
                        break;
                    case 1005:
                        // The toggles pass false to the Controller here, while resetPopupState
                        // passes true for the same toggles before each show.
                        mController.setFlashlight(false);
                        mController.getFlashlightControl().setMode(action.getValue());
                        break;
                    case 1006:
                        popupTouch.dismiss();
                        break;
                    case 1007:
                        mController.setLockScreen(false);
                        break;
                    case 1008:
                        mController.setBluetooth(false);
                        mController.getBluetoothControl().setMode(action.getValue());
                        break;
                    case 1009:
                        if (!FeatureFlags.isEnabled()) {
                            // This depends on the cell layout: the cell's first child is a
                            // ViewGroup whose child 0 is a FrameLayout holding the icon ImageView,
                            // and whose child 1 is the label TextView. The rocket listener gets
                            // these views and the popup, and the frame runs the shared animation.
                            ViewGroup vg = (ViewGroup) view;
                            FrameLayout fl = (FrameLayout) ((ViewGroup) vg.getChildAt(0)).getChildAt(0);
                            rocketAnimationListener.animate((ImageView) fl.getChildAt(0), (TextView) ((ViewGroup) vg.getChildAt(0)).getChildAt(1), popupTouch);
                            fl.startAnimation(action_animation);
                        } else {
                            popupTouch.dismiss();
                        }
                        mController.getRotationControl().setRotation(false);
                        break;
                    case 1010:
                        if (PermissionUtils.hasPermission(LorneRexService.this, Manifest.permission.CAMERA)) {
                            mController.setCamera(false);
                        } else {
                            requestPermission(Manifest.permission.CAMERA);
                        }
                        break;
                    case 1011:
                        switchPage(TYPE_MAIN, false, position);
                        break;
                    case 1012:
                        // Mute, ring and vibrate changes need Do Not Disturb access. When access
                        // is missing, the settings screen opens and nothing is toggled.
                        if (ensureNotificationPolicyAccess()) {
                            mController.getVolumeControl().toggleMute();
                            mController.refreshControls();
                        }
                        break;
                    // Opens the app picker with the slot's position. The chosen app comes back to
                    // onStartCommand under "add_app_key", with the slot under "pos".
                    case ActionTypes.ADD_APP_ID: {
                        popupTouch.dismiss();
                        Intent allAppIntent = new Intent(LorneRexService.this, AllAppActivity.class);
                        allAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        allAppIntent.putExtra("pos", position);
                        startActivity(allAppIntent);
                        break;
                    }
                    case 1014:
                        // Like 1011, this returns the popup to the main grid.
                        switchPage(TYPE_MAIN, false, position);
                        break;
                    case 1015:
                        if (ensureNotificationPolicyAccess()) {
                            mController.getVolumeControl().toggleRing();
                            mController.refreshControls();
                        }
                        break;
                    case 1016:
                        if (ensureNotificationPolicyAccess()) {
                            mController.getVolumeControl().toggleVibrate();
                            mController.refreshControls();
                        }
                        break;
                    case 1017:
                        indexBrightness = position;
                        switchPage(TYPE_BRIGHTNESS, false, position);
                        break;
                    case 1018:
                        popupTouch.dismiss();
                        runNavigationAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                        break;
                    case 1019:
                        popupTouch.dismiss();
                        runNavigationAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        break;
                    case 1020: {
                        popupTouch.dismiss();
                        Intent allAppIntent = new Intent(LorneRexService.this, AllAppActivity.class);
                        allAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        allAppIntent.putExtra("lauch_app", true);
                        startActivity(allAppIntent);
                        break;
                    }
                    case 1021:
                        if (PermissionUtils.hasPermission(LorneRexService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            popupTouch.dismiss();
                            Intent openScreenshot = new Intent(LorneRexService.this, ScreenShotActivity.class);
                            openScreenshot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LorneRexService.this.startActivity(openScreenshot);
                        } else {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        break;
                    case 1022:
                        popupTouch.dismiss();
                        runNavigationAction(AccessibilityService.GLOBAL_ACTION_BACK);
                        break;
                    case 1023:
                        popupTouch.dismiss();
                        runNavigationAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                        break;
                    case 1024:
                        indexSound = position;
                        switchPage(TYPE_SOUND, false, position);
                        break;
                    case 1025:
                        popupTouch.dismiss();
                        // The popup is dismissed before the Controller opens the power menu, so
                        // the menu is not covered.
                        mController.openPowerMenu();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Long-press handler for the three grids. A handled long press is consumed, so the grid does
     * not also deliver the tap on release; other cells leave it unconsumed.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // This lookup works the same way as the click listener and depends on switchPage
            // having filled actionListCurrent.
            final ActionItem action = actionListCurrent.get(position);

            if (action != null) {
                switch (action.getId()) {
                    case ActionTypes.APP_SHORTCUT:
                        // Removal uses this position in actionListFavor, so it relies on the
                        // long-pressed grid being the favorites page, where onStartCommand places
                        // shortcuts. The slot goes back to the ADD_APP placeholder, the page is
                        // refreshed without animation to recopy actionListCurrent, and the list is
                        // saved.
                        actionListFavor.remove(position);
                        actionListFavor.add(position, ActionTypes.ADD_APP);
                        adapterFavor.notifyDataSetChanged();
                        switchPage(TYPE_FAVOR, true, -1);
                        mApp.saveActions("list_favor", actionListFavor);
                        break;
                    case 1000:
                        popupTouch.dismiss();
                        runNavigationAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        break;
                    case 1001:
                        popupTouch.dismiss();
                        mController.openSystemSettings();
                        break;
                    case 1015:
                        if (ensureNotificationPolicyAccess()) {
                            // Long-press variants of the ring and vibrate cells have the same
                            // access check as the tap handlers, but toggle ring-and-vibrate and
                            // silent modes instead.
                            mController.getVolumeControl().toggleRingAndVibrate();
                            mController.refreshControls();
                        }
                        break;
                    case 1016:
                        if (ensureNotificationPolicyAccess()) {
                            mController.getVolumeControl().toggleSilent();
                            mController.refreshControls();
                        }
                        break;
                    case 1025:
                        popupTouch.dismiss();
                        mController.openPowerMenu();
                        break;
                    case 1004:
                        popupTouch.dismiss();
                        mController.getWifiControl().toggleWifi();
                        break;
                    case 1005:
                        popupTouch.dismiss();
                        mController.getFlashlightControl().setMode();
                        break;
                    case 1006:
                    case 1007:
                        popupTouch.dismiss();
                        break;
                    default:
                        return false;
                }
            }
            // A null entry also reaches this line, so a long press on an empty slot is consumed
            // too.
            return true;
        }
    };

    /**
     * Shared by the brightness, timeout and four volume bars. While dragging, brightness is
     * written live and the timeout bar only relabels. On release, the timeout and volumes are
     * written.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sbtimeout:
                    // Passing false updates only the label during the drag. The system timeout
                    // changes once, on release.
                    setScreenTimeout(seekBar.getProgress(), false);
                    break;
                case R.id.main_popup_bright_control_sblevel:
                    // Brightness is applied on every progress change, including the programmatic
                    // setProgress in syncBrightnessControls.
                    setScreenBrightness(MINIMUM_BACKLIGHT + progress);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Brightness is missing here because onProgressChanged has already written it.
            switch (seekBar.getId()) {
                case R.id.main_popup_bright_control_sbtimeout:
                    setScreenTimeout(seekBar.getProgress(), true);
                    break;
                case R.id.main_popup_sound_sb_ring:
                    // Only the ring stream waits for Do Not Disturb access. If access is missing,
                    // the bar keeps the user's position but the volume is not changed.
                    if (ensureNotificationPolicyAccess()) {
                        mController.getVolumeControl().setVolume(AudioManager.STREAM_RING, seekBar.getProgress());
                    }
                    break;
                case R.id.main_popup_sound_sb_media:
                    mController.getVolumeControl().setVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_alarm:
                    mController.getVolumeControl().setVolume(AudioManager.STREAM_ALARM, seekBar.getProgress());
                    break;
                case R.id.main_popup_sound_sb_call:
                    mController.getVolumeControl().setVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress());
                    break;
                default:
                    break;
            }
        }
    };
}
