/*
 * Shows a full-screen splash, waits for read or write storage permission, then posts the app's
 * package name to a config server and turns each entry of the JSON "data" array into an AdConfig2
 * added to the shared xnsvideo_data list. Entry 0 decides the splash ad: when its splashflag is
 * true, a splashmode of "fb" loads an Audience Network interstitial and "admob" loads an AdMob
 * one, and closing or failing either opens CON_Start_Activity. A 7000 ms Timer started with the
 * request opens CON_Start_Activity on its own unless it is cancelled first. It is cancelled when
 * an ad path is chosen, on request failure and in onDestroy. The volatile isTimerFired flag lets
 * the response callback tell whether that timer has already navigated. On request failure an entry
 * with every flag true and every string empty is added, and navigation happens at once.
 */
package com.drabenia.customnavbar;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The per-entry fields below are overwritten on each pass of the parse loop, so after parsing they
 * hold the last entry's values. The AdConfig2 copies in xnsvideo_data keep every entry.
 */
public class CON_SplashScreen extends AppCompatActivity {

    // Facebook Setup//
    private InterstitialAd interstitialAd;
    /**
     * Created in the Facebook onAdLoaded callback and dismissed by the worker thread after its
     * 2000 ms wait.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the Timer thread and read in the response callback, hence volatile. True means
     * the timer has already started CON_Start_Activity, so no splash ad may begin.
     */
    volatile boolean isTimerFired;
    // End FB//

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set to this in onCreate. Used for the permission checks and for the package name sent to the
     * server.
     */
    private Context mContext;
    private Activity activity;
    /**
     * Overwritten by each parsed entry and copied into its AdConfig2. The navigation code reads
     * check_localad from entry 0 of the list, not this field.
     */
    boolean check_localad;

    /**
     * One client per activity instance. Its callbacks arrive after onCreate has returned.
     */
    AsyncHttpClient client_snaptube = new AsyncHttpClient();
    /**
     * Spinner shown for 2000 ms after an AdMob interstitial loads, before the ad is shown.
     */
    KProgressHUD hud;

    /**
     * The same list as CON_MyApplication.xnsvideo_data, which the other screens read. It is
     * appended to here and never cleared in this class. Readers use index 0, so later appends
     * never change what they see.
     */
    public static ArrayList<AdConfig2> xnsvideo_data = CON_MyApplication.xnsvideo_data;

    /**
     * Holds the response's "success" value. Only 1 leads to parsing the "data" array.
     */
    int success = 0;

    // native ad//
    boolean startonenativeflag;
    boolean starttwonativeflag;
    boolean starttwosmallnativeflag;
    boolean basenativeflag;
    boolean colornativeflag;
    boolean colposnativeflag;
    boolean sizenativeflag;
    boolean exitnativeflag;

    String startonenativemode;
    String starttwonativemode;
    String starttwosmallnativemode;
    String basenativemode;
    String colornativemode;
    String colposnativemode;
    String sizenativemode;
    String exitnativemode;

    /**
     * AdMob interstitial created in initAdMobInterstitial and shown by DismissAdHudTask once the
     * hud delay ends.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    boolean startonebannerflag;
    boolean starttwosmallbannerflag;
    boolean basebannerflag;
    boolean colposbannerflag;

    String startonebannermode;
    String starttwosmallbannermode;
    String basebannermode;
    String colposbannermode;

    /**
     * When entry 0's splashflag is false, no splash ad is tried and the 7000 ms timer is the only
     * way off this screen.
     */
    boolean splashflag;
    /**
     * splashmode is the only mode this class compares. "fb" or "admob" picks the ad network, and
     * any other value leaves navigation to the timer.
     */
    String splashmode;
    /**
     * The fallback navigation scheduled by startDelayedNavigation. It is cancelled when a splash
     * ad path is chosen, when the request fails and in onDestroy.
     */
    private Timer timer;

    boolean taptostartflag;
    String taptostartmode;

    boolean starttwoshowingflag;

    String starttwoshowingmode;

    boolean taptostarttwoflag;
    String taptostarttwomode;

    boolean twobtnflag;

    String twobtnmode;

    boolean colorposflag;
    String colorposmode;

    boolean optionshowingflag;

    String optionshowingmode;
    boolean exityesflag;

    String exityesmode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //This is used to hide the status bar and make
        //the splash screen as a full screen activity.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.con_activity_splash);

        mContext = this;
        activity = this;

        // Exceptions from the permission check or from the request setup are caught and ignored
        // here.
        try {
            // The permission path runs only when SDK_INT is above LOLLIPOP (21).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // If permission is already held, the request goes out and the 7000 ms timer starts
                // at once. Otherwise both wait for onRequestPermissionsResult.
                if (hasStoragePermissions()) {
                    // The post is asynchronous, so startDelayedNavigation on the next line
                    // normally assigns timer before any response callback checks it for null.
                    fetchSplashConfig();
                    startDelayedNavigation();
                } else {
                    requestStoragePermissions();
                }
            }
        } catch (Exception ex) {
        }


    }


    /**
     * Returns true when either permission is granted. For example, write denied and read granted
     * still returns true.
     */
    private boolean hasStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED || readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both permissions in one dialog. The answer comes back to onRequestPermissionsResult
     * with request code 1.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Either requested permission is enough to continue, as in hasStoragePermissions. Two
            // denials close the splash with no navigation and no config fetch.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                fetchSplashConfig();
                startDelayedNavigation();
            } else {
                finish();
            }
        }
    }


    /**
     * JsonHttpResponseHandler parses the response body as JSON. A JSON object goes to onSuccess,
     * and errors go to one of the two onFailure overloads below.
     */
    private void fetchSplashConfig() {
        RequestParams rp = new RequestParams();
        rp.put("packagename", mContext.getPackageName());
        // The address comes from AdConfig.serverUrl, which is given a literal URL and the key name
        // "adconfig.server".
        client_snaptube.post(AdConfig.serverUrl("https://config.example/api/config.php", "adconfig.server"), rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Logs the whole response at error level under the tag "Response : ".
                Log.e("Response : ", response.toString());

                try {
                    // Builds a fresh JSONObject by parsing the response's string form.
                    JSONObject jb = new JSONObject(String.valueOf(response));
                    // getInt throws JSONException when "success" is missing. That skips all
                    // parsing, and the timer, still scheduled, navigates after 7000 ms.
                    success = jb.getInt("success");

                    // Any other value, such as 0, leaves the list untouched and navigation to the
                    // timer.
                    if (success == 1) {

                        // Throws JSONException when "data" is absent or is not an array. This
                        // happens after the clear above, so the list is left empty.
                        JSONArray jsonArray = jb.getJSONArray("data");
                        // A new answer replaces the entries of an earlier run in this process.
                        xnsvideo_data.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each element of the array must be a JSON object, or getJSONObject
                            // throws.
                            JSONObject map = jsonArray.getJSONObject(i);
                            Log.i("ARRAY : ", "" + map);

                            // get whole data ad config from server /////
                            // get main config //

                            check_localad = map.getBoolean("check_localad");

                            // get native data ad config from server /////
                            startonenativemode = map.getString("startonenativemode");
                            // Every key read in this loop is required. getString and getBoolean
                            // throw on a missing key, which ends the loop with the earlier entries
                            // kept and skips the splash-ad choice below.
                            startonenativeflag = map.getBoolean("startonenativeflag");

                            starttwonativemode = map.getString("starttwonativemode");
                            starttwonativeflag = map.getBoolean("starttwonativeflag");

                            // The fb_ ad IDs are held only as locals and go straight into the
                            // AdConfig2. No field keeps them.
                            String fb_starttwonativead = map.getString("fb_starttwonativead");
                            starttwosmallnativemode = map.getString("starttwosmallnativemode");
                            starttwosmallnativeflag = map.getBoolean("starttwosmallnativeflag");

                            basenativemode = map.getString("basenativemode");
                            basenativeflag = map.getBoolean("basenativeflag");

                            String fb_basenativead = map.getString("fb_basenativead");

                            colornativemode = map.getString("colornativemode");
                            colornativeflag = map.getBoolean("colornativeflag");

                            String fb_colornativead = map.getString("fb_colornativead");

                            colposnativemode = map.getString("colposnativemode");
                            colposnativeflag = map.getBoolean("colposnativeflag");

                            sizenativemode = map.getString("sizenativemode");
                            sizenativeflag = map.getBoolean("sizenativeflag");

                            String fb_sizenativead = map.getString("fb_sizenativead");

                            exitnativemode = map.getString("exitnativemode");
                            exitnativeflag = map.getBoolean("exitnativeflag");

                            String fb_exitnativead = map.getString("fb_exitnativead");

                            // get native data ad config from server /////

                            // get banner data ad config from server /////
                            startonebannermode = map.getString("startonebannermode");
                            startonebannerflag = map.getBoolean("startonebannerflag");

                            String fb_startonebannerad = map.getString("fb_startonebannerad");

                            starttwosmallbannermode = map.getString("starttwosmallbannermode");
                            starttwosmallbannerflag = map.getBoolean("starttwosmallbannerflag");

                            String fb_starttwosmallbannerad = map.getString("fb_starttwosmallbannerad");

                            basebannermode = map.getString("basebannermode");
                            basebannerflag = map.getBoolean("basebannerflag");

                            String fb_basebannerad = map.getString("fb_basebannerad");

                            colposbannermode = map.getString("colposbannermode");
                            colposbannerflag = map.getBoolean("colposbannerflag");

                            String fb_colposbannerad = map.getString("fb_colposbannerad");
                            // get banner data ad config from server /////

                            // get interstitial data ad config from server /////
                            // splash screen //
                            splashmode = map.getString("splashmode");
                            splashflag = map.getBoolean("splashflag");

                            String fb_splash_inter = map.getString("fb_splash_inter");
                            // tap to start inter //
                            taptostartmode = map.getString("taptostartmode");
                            taptostartflag = map.getBoolean("taptostartflag");

                            String fb_taptostartinter = map.getString("fb_taptostartinter");
                            // start two showing inter //
                            starttwoshowingmode = map.getString("starttwoshowingmode");
                            starttwoshowingflag = map.getBoolean("starttwoshowingflag");

                            String fb_starttwoshowinginter = map.getString("fb_starttwoshowinginter");
                            // tap to start_two inter //
                            taptostarttwomode = map.getString("taptostarttwomode");
                            taptostarttwoflag = map.getBoolean("taptostarttwoflag");

                            String fb_taptostarttwointer = map.getString("fb_taptostarttwointer");
                            // two btn inter //
                            twobtnmode = map.getString("twobtnmode");
                            twobtnflag = map.getBoolean("twobtnflag");

                            String fb_twobtninter = map.getString("fb_twobtninter");
                            // color pos inter //
                            colorposmode = map.getString("colorposmode");
                            colorposflag = map.getBoolean("colorposflag");

                            String fb_colorposinter = map.getString("fb_colorposinter");
                            // option showing inter //
                            optionshowingmode = map.getString("optionshowingmode");
                            optionshowingflag = map.getBoolean("optionshowingflag");

                            String fb_optionshowinginter = map.getString("fb_optionshowinginter");
                            // exit yes inter //
                            exityesmode = map.getString("exityesmode");
                            exityesflag = map.getBoolean("exityesflag");

                            String fb_exityesinter = map.getString("fb_exityesinter");
                            // get interstitial data ad config from server /////

                            String moreapps = map.getString("moreapps");
                            // Read for every entry, but only entry 0's values are published to
                            // AdConfig below.
                            String privacypolicy = map.getString("privacypolicy");

                            // get whole data ad config from server /////

                            AdConfig2 adConfig2 = new AdConfig2();

                            // A new AdConfig2 is built for each entry, so list entries share no
                            // object. The setters receive the values just read.
                            adConfig2.setCheck_localad(check_localad);

                            adConfig2.setStartonenativemode(startonenativemode);
                            adConfig2.setStarttwonativemode(starttwonativemode);
                            adConfig2.setStarttwosmallnativemode(starttwosmallnativemode);
                            adConfig2.setBasenativemode(basenativemode);
                            adConfig2.setColornativemode(colornativemode);
                            adConfig2.setColposnativemode(colposnativemode);
                            adConfig2.setSizenativemode(sizenativemode);
                            adConfig2.setExitnativemode(exitnativemode);

                            adConfig2.setStartonebannermode(startonebannermode);
                            adConfig2.setStarttwosmallbannermode(starttwosmallbannermode);
                            adConfig2.setBasebannermode(basebannermode);
                            adConfig2.setColposbannermode(colposbannermode);

                            // interstitial mode //
                            adConfig2.setTaptostartmode(taptostartmode);
                            adConfig2.setTaptostarttwomode(taptostarttwomode);
                            adConfig2.setSplashmode(splashmode);
                            adConfig2.setStarttwoshowingmode(starttwoshowingmode);
                            adConfig2.setTwobtnmode(twobtnmode);
                            adConfig2.setColorposmode(colorposmode);
                            adConfig2.setOptionshowingmode(optionshowingmode);
                            adConfig2.setExityesmode(exityesmode);

                            adConfig2.setStartonenativeflag(startonenativeflag);
                            adConfig2.setStarttwonativeflag(starttwonativeflag);
                            adConfig2.setStarttwosmallnativeflag(starttwosmallnativeflag);
                            adConfig2.setBasenativeflag(basenativeflag);
                            adConfig2.setColornativeflag(colornativeflag);
                            adConfig2.setColposnativeflag(colposnativeflag);
                            adConfig2.setSizenativeflag(sizenativeflag);
                            adConfig2.setExitnativeflag(exitnativeflag);

                            adConfig2.setStartonebannerflag(startonebannerflag);
                            adConfig2.setStarttwosmallbannerflag(starttwosmallbannerflag);
                            adConfig2.setBasebannerflag(basebannerflag);
                            adConfig2.setColposbannerflag(colposbannerflag);

                            // interstitial flag //
                            adConfig2.setSplashflag(splashflag);
                            adConfig2.setTaptostartflag(taptostartflag);
                            adConfig2.setTaptostarttwoflag(taptostarttwoflag);
                            adConfig2.setStarttwoshowingflag(starttwoshowingflag);
                            adConfig2.setTwobtnflag(twobtnflag);
                            adConfig2.setColorposflag(colorposflag);
                            adConfig2.setOptionshowingflag(optionshowingflag);
                            adConfig2.setExityesflag(exityesflag);

                            // fb native id //
                            adConfig2.setFb_starttwonativead(fb_starttwonativead);
                            adConfig2.setFb_basenativead(fb_basenativead);
                            adConfig2.setFb_colornativead(fb_colornativead);
                            adConfig2.setFb_sizenativead(fb_sizenativead);
                            adConfig2.setFb_exitnativead(fb_exitnativead);


                            // fb banner id //
                            adConfig2.setFb_startonebannerad(fb_startonebannerad);
                            adConfig2.setFb_starttwosmallbannerad(fb_starttwosmallbannerad);
                            adConfig2.setFb_basebannerad(fb_basebannerad);
                            adConfig2.setFb_colposbannerad(fb_colposbannerad);

                            // fb interstitial id //
                            adConfig2.setFb_splash_inter(fb_splash_inter);
                            adConfig2.setFb_taptostartinter(fb_taptostartinter);
                            adConfig2.setFb_taptostarttwointer(fb_taptostarttwointer);
                            adConfig2.setFb_starttwoshowinginter(fb_starttwoshowinginter);
                            adConfig2.setFb_twobtninter(fb_twobtninter);
                            adConfig2.setFb_colorposinter(fb_colorposinter);
                            adConfig2.setFb_optionshowinginter(fb_optionshowinginter);
                            adConfig2.setFb_exityesinter(fb_exityesinter);

                            // Social Links //
                            adConfig2.setMoreapps(moreapps);
                            adConfig2.setPrivacypolicy(privacypolicy);

                            // Only the first entry sets the app-wide MOREAPPS, PRIVACY_POLICY and
                            // ADMOB_FETCH_IDS. Later entries change none of them.
                            if (i == 0) {
                                com.drabenia.customnavbar.AdConfig.MOREAPPS = moreapps;
                                com.drabenia.customnavbar.AdConfig.PRIVACY_POLICY = privacypolicy;
                                // Admob config //
                                AdConfig.ADMOB_FETCH_IDS = true;

                            }

                            // Appended in array order, so index 0 always matches the first element
                            // of "data".
                            xnsvideo_data.add(adConfig2);
                        }

                        // Reads index 0, the first entry just parsed. An empty "data" array
                        // leaves the list empty, and the timer then navigates.
                        if (!xnsvideo_data.isEmpty() && xnsvideo_data.get(0).splashflag) {
                            // The comparison is case-sensitive. For example "FB" matches neither
                            // branch, the timer is not cancelled and it navigates at 7000 ms.
                            if (xnsvideo_data.get(0).splashmode.equals("fb")) {
                                // The timer is cancelled whenever the mode is "fb" or "admob",
                                // even if no ad is then started. For example, if the timer already
                                // fired at 7000 ms, isTimerFired is true and nothing is shown.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                                if (!isTimerFired) {
                                    // The ad uses entry 0's fb_splash_inter as its placement ID.
                                    showFacebookInterstitial();
                                }
                            } else if (xnsvideo_data.get(0).splashmode.equals("admob")) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                                if (!isTimerFired) {
                                    // Unlike the Facebook path, the AdMob IDs come from string
                                    // resources, not from the server entry.
                                    initAdMobInterstitial();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only parsing can throw here, and parsing comes before any timer cancel, so
                    // the timer still navigates after 7000 ms.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

                // Fallback entry: check_localad and every flag are true, and every mode, ad ID and
                // link is an empty string. AdConfig.MOREAPPS and PRIVACY_POLICY are not set on
                // this path.
                AdConfig2 adConfig2 = new AdConfig2();

                adConfig2.setCheck_localad(true);

                adConfig2.setStartonenativemode("");
                adConfig2.setStarttwonativemode( "");
                adConfig2.setStarttwosmallnativemode("");
                adConfig2.setBasenativemode(  "");
                adConfig2.setColornativemode("");
                adConfig2.setColposnativemode("");
                adConfig2.setSizenativemode("");
                adConfig2.setExitnativemode("");

                adConfig2.setStartonebannermode("");
                adConfig2.setStarttwosmallbannermode("");
                adConfig2.setBasebannermode("");
                adConfig2.setColposbannermode("");

                // interstitial mode //
                adConfig2.setTaptostartmode("");
                adConfig2.setTaptostarttwomode("");
                adConfig2.setSplashmode( "");
                adConfig2.setStarttwoshowingmode( "");
                adConfig2.setTwobtnmode( "");
                adConfig2.setColorposmode( "");
                adConfig2.setOptionshowingmode( "");
                adConfig2.setExityesmode( "");

                adConfig2.setStartonenativeflag(true);
                adConfig2.setStarttwonativeflag(true);
                adConfig2.setStarttwosmallnativeflag(true);
                adConfig2.setBasenativeflag(true);
                adConfig2.setColornativeflag(true);
                adConfig2.setColposnativeflag(true);
                adConfig2.setSizenativeflag(true);
                adConfig2.setExitnativeflag(true);

                adConfig2.setStartonebannerflag(true);
                adConfig2.setStarttwosmallbannerflag(true);
                adConfig2.setBasebannerflag(true);
                adConfig2.setColposbannerflag(true);

                // interstitial flag //
                adConfig2.setSplashflag(true);
                adConfig2.setTaptostartflag(true);
                adConfig2.setTaptostarttwoflag(true);
                adConfig2.setStarttwoshowingflag(true);
                adConfig2.setTwobtnflag(true);
                adConfig2.setColorposflag(true);
                adConfig2.setOptionshowingflag(true);
                adConfig2.setExityesflag(true);

                // fb native id //
                adConfig2.setFb_starttwonativead("");
                adConfig2.setFb_basenativead("");
                adConfig2.setFb_colornativead("");
                adConfig2.setFb_sizenativead("");
                adConfig2.setFb_exitnativead("");


                // fb banner id //
                adConfig2.setFb_startonebannerad( "");
                adConfig2.setFb_starttwosmallbannerad( "");
                adConfig2.setFb_basebannerad("");
                adConfig2.setFb_colposbannerad("");

                // fb interstitial id //
                adConfig2.setFb_splash_inter("");
                adConfig2.setFb_taptostartinter("");
                adConfig2.setFb_taptostarttwointer("");
                adConfig2.setFb_starttwoshowinginter( "");
                adConfig2.setFb_twobtninter("");
                adConfig2.setFb_colorposinter("");
                adConfig2.setFb_optionshowinginter( "");
                adConfig2.setFb_exityesinter("");

                // Social Links //
                adConfig2.setMoreapps("");
                adConfig2.setPrivacypolicy("");

                // Appended rather than replacing the list, so entries kept from an earlier
                // successful run stay at index 0.
                xnsvideo_data.add(adConfig2);
                // Cancels the fallback timer and navigates immediately.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                // NO_ANIMATION suppresses the transition. finish removes the splash from the back
                // stack.
                Intent intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                Log.e("Response : ", responseBody);
            }

            // A failure with no response body, as when the server is down, arrives in this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                // String.valueOf turns a null errorResponse into the text "null", so the string
                // overload always receives a body it can log.
                onFailure(statusCode, headers, String.valueOf(errorResponse), error);
            }

            @Override
            public void onFinish() {
                // Runs after either outcome and adds nothing to the superclass behaviour.
                super.onFinish();
            }

        });

    }

    /**
     * Initialises the Mobile Ads SDK with the app ID from resources. Only when
     * AdConfig.isActive_adMob is true does it load an interstitial, whose listener opens
     * CON_Start_Activity after the ad is closed or fails to load.
     */
    private void initAdMobInterstitial() {

        try {
            MobileAds.initialize(CON_SplashScreen.this, getString(R.string.admob_appid1));
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);


            //Interstitial ad initialization
            if (AdConfig.isActive_adMob) {
                //AdMob Interstitial Ad Creation
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interid1));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        // The target is CON_Start_Activity whichever way entry 0's check_localad
                        // is set. The list is non-empty here because the caller checked it.
                        Intent intent;
                        if (xnsvideo_data.get(0).check_localad) {
                            intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                        } else {
                            intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Intent intent;
                        if (xnsvideo_data.get(0).check_localad) {
                            intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                        } else {
                            intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                        // A non-cancellable spinner labelled "Showing Ad" covers the screen for
                        // 2000 ms before the ad appears.
                        hud = KProgressHUD.create(CON_SplashScreen.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Showing Ad")
                                .setCancellable(false);

                        hud.show();
                        // A Handler built with no arguments posts to the current thread's looper,
                        // so the task runs on the thread that delivered onAdLoaded.
                        new Handler().postDelayed(new DismissAdHudTask(), 2000);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    // Dismisses the spinner before calling show, so the hud is gone when the ad
                    // covers the screen and the hud is not left behind when the activity finishes
                    // on close.
                    class DismissAdHudTask implements Runnable {
                        @Override
                        public void run() {
                            hud.dismiss();
                            mInterstitialAd.show();
                        }
                    }
                });
            }
        } catch (Exception ex) {

        }

    }

    /**
     * A splash left before the timer fires opens nothing later.
     */
    @Override
    protected void onDestroy() {
        // This also runs after the activity finishes itself. Calling cancel on a Timer that was
        // already cancelled has no further effect.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so only a timer firing after the latest resume stops the
        // response callback from starting a splash ad.
        isTimerFired = false;
    }

    /**
     * Requires a non-empty xnsvideo_data, which the caller checks. It loads the ad with entry 0's
     * fb_splash_inter, then attaches the listener that drives the rest of the flow.
     */
    public void showFacebookInterstitial() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(getApplicationContext(), xnsvideo_data.get(0).fb_splash_inter);
        interstitialAd.loadAd();
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(final Ad ad, AdError adError) {
                    // A load or show error navigates straight to CON_Start_Activity, as a
                    // dismissed ad does.
                    Intent intent;
                    if (xnsvideo_data.get(0).check_localad) {
                        intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                    } else {
                        intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A spinner dialog is shown, then a new thread sleeps 2000 ms, calls show and
                    // dismisses the dialog. An exception from the sleep or the show is printed,
                    // and the dismiss still runs.
                    progressDialog = new ProgressDialog(CON_SplashScreen.this);
                    progressDialog.setMessage("Ad Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                    progressDialog.setCancelable(false);
                    new Thread(new Runnable() {
                        public void run() {
                            // wait before showing the ad
                            try {
                                Thread.sleep(2000);
                                interstitialAd.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            progressDialog.dismiss();
                        }
                    }).start();

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the ad is the normal way off the splash on the Facebook path.
                    Intent intent;
                    if (xnsvideo_data.get(0).check_localad) {
                        intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                    } else {
                        intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                    // Clears the reference once navigation has started, after this activity has
                    // been asked to finish.
                    interstitialAd = null;

                }
            });
        } catch (Exception e) {
            // Reached only if setting up the listener throws. The tag and message are fixed.
            Log.d("Chack290", "Error Aave Che");
        }
    }

    /**
     * Schedules a one-shot task 7000 ms later on the Timer's own thread. It sets isTimerFired
     * before starting CON_Start_Activity, so a config response that arrives afterwards starts no
     * splash ad.
     */
    public void startDelayedNavigation() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                isTimerFired = true;
                Intent intent;
                intent = new Intent(CON_SplashScreen.this, CON_Start_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

            }
        };

        // A new Timer is created on each call, and the field keeps only the latest one for the
        // cancel calls elsewhere to reach.
        timer = new Timer();
        timer.schedule(task, 7000);
    }


}
