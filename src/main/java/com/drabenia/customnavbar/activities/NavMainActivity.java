/*
 * Runs the main settings screen of a navigation-bar overlay app. It applies the saved language,
 * inflates the layout, and loads interstitial, banner and native ads as selected by flags on the
 * first entry of CON_MyApplication.xnsvideo_data. It then wires checkboxes and rows whose changes
 * are written to SettingsStore and pushed to MainService through refreshService. onCreate and
 * refreshService start the service when both the overlay and write-settings permissions are held.
 * Otherwise requestOverlayPermission opens the system screens and onActivityResult rechecks both.
 * The position and colour rows defer navigation behind an interstitial, and billing callbacks set
 * the static premium flag that hides the lock-screen row.
 */
package com.drabenia.customnavbar.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.device.billing.BillingHelper;
import app.device.lockscreen.LockScreenManager;

import com.android.billingclient.api.SkuDetails;
import com.drabenia.customnavbar.AdConfig;
import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.CON_TemplateView;
import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.TemplateStyles;
import com.drabenia.customnavbar.dialogs.DeactivateDialog;
import com.drabenia.customnavbar.prefs.SettingsStore;
import com.drabenia.customnavbar.utils.DeviceUtils;
import app.device.PermissionUtils;
import com.drabenia.customnavbar.utils.TimeOutOptions;
import app.device.ToastHelper;
import com.drabenia.customnavbar.service.MainService;
import com.lornerex.activity.ChargeScreenDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own BillingHelper.BillingListener: the helper built in initBillingClient calls back
 * onSkuDetailsReceived and onPurchaseAcknowledged on this activity.
 */
public class NavMainActivity extends AppCompatActivity
        implements BillingHelper.BillingListener {

    private static final String TAG = "MainActivity";
    /**
     * Static, so the value set by onPurchaseAcknowledged is shared by every instance of this
     * activity and is read again in onResume and updateLockScreenVisibility. It starts as false.
     */
    public static boolean mIsPremium;
    public static final String SKU_PREMIUM_NEW = "premium_new";
    public static final String SKU_PREMIUM = "premium";
    /**
     * Request code used for both system permission screens in requestOverlayPermission. Because of
     * that, onActivityResult cannot tell which screen returned and rechecks both permissions.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    ImageView backbtn;
    private CheckBox btSwitchLockScreen;
    public boolean backPressed = false;
    public ViewGroup tutorContainer;
    public CheckBox cbSwapButton;
    public TextView tvTimeAutoHide;
    CON_TemplateView template1;
    private GestureUtils gestureUtils;
    private BillingHelper donateClient;
    /**
     * Created the first time onActivityResult finds a permission still missing, then reused so at
     * most one such dialog exists per activity instance.
     */
    private DeactivateDialog permissionDialog;
    private SkuDetails skuDetails_SKU_PREMIUM;
    /**
     * Mirrors the stored lauch_time flag, which defaults to true and is cleared in onCreate after
     * the tutorial is shown.
     */
    private boolean isFistTime;
    private ProgressDialog progressDialog;
    /**
     * Interstitial shown on its own as soon as it loads; it is separate from fbinterstitialAd,
     * which gates the position and colour rows.
     */
    private InterstitialAd interstitialAd;
    private KProgressHUD hud;
    private RelativeLayout rlLockScreen;
    private InterstitialAd fbinterstitialAd;

    /**
     * Counterpart of interstitialAd for the Google ads path; mInterstitialAd1 further down is the
     * one tied to the settings rows.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * One listener shared by several checkboxes, told apart by view id. Each branch stores the new
     * checked state under its own SettingsStore key.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.lockscreen_switch_sw_onoff) {
                SettingsStore.getInstance(NavMainActivity.this).putBoolean("is_lock_screen", isChecked);
                // The key is written before LockScreenManager is toggled, so the stored flag and
                // the manager's state are both updated on each change.
                LockScreenManager.getInstance(NavMainActivity.this).setEnabled(isChecked);
            } else if (id == R.id.main_swap_cb) {
                SettingsStore.getInstance(NavMainActivity.this).putBoolean("SWAP_BUTTON", isChecked);
                // The service is started again with the new setting stored; refreshService does
                // nothing while either permission is missing.
                refreshService();
            } else if (id == R.id.main_switch_sw_onoff) {

            } else {
                // Any checkbox id not matched above lands here and is stored as the vibration
                // setting.
                SettingsStore.getInstance(NavMainActivity.this).putBoolean("vibration", isChecked);
                refreshService();
            }
        }
    };

    /**
     * Must run before onResume, which dereferences rlLockScreen and btSwitchLockScreen; onCreate
     * calls it for that reason.
     */
    private void setupLockScreenSwitch() {
        rlLockScreen = findViewById(R.id.lockscreen_switch_container);
        btSwitchLockScreen = findViewById(R.id.lockscreen_switch_sw_onoff);
        rlLockScreen.setOnClickListener(onClickListener);
    }

    /**
     * Reads saved values into the views, so it has to run after setContentView has inflated the
     * layout.
     */
    private void setupMainViews() {
        gestureUtils = new GestureUtils(this);
        tutorContainer = findViewById(R.id.tutor_container);
        cbSwapButton = findViewById(R.id.main_swap_cb);
        // The checked state is restored before the listener is attached, so restoring it does not
        // write the value back or restart the service.
        cbSwapButton.setChecked(SettingsStore.getInstance(this).getBoolean("SWAP_BUTTON", false));
        cbSwapButton.setOnCheckedChangeListener(onCheckedChangeListener);
        tvTimeAutoHide = findViewById(R.id.main_auto_hide_tv_second);
        // A stored value of 0 means auto-hide is off. Any other value is shown in seconds: for
        // example, 5 becomes "5 " followed by the str_second text.
        int timeOut = SettingsStore.getInstance(this).getInt("time_out", 0);
        if (timeOut == 0) {
            tvTimeAutoHide.setText(getString(R.string.str_disable));
        } else {
            tvTimeAutoHide.setText(timeOut + " " + getString(R.string.str_second));
        }
        setupSettingClickListeners();
    }

    /**
     * Loads mInterstitialAd1 with a request carrying a test-device entry. It is called when the ad
     * is first set up and again after each close, so a fresh ad is ready for the next tap.
     */
    private void loadAdmobTestRequest() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        // Begin loading your interstitial.
        mInterstitialAd1.loadAd(adRequest);
    }

    /**
     * Remembers which screen a row tap wants: 1 for position and size, 2 for colour, 0 before any
     * tap. The dismiss callbacks of both interstitials read it to decide where to go.
     */
    int screenAfterAd;
    /**
     * Interstitial for the position and colour rows; created by loadAdmobInterstitial and checked
     * for null here because that method runs only under certain ad flags.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd1;

    /**
     * Attaches the position and colour row handlers plus the swap and auto-hide rows, which share
     * onClickListener.
     */
    private void setupSettingClickListeners() {
        findViewById(R.id.cc_position_setting_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any ad is shown, so the ad's close callback knows to open
                // PosSizeSettingActivity.
                screenAfterAd = 1;
                // Relies on xnsvideo_data holding at least one entry; get(0) throws on an empty
                // list.
                if (CON_MyApplication.xnsvideo_data.get(0).colorposflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("admob")) {
                        if (AdConfig.ADMOB_FETCH_IDS) {
                            if (mInterstitialAd1 != null && mInterstitialAd1.isLoaded()) {
                                // When the ad is shown, this handler opens nothing;
                                // PosSizeSettingActivity is opened from onAdClosed in
                                // loadAdmobInterstitial instead.
                                mInterstitialAd1.show();
                            } else {
                                // With no loaded ad, the user goes straight to the screen instead
                                // of waiting.
                                startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                            }
                        } else {
                            startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                        }
                    } else if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("fb")) {
                        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
                            // As with the other network, navigation moves to
                            // onInterstitialDismissed in loadFbInterstitialAd.
                            fbinterstitialAd.show();
                        } else {
                            startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                        }
                    }

                } else {
                    startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                }

            }
        });

        // This row follows the same ad-then-screen rule as the one above, with screenAfterAd set to 2.
        findViewById(R.id.cc_size_setting_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenAfterAd = 2;
                if (CON_MyApplication.xnsvideo_data.get(0).colorposflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("admob")) {
                        if (AdConfig.ADMOB_FETCH_IDS) {
                            if (mInterstitialAd1 != null && mInterstitialAd1.isLoaded()) {
                                mInterstitialAd1.show();
                            } else {
                                startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                            }
                        } else {
                            startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                        }
                    } else if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("fb")) {
                        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
                            fbinterstitialAd.show();
                        } else {
                            startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                        }
                    }

                } else {
                    startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                }

            }
        });

        findViewById(R.id.main_swap_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_swap_cb_container).setOnClickListener(onClickListener);
        findViewById(R.id.main_auto_hide_container).setOnClickListener(onClickListener);

    }

    /**
     * Shared click handler for rows and containers, dispatched on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_swap_cb_container:
                case R.id.main_swap_container:
                    // Toggling the checkbox fires onCheckedChangeListener, which stores
                    // SWAP_BUTTON and refreshes the service. Tapping the row therefore has the
                    // same effect as tapping the box.
                    cbSwapButton.setChecked(!cbSwapButton.isChecked());
                    break;
                case R.id.main_switch_container:
                case R.id.tutor_container:
                case R.id.main_switch_sw_onoff_container:
                    // Dismisses the first-launch tutorial overlay that onCreate made visible.
                    tutorContainer.setVisibility(View.GONE);
                    break;
                case R.id.main_auto_hide_container:
                    showAutoHideDialog();
                    break;
                case R.id.lockscreen_switch_container:
                    // Turns the lock screen on before opening ChargeScreenDialog, so that screen
                    // starts with the feature already enabled.
                    LockScreenManager.getInstance(NavMainActivity.this).setEnabled(true);
                    startActivity(new Intent(NavMainActivity.this, ChargeScreenDialog.class));
                    break;
                case R.id.card_view_big_ads:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ""));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    @SuppressLint("ResourceType")
    private void showPermissionDeniedDialog() {
        // Shown after the storage permission is refused. "Yes" goes through
        // checkWriteStoragePermission again, which stops the service and re-requests the
        // permission; "No" just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkWriteStoragePermission();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Adds a 320x50 banner to adViewContainer and starts loading it. Any exception is swallowed,
     * which leaves the container empty.
     */
    public void showFbBannerAd() {
        try {
            RelativeLayout adContainer = findViewById(R.id.adViewContainer);
            AdView adView = new AdView(this, CON_MyApplication.xnsvideo_data.get(0).fb_colposbannerad, AdSize.BANNER_320_50);
            adContainer.addView(adView);
            adView.loadAd();
        } catch (Exception e) {

        }
    }

    /**
     * Loads the interstitial used by the position and colour rows. When it is dismissed, the
     * screen chosen by screenAfterAd opens and the next ad starts loading.
     */
    public void loadFbInterstitialAd() {
        // Each call replaces the previous ad object, so the listener below is bound to this
        // instance only.
        fbinterstitialAd = new InterstitialAd(this, CON_MyApplication.xnsvideo_data.get(0).fb_colorposinter);
        try {
            fbinterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Both check_localad branches open the screen chosen by screenAfterAd.
                    if (CON_MyApplication.xnsvideo_data.get(0).check_localad) {
                        if (screenAfterAd == 1) {
                            startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                        }
                        if (screenAfterAd == 2) {
                            startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                        }
                    } else {
                        if (screenAfterAd == 1) {
                            startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                        }
                        if (screenAfterAd == 2) {
                            startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                        }
                    }
                    // A new ad is requested right after the dismiss, so isAdLoaded can be true on
                    // the next row tap.
                    fbinterstitialAd.loadAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Loading is asynchronous; until it completes, the row handlers see isAdLoaded as
            // false and open the screen directly.
            fbinterstitialAd.loadAd();
        } catch (Exception e) {
        }
    }


    /**
     * Sends the start action to MainService; the same call is used both for the first start and
     * for refreshes.
     */
    public void startMainService() {
        Log.d(TAG, "myStartService");

        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.setAction("com.cc.foregroundservice.action.startforeground");
        startService(serviceIntent);
    }

    /**
     * Sends the stop action only when both permissions are held, mirroring the condition used for
     * starting.
     */
    public void stopMainService() {
        if (PermissionUtils.canDrawOverlays(this)
                && PermissionUtils.canWriteSettings(this)) {
            Intent stopIntent = new Intent(this, MainService.class);
            stopIntent.setAction("com.cc.foregroundservice.action.stopforeground");
            startService(stopIntent);
        }
    }

    /**
     * Gate for pushing setting changes: with both permissions it resends the start action,
     * otherwise it does nothing.
     */
    public void refreshService() {
        Log.d(TAG, "notifyToService " + PermissionUtils.canDrawOverlays(this));
        if (PermissionUtils.canDrawOverlays(this) && PermissionUtils.canWriteSettings(this)) {
            startMainService();
        }
    }


    /**
     * Returns true at once if storage write is granted. Otherwise it returns false before the user
     * answers; the answer arrives in onRequestPermissionsResult under code 1000.
     */
    public boolean checkWriteStoragePermission() {
        int permissionCheck = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // The service is stopped before the request dialog appears; onRequestPermissionsResult
            // starts it again whatever the answer.
            stopMainService();
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1000
                    );
            return false;
        }
    }

    /**
     * Builds one label per entry of TimeOutOptions.time_out_arr and preselects the entry matching
     * the stored time_out. A 0 entry reads as the disable text; a 10 entry reads "10 " plus the
     * second text.
     */
    public void showAutoHideDialog() {
        int defVal = DeviceUtils.indexOf(TimeOutOptions.time_out_arr, SettingsStore.getInstance(this).getInt("time_out", 0));
        final CharSequence[] timeList = new CharSequence[TimeOutOptions.time_out_arr.length];
        for (int i = 0; i < timeList.length; i++) {
            if (TimeOutOptions.time_out_arr[i] == 0) {
                timeList[i] = getString(R.string.str_disable);
            } else {
                timeList[i] = TimeOutOptions.time_out_arr[i] + " " + getString(R.string.str_second);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_auto_hide)
                .setSingleChoiceItems(timeList, defVal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the already-selected entry only closes the dialog, so nothing is
                        // written and the service is not restarted.
                        if (which != defVal) {
                            // The stored value is the number of seconds from the array, not the
                            // list index, so the label and setupMainViews can show it directly.
                            SettingsStore.getInstance(NavMainActivity.this).putInt("time_out", TimeOutOptions.time_out_arr[which]);
                            tvTimeAutoHide.setText(timeList[which]);
                            refreshService();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Initialises the mobile ads SDK with the app id resource, then requests one native ad.
     * template1 is found in onCreate before this runs.
     */
    public void loadAdmobNativeAd() {
        MobileAds.initialize(
                this,
                getString(R.string.admob_appid1)
        );

        new AdLoader.Builder(this, getString(R.string.admob_nativeid1))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        template1.setVisibility(View.VISIBLE);
                        // The template is made visible and given default styles before the ad is
                        // bound to it.
                        TemplateStyles styles = new TemplateStyles.Builder().build();
                        template1.setStyles(styles);
                        template1.setNativeAd(unifiedNativeAd);
                    }
                })
                .build()
                .loadAd(
                        new AdRequest.Builder().build()
                );
    }

    /**
     * Loads an interstitial that is shown automatically once loaded, behind a blocking spinner.
     */
    public void loadFbShowingInterstitialAd() {
        interstitialAd = new InterstitialAd(this, CON_MyApplication.xnsvideo_data.get(0).fb_optionshowinginter);
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Built here rather than up front, so the spinner appears only when there is
                    // an ad to show.
                    progressDialog = new ProgressDialog(NavMainActivity.this);
                    progressDialog.setMessage("Ad Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The worker thread waits 2000 ms with the spinner up, then shows
                                // the ad.
                                Thread.sleep(2000);
                                interstitialAd.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the show attempt even when it throws, since the catch
                            // does not return.
                            progressDialog.dismiss();
                        }
                    }).start();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
        }
    }

    @SuppressLint("WrongConstant")
    public void updateLockScreenVisibility() {
        // 8 and 0 are View.GONE and View.VISIBLE: premium users do not see the lock-screen row.
        rlLockScreen.setVisibility(mIsPremium ? 8 : 0);
    }

    /**
     * Applies a language code to the app resources. With restart true it also relaunches
     * SplashActivity and finishes this one, so the new locale takes effect on freshly inflated
     * screens.
     */
    public void loadLanguage(String language, boolean restart) {
        Log.d("TEST", "loadLanguage " + language);
        // An empty code with restart set skips the locale change entirely and only relaunches the
        // splash screen.
        if (language.equals("") && restart) {
            startActivity(new Intent(NavMainActivity.this, SplashActivity.class));
            finish();
            return;
        }
        // For example, "en" builds an English Locale, which replaces the configuration locale
        // before updateConfiguration.
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        if (restart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }


    @Override
    public void onSkuDetailsReceived(List<SkuDetails> skuDetailsList) {
        // Stores the entry whose id is premium_new and ignores the rest. If none matches, the
        // field keeps its earlier value, which is null until one arrives.
        Log.d(TAG, "skuDetailsList " + skuDetailsList.size());
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(SKU_PREMIUM_NEW)) {
                skuDetails_SKU_PREMIUM = skuDetails;
            }
        }
    }

    @Override
    public void onPurchaseAcknowledged(boolean isPremium) {
        Log.d(TAG, "acknowledgedPurchase " + isPremium);
        // Updates the static flag, persists it as is_premium, and refreshes the lock-screen row,
        // in that order, so the view reads the new value.
        mIsPremium = isPremium;
        SettingsStore.getInstance(this).putBoolean("is_premium", isPremium);
        updateLockScreenVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            Log.d(TAG, "onActivityResult " + PermissionUtils.canDrawOverlays(this) + " " + PermissionUtils.canWriteSettings(this));
            if (PermissionUtils.canDrawOverlays(this) && PermissionUtils.canWriteSettings(this)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                startMainService();
            } else {
                if (this.permissionDialog == null) {
                    this.permissionDialog = new DeactivateDialog(NavMainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                }
                // The isShowing check keeps repeated returns from stacking a second show on the
                // same dialog.
                if (!this.permissionDialog.isShowing()) {
                    Log.d("TEST", "onActivityResult show permissionDialog");
                    this.permissionDialog.show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to "en" when nothing is stored; an explicitly stored empty string skips the
        // locale change.
        String language = SettingsStore.getInstance(this).getString("language_key", "en");
        if (!language.equals("")) {
            loadLanguage(language, false);
        }
        setContentView(R.layout.activity_nav_main_content);
        template1 = findViewById(R.id.my_template);
        // All ads are skipped without a network; the user only gets a toast and the screen still
        // works.
        if (isNetworkAvailable()) {
            if (AdConfig.isActive_adMob) {

                // Each ad slot has its own flag and network mode on the first data entry. A flag
                // that is set with a mode other than the ones checked here loads nothing for that
                // slot.
                if (CON_MyApplication.xnsvideo_data.get(0).optionshowingflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).optionshowingmode.equals("fb")) {
                        loadFbShowingInterstitialAd();
                    } else if (CON_MyApplication.xnsvideo_data.get(0).optionshowingmode.equals("admob")) {
                        loadAdmobShowingInterstitial();
                    }
                }
                if (CON_MyApplication.xnsvideo_data.get(0).colorposflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("fb")) {
                        loadFbInterstitialAd();
                    } else if (CON_MyApplication.xnsvideo_data.get(0).colorposmode.equals("admob")) {
                        loadAdmobInterstitial();
                    }
                }

                if (CON_MyApplication.xnsvideo_data.get(0).colposbannerflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).colposbannermode.equals("fb")) {
                        showFbBannerAd();
                    }
                }
                if (CON_MyApplication.xnsvideo_data.get(0).colposnativeflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).colposnativemode.equals("admob")) {
                        loadAdmobNativeAd();
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Connect Internet", Toast.LENGTH_LONG).show();
        }

        // Must come after setContentView, since it calls findViewById on the inflated layout.
        setupMainViews();
        // The tutorial shows on the first launch only: the stored flag is cleared right after the
        // overlay is made visible.
        isFistTime = SettingsStore.getInstance(this).getBoolean("lauch_time", true);
        if (isFistTime) {
            tutorContainer.setVisibility(View.VISIBLE);
            tutorContainer.setOnClickListener(onClickListener);
            SettingsStore.getInstance(this).putBoolean("lauch_time", false);
        }
        // The service starts here only if the stored is_enable flag (default true) is set and both
        // permissions are held.
        boolean isEnable = SettingsStore.getInstance(this).getBoolean("is_enable", true);
        if (PermissionUtils.canDrawOverlays(this)
                && PermissionUtils.canWriteSettings(this)) {
            if (isEnable) {
                startMainService();
            }
        } else {
            // Missing either permission sends the user to the system screens; the result is
            // handled in onActivityResult.
            requestOverlayPermission();
        }

        setupLockScreenSwitch();
        initBillingClient();

        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SplashActivity without finishing this activity, so this screen stays on
                // the back stack.
                startActivity(new Intent(NavMainActivity.this, SplashActivity.class));
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no further action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the code used by checkWriteStoragePermission.
        if (requestCode == 1000) {
            // The service is started before the result is checked, so it runs again whether or not
            // storage access was granted.
            startMainService();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                // A refusal, or an empty result array, brings up the denied dialog offering to ask
                // again.
                showPermissionDeniedDialog();
            }
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies premium visibility on each resume, since mIsPremium may have changed while the
        // activity was paused.
        rlLockScreen.setVisibility(mIsPremium ? 8 : 0);
        // The switch is set from LockScreenManager's current state on every resume.
        btSwitchLockScreen.setChecked(LockScreenManager.getInstance(this).isEnabled());
    }


    /**
     * Passes the premium_new details captured in onSkuDetailsReceived; before they arrive, the
     * argument is null.
     */
    public void onUpgradeAppButtonClicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        donateClient.launchPurchaseFlow(skuDetails_SKU_PREMIUM);

    }

    public void loadAdmobInterstitial() {
        // A new object is created on each call, even when ads are inactive, so later isLoaded
        // checks have an instance to query; it is configured only when both AdConfig flags are
        // set.
        mInterstitialAd1 = new com.google.android.gms.ads.InterstitialAd(this);
        if (AdConfig.isActive_adMob) {
            try {
                if (AdConfig.ADMOB_FETCH_IDS) {
                    mInterstitialAd1.setAdUnitId(getString(R.string.admob_interid1));
                    mInterstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Both check_localad branches open the screen chosen by screenAfterAd, then a
                            // new ad is requested for the next tap.
                            if (CON_MyApplication.xnsvideo_data.get(0).check_localad) {
                                if (screenAfterAd == 1) {
                                    startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                                }
                                if (screenAfterAd == 2) {
                                    startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                                }
                            } else {
                                if (screenAfterAd == 1) {
                                    startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                                }
                                if (screenAfterAd == 2) {
                                    startActivity(new Intent(NavMainActivity.this, ColorActivity.class));
                                }
                            }
                            // Reloading after the close lets the next row tap show an ad again
                            // rather than navigating directly.
                            loadAdmobTestRequest();
                        }

                        @Override
                        public void onAdLoaded() {

                        }
                    });
                    // First load; until it finishes, isLoaded is false and the row handlers
                    // navigate without an ad.
                    loadAdmobTestRequest();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the interstitial shown automatically on opening, behind a HUD that stays up for 2000
     * ms.
     */
    public void loadAdmobShowingInterstitial() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (AdConfig.isActive_adMob) {
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interid1));
            // The load is issued before the listener is attached.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    hud = KProgressHUD
                            .create(NavMainActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("Showing Ad")
                            .setCancellable(false);
                    hud.show();
                    // The Handler posts to the thread that created it, here the one running
                    // onAdLoaded. After 2000 ms, HudDismissTask closes the HUD and then shows the
                    // ad.
                    new Handler().postDelayed(new HudDismissTask(), 2000);
                }

                // Local class inside the anonymous listener, so it can reach the activity's hud
                // and mInterstitialAd fields.
                class HudDismissTask implements Runnable {
                    public void run() {
                        hud.dismiss();
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void requestOverlayPermission() {

        if (!Settings.canDrawOverlays(this)) {
            String packageUri = "package:" + getPackageName();
            try {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(packageUri)),
                        OVERLAY_PERMISSION_REQ_CODE
                );
                // The reminder toast is shown only when the settings screen was started; a missing
                // screen is caught and logged instead.
                ToastHelper.showToastWithDuration(NavMainActivity.this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // This check runs even if the overlay screen was just opened, so with both permissions
        // missing both screens are launched with the same request code.
        if (!PermissionUtils.canWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            try {
                startActivityForResult(
                        intent,
                        OVERLAY_PERMISSION_REQ_CODE
                );
                ToastHelper.showToastWithDuration(NavMainActivity.this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void initBillingClient() {
        // The activity serves as both context and listener; startConnection begins the
        // asynchronous connection that later feeds the two billing callbacks.
        donateClient = new BillingHelper(this, this, true);
        donateClient.startConnection();
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports both available and connected. A
            // null from getActiveNetworkInfo means no network and gives false.
            return networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected();

        } catch (Exception e) {
            // Any failure reaching the connectivity service is logged, and the method falls
            // through to return false.
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;

    }

}
