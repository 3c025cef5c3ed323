/*
 * The activity is a start screen: a switch starts or stops MainService, two tappable images lead
 * to the how-to-use screen and the main screen, and banner, native and interstitial ads fill its
 * slots. onCreate sets the switch from the saved "is_enable" flag and the two permission checks.
 * When a network is up and AdConfig.isActive_adMob is set, it picks each ad loader from the flags
 * and "fb"/"admob" mode strings of CON_MyApplication.xnsvideo_data.get(0). Each tap stores its
 * target in screenAfterAd and shows a loaded interstitial, or opens the target at once. The ad's
 * close callback reads screenAfterAd to open that target and then loads another ad, so
 * screenAfterAd must be set before show() is called.
 */
package com.drabenia.customnavbar.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.drabenia.customnavbar.AdConfig;
import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.CON_Start_ActivityTWO;
import com.drabenia.customnavbar.CON_TemplateView;
import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.TemplateStyles;
import com.drabenia.customnavbar.dialogs.DeactivateDialog;
import com.drabenia.customnavbar.prefs.SettingsStore;
import app.device.PermissionUtils;
import app.device.ToastHelper;
import com.drabenia.customnavbar.service.MainService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad objects and view references live in fields because listeners created in onCreate and the load
 * methods read them later, after the load has finished.
 */
public class SplashActivity extends Activity {
    /**
     * Image that opens NavMainActivity; it is shown while the switch is on and hidden by
     * stopForegroundService.
     */
    ImageView startact;
    private static final String TAG = "MainActivity";

    CON_TemplateView template;
    ImageView cc_how_to_use_container;
    // Screen to open once the interstitial is closed: 1 = how-to-use, 2 = main screen
    int screenAfterAd;
    /**
     * The same request code is passed to both settings screens opened by requestOverlayPermission.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    FrameLayout main_switch_sw_onoff_container;
    SwitchCompat btSwitch;
    /**
     * Saved preference, read once in onCreate with a default of true, so a first launch treats the
     * switch as enabled if both permissions are held.
     */
    boolean isEnabled;

    /**
     * Read only when styling the AdMob native template in loadAdMobNativeAd.
     */
    ColorDrawable background;

    /**
     * Created only by initAdMobInterstitial; it stays null when another interstitial mode is used,
     * and the tap handlers check for that null before calling isLoaded.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd1;


    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    /**
     * Created only by loadFacebookInterstitial; the tap handlers check for null before showing it.
     */
    private InterstitialAd fbinterstitialAd;
    private DeactivateDialog permissionDialog;


    /**
     * Called only from onAdLoaded once the loaded ad matches the nativeAd field. unregisterView
     * comes first so the ad is detached from any views it was registered on before it is bound to
     * the new ones.
     */
    private void populateNativeAdView(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_ad_container);
        // The unit is inflated with attachToRoot false and then added with addView, so the layout
        // params come from the container while the add happens in one explicit step.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.con_fb_adunit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdChoices icon.
        LinearLayout adChoicesContainer = findViewById(R.id.native_ad_container);
        // The AdChoices view goes in at index 0 of the same container, so it sits before the
        // inflated unit.
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * The placement id comes from the first entry of xnsvideo_data; if that list is empty, get(0)
     * throws here and nothing in this method catches it.
     */
    private void loadFacebookNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, CON_MyApplication.xnsvideo_data.get(0).fb_basenativead);

        // Set a listener to get notified when the ad was loaded.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                // Skips callbacks for an ad object other than the current field, such as one left
                // over from an earlier load.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                populateNativeAdView(nativeAd);
            }

            // Errors are ignored, so the container keeps whatever the layout already shows.
            @Override
            public void onError(final Ad ad, final AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    /**
     * Precondition: mInterstitialAd1 already has its ad unit id; this is called only inside
     * initAdMobInterstitial after setAdUnitId, and again from onAdClosed.
     */
    private void requestAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd1.loadAd(adRequest);
    }

    /**
     * The object is built before the isActive_adMob check, so the field is non-null even on the
     * early return. isLoaded then stays false and a tap opens its target directly. The unit id,
     * listener and first request are set only when ADMOB_FETCH_IDS is true; any exception is
     * swallowed and leaves no ad loaded.
     */
    public void initAdMobInterstitial() {
        mInterstitialAd1 = new com.google.android.gms.ads.InterstitialAd(this);

        if(!AdConfig.isActive_adMob){
            return;
        }

        try {
            if(AdConfig.ADMOB_FETCH_IDS){
                mInterstitialAd1.setAdUnitId(getString(R.string.admob_interid1));

                mInterstitialAd1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Both branches open the screen chosen by screenAfterAd; a new interstitial is
                        // then requested so a later click can show one.
                        if(CON_MyApplication.xnsvideo_data.get(0).check_localad){
                            if(screenAfterAd==1){
                                startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                            }
                            if(screenAfterAd==2){
                                startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                            }
                        }else {
                            if(screenAfterAd==1){
                                startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                            }
                            if(screenAfterAd==2){
                                startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                            }
                        }
                        // Loading again after the close means the next tap on either image can
                        // show a fresh interstitial.
                        requestAdMobInterstitial();
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });

                // First load; until it completes, isLoaded is false and taps open their target
                // without an ad.
                requestAdMobInterstitial();
            }
        }catch (Exception e){
        }

    }

    /**
     * The banner is built and added to l_adview only when ADMOB_FETCH_IDS is true. If the
     * container lookup or the load throws, the exception is swallowed and no banner appears.
     */
    public void loadAdMobBanner() {
        try {
            if(AdConfig.ADMOB_FETCH_IDS){
                com.google.android.gms.ads.AdView mAdview= new com.google.android.gms.ads.AdView(getApplicationContext());
                AdRequest request = new AdRequest.Builder()
                        .build();
                mAdview.setAdUnitId(getString(R.string.admob_bannerid1));
                mAdview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                mAdview.loadAd(request);
                LinearLayout ll_adview = findViewById(R.id.l_adview);
                ll_adview.addView(mAdview);
            }
        }catch (Exception e){
        }
    }

    /**
     * The two checks are independent. If both permissions are missing, two settings screens are
     * launched one after the other with the same request code, each with its own reminder toast.
     * The annotation covers Settings.canDrawOverlays, which exists only from API 23.
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            String packageUri = "package:" + getPackageName();
            try {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse(packageUri));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                ToastHelper.showToastWithDuration(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Write-settings access is requested separately because the switch handler needs both
        // checks to pass before it starts the service.
        if (!PermissionUtils.canWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            try {
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                ToastHelper.showToastWithDuration(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when there is an active network that is both available and connected. A
     * null manager or any other exception is logged and gives false, so onCreate treats the device
     * as offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    /**
     * Adds a 320x50 Facebook banner for fb_basebannerad to adViewContainer before loading it; any
     * failure is swallowed and the slot stays empty.
     */
    public void loadFacebookBanner() {
        try {
            RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);

            AdView adView = new AdView(this, CON_MyApplication.xnsvideo_data.get(0).fb_basebannerad, AdSize.BANNER_320_50);

            adViewContainer.addView(adView);
            adView.loadAd();
        }catch (Exception e){

        }
    }


    /**
     * The constructor runs outside the try block, so a failure there, including an empty data
     * list, reaches the caller. Only the listener setup and the load are guarded.
     */
    public void loadFacebookInterstitial() {
        fbinterstitialAd = new InterstitialAd(this, CON_MyApplication.xnsvideo_data.get(0).fb_twobtninter);
        try {
            fbinterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Both branches open the screen chosen by screenAfterAd before another interstitial is
                    // loaded for a later click.
                    if(CON_MyApplication.xnsvideo_data.get(0).check_localad){
                        if(screenAfterAd==1){
                            startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                        }
                        if(screenAfterAd==2){
                            startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                        }
                    }else {
                        if(screenAfterAd==1){
                            startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                        }
                        if(screenAfterAd==2){
                            startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                        }
                    }
                    // A new load after dismissal lets the next tap show another interstitial;
                    // until it finishes, isAdLoaded is false and taps open their target directly.
                    fbinterstitialAd.loadAd();
// Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            fbinterstitialAd.loadAd();
        }catch (Exception e){

        }
    }

    /**
     * MobileAds is initialized with the app id before the loader is built. The template is made
     * visible only in the success callback, and no failure listener is set, so on failure it keeps
     * the visibility from the layout.
     */
    public void loadAdMobNativeAd() {
        MobileAds.initialize(this, getString(R.string.admob_appid1));
        new AdLoader.Builder(this, getString(R.string.admob_nativeid1))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        template.setVisibility(View.VISIBLE);

                        TemplateStyles styles = new TemplateStyles.Builder().withBackground(background).build();
                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * The service is started with startService and a fixed action string, which tells MainService
     * to start rather than stop.
     */
    public void startForegroundService() {
        Log.d(TAG, "myStartService");
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.setAction("com.cc.foregroundservice.action.startforeground");
        startService(serviceIntent);
    }

    /**
     * startact is hidden before the permission check, so the image disappears even when the early
     * return skips the stop intent to MainService.
     */
    public void stopForegroundService() {
        startact.setVisibility(View.GONE);
        if (!PermissionUtils.canDrawOverlays(this)
                || !PermissionUtils.canWriteSettings(this)) {
            return;
        }
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.setAction("com.cc.foregroundservice.action.stopforeground");
        startService(serviceIntent);
    }

    /**
     * super is not called, so this activity is not finished; back opens CON_Start_ActivityTWO on
     * top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CON_Start_ActivityTWO.class));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        template = findViewById(R.id.my_mid_template);
        cc_how_to_use_container = findViewById(R.id.cc_how_to_use_container);
        startact = findViewById(R.id.startact);
        main_switch_sw_onoff_container = findViewById(R.id.main_switch_sw_onoff_container);
        btSwitch = findViewById(R.id.main_switch_sw_onoff);
        isEnabled = SettingsStore.getInstance(this).getBoolean("is_enable", true);
        // Shown on only while the service can run, as a tap on the switch leaves it.
        btSwitch.setChecked(isEnabled && PermissionUtils.canDrawOverlays(this) && PermissionUtils.canWriteSettings(this));
        startact.setVisibility(btSwitch.isChecked() ? View.VISIBLE : View.GONE);


        // isActive_adMob gates all three slots, Facebook ones included. Each slot is then picked
        // by its flag and mode. For example, basebannerflag true with basebannermode "fb" calls
        // loadFacebookBanner; any mode other than "fb" or "admob" loads nothing for that slot.
        if (isNetworkAvailable()) {
            if (AdConfig.isActive_adMob) {
                if (CON_MyApplication.xnsvideo_data.get(0).basebannerflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).basebannermode.equals("fb")) {
                        loadFacebookBanner();
                    } else if (CON_MyApplication.xnsvideo_data.get(0).basebannermode.equals("admob")) {
                        loadAdMobBanner();
                    }
                }

                if (CON_MyApplication.xnsvideo_data.get(0).basenativeflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).basenativemode.equals("fb")) {
                        loadFacebookNativeAd();
                    } else if (CON_MyApplication.xnsvideo_data.get(0).basenativemode.equals("admob")) {
                        loadAdMobNativeAd();
                    }
                }

                // The interstitial kind is chosen only here, but the tap handlers read twobtnmode
                // again to decide which object to show, so the two must agree.
                if (CON_MyApplication.xnsvideo_data.get(0).twobtnflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("fb")) {
                        loadFacebookInterstitial();
                    } else if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("admob")) {
                        initAdMobInterstitial();
                    }
                }

            }
        }
        else{
            // Offline, no interstitial is created, so with mode "admob" or "fb" the null checks in
            // the tap handlers send the user straight to the target screen.
            Toast.makeText(getApplicationContext(),"Connect Internet",Toast.LENGTH_LONG).show();
        }

        cc_how_to_use_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before show() so the interstitial's close callback opens HowToUseActivity.
                screenAfterAd = 1;

                // Example: twobtnflag true, mode "admob", ADMOB_FETCH_IDS true and an ad loaded
                // gives show(), and onAdClosed opens the screen later. With twobtnflag true and a
                // mode other than "admob" or "fb", the tap opens nothing.
                if (CON_MyApplication.xnsvideo_data.get(0).twobtnflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("admob")) {
                        if (AdConfig.ADMOB_FETCH_IDS) {
                            if (mInterstitialAd1 != null && mInterstitialAd1.isLoaded()) {
                                mInterstitialAd1.show();
                            } else {
                                startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                            }
                        } else {
                            startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                        }
                    } else if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("fb")) {
                        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
                            fbinterstitialAd.show();
                        } else {
                            startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                        }
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, HowToUseActivity.class));
                }
            }
        });

        startact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap keeps the image visible while the interstitial or the next screen opens.
                startact.setVisibility(View.VISIBLE);

                // Value 2 makes either interstitial callback open NavMainActivity after the ad
                // closes.
                screenAfterAd = 2;
                if (CON_MyApplication.xnsvideo_data.get(0).twobtnflag) {
                    if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("admob")) {
                        if (AdConfig.ADMOB_FETCH_IDS) {
                            if (mInterstitialAd1 != null && mInterstitialAd1.isLoaded()) {
                                mInterstitialAd1.show();
                            } else {
                                startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                            }
                        } else {
                            startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                        }
                    } else if (CON_MyApplication.xnsvideo_data.get(0).twobtnmode.equals("fb")) {
                        if (fbinterstitialAd != null && fbinterstitialAd.isAdLoaded()) {
                            fbinterstitialAd.show();
                        } else {
                            startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                        }
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, NavMainActivity.class));
                }
            }
        });

        // The container handles the tap and flips the switch itself. Turning on with both
        // permissions starts the service and shows startact. Turning on with either permission
        // missing sets the switch back to off and opens the permission screens. Turning off stops
        // the service and saves false.
        main_switch_sw_onoff_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btSwitch.setChecked(!btSwitch.isChecked());
                Log.d("TEST", "ONCLICK " + btSwitch.isChecked());
                if (btSwitch.isChecked()) {
                    if (PermissionUtils.canDrawOverlays(SplashActivity.this)
                            && PermissionUtils.canWriteSettings(SplashActivity.this)) {
                        startForegroundService();
                        startact.setVisibility(View.VISIBLE);
                    } else {
                        btSwitch.setChecked(false);
                        requestOverlayPermission();
                    }
                    // Saved after the possible revert, so a tap while the overlay permission is
                    // missing stores false, not true.
                    SettingsStore.getInstance(SplashActivity.this).putBoolean("is_enable", btSwitch.isChecked());
                } else {
                    stopForegroundService();
                    SettingsStore.getInstance(SplashActivity.this).putBoolean("is_enable", false);
                }
            }
        });
    }
}
