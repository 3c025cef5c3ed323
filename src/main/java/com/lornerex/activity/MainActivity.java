/*
 * Runs the main settings screen for a service that needs overlay permission. On create it sets up
 * the application object and starts the service, or asks for overlay permission first. It wires
 * the settings rows to one shared click listener and the switches to one shared checked-change
 * listener, then fetches a remote list of package names in the background. The on/off switch is
 * the hub: turning it on sends a start intent when overlay permission is granted, otherwise it
 * opens the system permission screen, whose result returns through onActivityResult and turns the
 * switch back on. Static fields hold package names, typefaces and the premium flag, which
 * PanelSettingActivity also reads.
 */
package com.lornerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.drabenia.customnavbar.AdConfig;
import com.drabenia.customnavbar.CON_MyApplication;
import common.app.anim.ActivityTransitions;
import common.app.prefs.LockDelayPrefs;
import app.core.prefs.Prefs;
import common.app.dialog.ColorPickerDialog;
import common.app.dialog.DeviceAdminDialog;
import common.app.dialog.LaunchNoticeDialog;
import common.app.dialog.NewAppDialog;
import common.app.dialog.OverlayPermissionDialog;
import common.app.dialog.ThemePickerDialog;
import common.app.dialog.UninstallDialog;
import app.device.PermissionUtils;
import app.device.ToastHelper;
import common.support.core.base.callback.ResultCallback;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.OnItemSelectedListener;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class MainActivity extends AppCompatActivity implements ResultCallback
{
    public static final String TAG = "TEST";
    private static final int RC_REQUEST = 10001;
    /**
     * Request code passed to startActivityForResult in requestOverlayPermission, and the only
     * request code onActivityResult acts on.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Static so that other screens, such as PanelSettingActivity's title, can use the same
     * typefaces as applyTypefaces.
     */
    public static Typeface type_Roboto_Medium;
    public static Typeface type_Roboto_Regular;
    /**
     * Package ids appended to store URLs. FetchMoreAppsTask overwrites the first three from the
     * remote reply, while moreAppPackageNameBanner, used by the banner click, keeps this default.
     */
    public static String moreAppPackageName = "com.team.assistivetouch.lornerex";
    public static String moreAppPackageNameNew = "com.team.assistivetouch.lornerex";
    public static String moreAppPackageNameSub = "booster.optimizer.cleaner";
    public static String moreAppPackageNameBanner = "booster.optimizer.cleaner";
    public static String FB_ADS_KEY = "fb_ads";
    /**
     * Preference keys: LAUNCH_TIME_KEY holds the launch counter kept by handleLaunchTime, and
     * FB_ADS_KEY caches the fourth token of the remote reply.
     */
    public static String LAUNCH_TIME_KEY = "lauch_time";
    /**
     * mIsPremium is loaded in onCreate from the "is_premium" pref and decides whether
     * PanelSettingActivity shows its promotional button. isFbAds starts true until the cached pref
     * or the remote reply replaces it.
     */
    public static boolean mIsPremium = false;
    public static boolean isFbAds = true;
    private RelativeLayout btVip;
    private ViewGroup controlCenterContainer;
    private ImageView ivAdsBanner;
    private Animation slide_in_left;
    private Animation slide_out_right;
    private TextView tvAdsBanner1;
    private TextView tvAdsBanner2;
    public CON_MyApplication mApp;
    public SwitchCompat btSwitch;
    public SwitchCompat btSwitchLockDelay;
    private int ADS_MAX = 7;
    private boolean backPressed = false;
    private int countShowAds = 3;
    /**
     * One listener for all clickable rows, dispatched on view id. Each case returns, so only the
     * paired container ids that share a branch run the same code.
     */
    View.OnClickListener handleClickEvent = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
                default:
                    return;

                case R.id.card_view_control_center:
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.assistivetouch.controlcenter")));
                    ActivityTransitions.animateOpen(MainActivity.this);
                    return;

                case R.id.main_card_view_banner_ads:
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(MainActivity.moreAppPackageNameBanner).toString())));
                    ActivityTransitions.animateOpen(MainActivity.this);
                    return;

                // The current colour is passed in so the dialog can start from it. The selection
                // callback runs later, after refreshState below has already returned.
                case R.id.main_color_setting_container:
                    int bgColor = MainActivity.this.mApp.getBackgroundColor();
                    Log.d("TEST", (new StringBuilder()).append("Background Dialog ").append(bgColor).toString());
                    (new ColorPickerDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar, bgColor)).setOnSelectListener(new OnItemSelectedListener()
                    {
                        public void onSelect(int i)
                        {
                            // The dialog's index selects from getColors(). The start intent is
                            // then re-sent while the switch is on, or overlay permission is
                            // requested first if missing.
                            mApp.setBackgroundColor(mApp.getColors()[i].intValue());
                            if (!PermissionUtils.canDrawOverlays(MainActivity.this))
                            {
                                requestOverlayPermission();
                            } else if (btSwitch.isChecked())
                            {
                                startLorneRexService();
                            }
                        }
                    });
                    refreshState();
                    return;

                // startActivity only queues the new screen, so refreshState runs before
                // DisplaySettingActivity appears, not after the user returns.
                case R.id.main_floating_icon_setting_display_container:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, DisplaySettingActivity.class));
                    ActivityTransitions.animateOpen(MainActivity.this);
                    refreshState();
                    return;

                case R.id.main_floating_icon_setting_gesture_container:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, GestureSettingActivity.class));
                    ActivityTransitions.animateOpen(MainActivity.this);
                    refreshState();
                    return;

                case R.id.main_floating_icon_setting_theme_container:
                    (new ThemePickerDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar)).setOnSelectListener(new OnItemSelectedListener() {
                        public void onSelect(int i)
                        {
                            // The chosen index becomes the icon theme. The start intent is then
                            // re-sent while the switch is on, or overlay permission is requested
                            // first if missing.
                            mApp.setIconTheme(i);
                            if (!PermissionUtils.canDrawOverlays(MainActivity.this))
                            {
                                requestOverlayPermission();
                            } else if (btSwitch.isChecked())
                            {
                                startLorneRexService();
                            }
                        }
                    });
                    refreshState();
                    return;

                // Opens the init setting screen without the opening transition that the other
                // settings rows use.
                case R.id.main_init_setting_container:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, InitSettingActivity.class));
                    return;

                case R.id.main_layout_setting_container:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, PanelSettingActivity.class));
                    ActivityTransitions.animateOpen(MainActivity.this);
                    refreshState();
                    return;

                // Both the row and the switch's container toggle the switch. The checked-change
                // listener then saves the new value to LockDelayPrefs.
                case R.id.main_lock_delay_container:
                case R.id.main_lock_delay_sw_container:
                    btSwitchLockDelay.setChecked(!btSwitchLockDelay.isChecked());
                    return;

                case R.id.main_more_detail_container:
                    openSearchAndNewApp(MainActivity.this);
                    return;

                case R.id.main_other_rate_container:
                    showRatingThanks();
                    return;

                case R.id.main_other_share_container:
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps+Studio")));
                    return;

                case R.id.main_other_uninstall_container:
                    new UninstallDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    refreshState();
                    return;

                // Flipping the switch here fires onCheckedChangeListener, which starts or stops
                // the service, so the row and the switch itself behave the same.
                case R.id.main_switch_container:
                case R.id.main_switch_sw_onoff_container:
                    btSwitch.setChecked(!btSwitch.isChecked());
                    return;
            }
        }
    };
    /**
     * Last on/off state requested through the main switch. It is true even while overlay
     * permission is still being requested.
     */
    public boolean isStart = true;
    /**
     * Fifth token of the remote reply. It stays empty until FetchMoreAppsTask fills it, and
     * openNewPackage builds its store URL from it.
     */
    public String new_package_name = "";
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
            default:
                return;

            case R.id.main_lock_delay_sw:
                LockDelayPrefs.getInstance(MainActivity.this).setEnabled(isChecked);
                return;

            // Turning the switch on starts the service when overlay permission is present. On
            // devices matched by isVivoOreo1, setChecked(false) re-enters this listener with
            // false: it sends the stop intent and sets isStart false, then this branch resumes and
            // sets isStart back to true. On other devices the permission screen opens, and
            // onActivityResult finishes the job.
            case R.id.main_switch_sw_onoff:
                if (isChecked)
                {
                    if (PermissionUtils.canDrawOverlays(MainActivity.this))
                    {
                        startLorneRexService();
                    } else
                    if (PermissionUtils.isVivoOreo1())
                    {
                        btSwitch.setChecked(false);
                        new OverlayPermissionDialog(MainActivity.this);
                    } else
                    {
                        requestOverlayPermission();
                    }
                    isStart = true;
                } else
                {
                    stopLorneRexService();
                    isStart = false;
                }
                refreshState();
                break;
            }
        }
    };

    /**
     * Counts launches under LAUNCH_TIME_KEY: the first launch reads 0 and stores 1, the second
     * reads 1, shows the notice on the listed brands and stores 2, the third reads 2, shows it and
     * stores 3. From then on it reads 3, shows nothing and writes nothing. So the notice appears
     * only on the second and third launches.
     */
    private void handleLaunchTime() {
        int launchTime = Prefs.getInstance(this).getInt(LAUNCH_TIME_KEY, 0);
        if (launchTime == 1 || launchTime == 2) {
            // Brands are compared case-insensitively against a fixed list of four. Devices of any
            // other brand never see the notice.
            if (Build.BRAND.equalsIgnoreCase("Xiaomi")
                    || Build.BRAND.equalsIgnoreCase("Huawei")
                    || Build.BRAND.equalsIgnoreCase("OPPO")
                    || Build.BRAND.equalsIgnoreCase("Vivo")) {
                new LaunchNoticeDialog(this);
            }
        }
        if (launchTime <= 2) {
            Prefs.getInstance(this).putInt(LAUNCH_TIME_KEY, ++launchTime);
        }
    }

    /**
     * Reveals the init setting row only on the same four brands. Elsewhere the row keeps the
     * visibility set in the layout.
     */
    private void showInitSettingIfNeeded() {
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")
                || Build.BRAND.equalsIgnoreCase("Huawei")
                || Build.BRAND.equalsIgnoreCase("OPPO")
                || Build.BRAND.equalsIgnoreCase("Vivo")) {
            findViewById(R.id.main_init_setting_container).setVisibility(View.VISIBLE);
        }
    }

    private void setupLockDelay() {
        boolean hasFingerprint = PermissionUtils.hasEnrolledFingerprint(this);
        // Without an enrolled fingerprint, the card is hidden and the pref is forced off.
        // btSwitchLockDelay then stays null, and its row listeners are never attached, so the
        // lock-delay click case is unreachable without a bound switch.
        if (!hasFingerprint) {
            findViewById(R.id.card_view_lock_delay).setVisibility(View.GONE);
            LockDelayPrefs.getInstance(this).setEnabled(false);
            return;
        }

        findViewById(R.id.card_view_lock_delay).setVisibility(View.VISIBLE);
        boolean enabled = LockDelayPrefs.getInstance(this).isEnabled();
        // The saved value is applied before the listener is attached, so restoring it does not
        // fire the listener and write the same value back.
        btSwitchLockDelay = findViewById(R.id.main_lock_delay_sw);
        btSwitchLockDelay.setChecked(enabled);
        btSwitchLockDelay.setOnCheckedChangeListener(onCheckedChangeListener);

        findViewById(R.id.main_lock_delay_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_lock_delay_sw_container).setOnClickListener(handleClickEvent);

        ImageView icon = findViewById(R.id.main_lock_delay_iv_icon);
        // Tints the icon by multiplying it with the main icon colour.
        icon.setColorFilter(getResources().getColor(R.color.icon_main), PorterDuff.Mode.MULTIPLY);
    }

    private void initPlaceholder() {
    }

    /**
     * Builds a plain-text send intent holding a store link to this app's own package and shows it
     * through a chooser.
     */
    private void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "#BestApp :D \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "Share via"));
        ActivityTransitions.animateOpen(this);
    }

    /**
     * Fetches the remote line off the main thread. onPostExecute then applies it on the main
     * thread, where the static fields and the dialog are updated.
     */
    class FetchMoreAppsTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... voids) {
            return fetchMoreAppsInfo();
        }

        // The response is a space-separated list: new app, more app, sub app, fb ads flag, new package.
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply happens when readLine hits end of stream; both null and an empty reply
            // leave every field at its current value.
            if (s == null || s.equalsIgnoreCase("") || s == "") {
                return;
            }
            // Tokens come from splitting on single spaces. For example, "p1 p2 p3 0 p5" gives
            // New=p1, more=p2, sub=p3, isFbAds=false, and new_package_name=p5. A reply of only
            // "p1" sets all three names to p1. Two adjacent spaces produce an empty token in that
            // slot.
            moreAppPackageNameNew = s.trim().split(" ")[0];
            moreAppPackageName = moreAppPackageNameNew;
            moreAppPackageNameSub = moreAppPackageNameNew;
            if (s.trim().split(" ").length > 1) {
                moreAppPackageName = s.trim().split(" ")[1];
            }

            if (s.trim().split(" ").length > 2) {
                moreAppPackageNameSub = s.trim().split(" ")[2];
            }
            if (s.trim().split(" ").length > 3) {
                try {
                    // A fourth token that is not a number throws NumberFormatException, which is
                    // caught. isFbAds and the stored pref then stay unchanged.
                    isFbAds = Integer.parseInt(s.trim().split(" ")[3]) == 1;
                    Prefs.getInstance(MainActivity.this).putBoolean(FB_ADS_KEY, isFbAds);
                } catch (Exception e) {
                }
            }
            if (s.trim().split(" ").length > 4) {
                new_package_name = s.trim().split(" ")[4];
                // The dialog belongs to this screen's window, so it is not shown once the screen
                // is gone.
                if (new_package_name != null && !new_package_name.equals("") && !MainActivity.this.isDestroyed()) {
                    new NewAppDialog(MainActivity.this).show();
                }
            }
        }
    }
    private void showDeviceAdminNotice() {
        startActivity(new Intent(this, DeviceAdminNoticeActivity.class));
    }

    /**
     * If no activity can handle the store URL, ActivityNotFoundException is swallowed. Nothing
     * opens and no toast appears.
     */
    public static void openMoreApp(Activity activity)
    {
        try
        {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(moreAppPackageName).toString())));
            ActivityTransitions.animateOpen(activity);
            ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
            return;
        }
        catch (ActivityNotFoundException e)
        {
        }
    }

    /**
     * Unlike openMoreApp, this catches nothing, so a missing URL handler throws
     * ActivityNotFoundException to the caller.
     */
    public static void openMoreAppSub(Activity activity)
    {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(moreAppPackageNameSub).toString())));
            ActivityTransitions.animateOpen(activity);
            ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);

    }

    /**
     * Sends two view intents in sequence: a store search with its animation suppressed, then the
     * details page for moreAppPackageNameNew, followed by the open transition and a toast.
     */
    public static void openSearchAndNewApp(Activity activity)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/search?q=easy%20touch&c=apps"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);

        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(moreAppPackageNameNew).toString())));
        ActivityTransitions.animateOpen(activity);
        ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
    }

    // Reads the first line of the remote more-apps list, or "" on failure.
    public String fetchMoreAppsInfo()
  {
    BufferedReader buffer = null;
    String resp = "";
    try {
      // Opening a network stream is only allowed off the main thread, which is why this runs from
      // doInBackground.
      URL url = new URL(AdConfig.serverUrl("http://moreapps.example/moreapps_1.txt", "moreapps.server"));
      buffer = new BufferedReader(
        new InputStreamReader(url.openStream()));
      // Only the first line is read. Any later lines of the response are ignored.
      resp = buffer.readLine();
    } catch (Exception e) {
      return "";
    } finally {
      try {
        // If the URL or the stream fails to open, buffer is still null. close() then throws a
        // NullPointerException, which the inner catch absorbs, and "" is returned from the outer
        // catch.
        buffer.close();
      } catch (Exception e) { }
    }
    return resp;
  }

    /**
     * btSwitch is bound only in onCreate, so this is a no-op before then. When it does uncheck the
     * switch, the listener sends the stop intent.
     */
    public void turnOffSwitch() {
        if (btSwitch != null) {
            btSwitch.setChecked(false);
        }
    }

    /**
     * The views exist only after setContentView(activity_main_content). If a typeface is still
     * null, setTypeface falls back to the default.
     */
    public void applyTypefaces()
    {
        ((TextView)findViewById(R.id.main_panel_label_tv)).setTypeface(type_Roboto_Medium);
        ((TextView)findViewById(R.id.main_floating_icon_setting_label)).setTypeface(type_Roboto_Medium);
        ((TextView)findViewById(R.id.main_init_setting_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_layout_setting_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_color_setting_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_floating_icon_setting_theme_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_floating_icon_setting_display_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_floating_icon_setting_gesture_tv_first)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_other_vip_tv)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_other_rate_tv)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_other_share_tv)).setTypeface(type_Roboto_Regular);
        ((TextView)findViewById(R.id.main_other_uninstall_tv)).setTypeface(type_Roboto_Regular);
    }

    /**
     * Start and stop both go through startService with the same component; only the action string
     * differs.
     */
    public void startLorneRexService()
    {
        Intent startIntent = new Intent(this, LorneRexService.class);
        startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(startIntent);
    }

    public void stopLorneRexService()
    {
        Intent stopIntent = new Intent(this, LorneRexService.class);
        stopIntent.setAction("com.truiton.foregroundservice.action.stopforeground");
        startService(stopIntent);
    }

    /**
     * Opens the system uninstall prompt for this app's own package.
     */
    public void uninstallApp()
    {
        Intent intent = new Intent("android.intent.action.DELETE");
        intent.setData(Uri.parse((new StringBuilder()).append("package:").append(getPackageName()).toString()));
        startActivity(intent);
    }

    /**
     * Ignores resultCode and checks the live permission state instead. If permission was granted,
     * setChecked(true) fires the listener, which already sends a start intent, and the next line
     * sends it again. If the switch was already on, only the explicit call sends it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("TEST", (new StringBuilder()).append("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data).toString());
        if (requestCode != OVERLAY_PERMISSION_REQ_CODE)
        {
            return;
        }
        if (!PermissionUtils.canDrawOverlays(this))
        {
            new OverlayPermissionDialog(this);
            return;
        } else
        {
            btSwitch.setChecked(true);
            startLorneRexService();
            return;
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // device admin notice
        if (!Prefs.getInstance(this).getBoolean("isAccept", false)) {
            showDeviceAdminNotice();
        }
        // The manifest's application class must be CON_MyApplication, or this cast throws
        // ClassCastException.
        mApp = (CON_MyApplication)getApplicationContext();
        mApp.init();

        setContentView(R.layout.activity_main_content);
        // Restores the cached flags before anything that reads them, such as
        // PanelSettingActivity's check of mIsPremium.
        isFbAds = Prefs.getInstance(this).getBoolean(FB_ADS_KEY, true);
        mIsPremium = LockDelayPrefs.getInstance(this).getBoolean("is_premium", false);
        Log.d("TEST", "OnCreate...");

        // lauch time
        handleLaunchTime();
        btSwitch = findViewById(R.id.main_switch_sw_onoff);
        btSwitch.setChecked(true);
        if (!PermissionUtils.canDrawOverlays(this))
        {
            btSwitch.setChecked(false);
            requestOverlayPermission();
        } else
        {
            startLorneRexService();
        }
        btSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        // Runs after btSwitch is bound and its listener attached, so both switches share
        // onCheckedChangeListener.
        setupLockDelay();

        findViewById(R.id.main_switch_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_init_setting_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_layout_setting_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_color_setting_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_floating_icon_setting_theme_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_floating_icon_setting_display_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_floating_icon_setting_gesture_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_other_rate_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_other_share_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_other_uninstall_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_other_policy_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_more_detail_container).setOnClickListener(handleClickEvent);
        findViewById(R.id.main_card_view_banner_ads).setOnClickListener(handleClickEvent);
        controlCenterContainer = findViewById(R.id.card_view_control_center);
        controlCenterContainer.setOnClickListener(handleClickEvent);
        btVip = findViewById(R.id.main_other_vip_container);
        btVip.setOnClickListener(handleClickEvent);
        initPlaceholder();
        applyTypefaces();
        showInitSettingIfNeeded();
        // Fires the remote fetch once per activity creation; its result arrives asynchronously on
        // the main thread.
        new FetchMoreAppsTask().execute();
        // Opens the write-settings screen when that permission is missing, independently of the
        // overlay request above.
        if (!PermissionUtils.canWriteSettings(this)) {
            PermissionUtils.openWriteSettings(this);
        }
        if (PermissionUtils.isVivoOreo1()) {
            if (Build.BRAND.equalsIgnoreCase("VIVO")) {
                if (!PermissionUtils.canDrawOverlays(this)) {
                    btSwitch.setChecked(false);
                    new OverlayPermissionDialog(this);
                }
            }
        }

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Rate only shows a thank-you toast, and share opens the chooser. Any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_rate:
                showRatingThanks();
                return true;

            case R.id.menu_share:
                shareApp();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshState() {
    }

    @SuppressLint({"NewApi"})
    public void requestOverlayPermission()
    {
        // The permission screen opens only when the permission is missing. Its result comes back
        // to onActivityResult under OVERLAY_PERMISSION_REQ_CODE, and a long toast reminds the user
        // what to enable.
        if (!Settings.canDrawOverlays(this))
        {
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
            ToastHelper.showToastWithDuration(this, getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
        }
    }

    /**
     * Deactivates LorneRexDeviceAdminReceiver as device admin, then shows DeviceAdminDialog.
     */
    public void removeDeviceAdmin()
    {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.removeActiveAdmin(new ComponentName(this, LorneRexDeviceAdminReceiver.class));
        new DeviceAdminDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK puts the store page in its own task. With an empty new_package_name,
     * the URL ends in "id=".
     */
    public void openNewPackage()
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(this.new_package_name).toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows a toast only; it opens no rating page.
     */
    public void showRatingThanks()
    {
        ToastHelper.showToastWithDuration(this, "Thank for your rating and comment :)", Toast.LENGTH_LONG);
    }

}
