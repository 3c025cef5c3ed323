/*
 * Keeps the app-wide floating-touch settings and fetches remote ad configuration on request.
 * onCreate loads resources, opens the private preferences store and the package manager, then
 * loads the display values and the key lists for the main, setting and favorite action pages.
 * Getters return either the stored value or a fallback for the -1 "unset" marker, setters update
 * the field and the store together, and action getters rebuild their item lists from the keys
 * through addAction. Separately, setStartAdListener stores a callback and posts a config request,
 * whose JSON records become AdConfig2 objects in a static list before the callback fires. Nothing
 * here may run before onCreate, because preferences, editor and mPackageManager stay null until
 * then.
 */
package com.drabenia.customnavbar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import app.core.data.ActionTypes;
import base.app.data.OptionRepository;

import com.lornerex.datamodel.ActionItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import core.base.resources.ResourceLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process. Other components reach the settings through it, so every getter and
 * setter assumes onCreate has already run.
 */
public class CON_MyApplication extends Application {
    /**
     * Static, so it outlives any activity. fetchAdConfig only appends to it and this class never
     * clears it, so two calls to setStartAdListener that both succeed leave two sets of records in
     * the list.
     */
    public static ArrayList<AdConfig2> xnsvideo_data = new ArrayList<>();
    /**
     * One client is kept for the object's lifetime and is used for every config request this class
     * posts.
     */
    AsyncHttpClient client_snaptube = new AsyncHttpClient();
    /**
     * Holds the "success" value of the most recent response. Records are parsed only when it
     * equals 1.
     */
    int success = 0;
    /* To check whether to show local admob ads or from dashboard */
    boolean check_localad;
    /* Variables for ads mode */
    /* start one native configuration */
    String startonenativemode;
    /**
     * The mode and flag pairs are fields, not locals, and each record in the response overwrites
     * them. After the loop they hold the last record's values, while every AdConfig2 gets the
     * values of its own record.
     */
    boolean startonenativeflag;
    /* start two native configuration */
    String starttwonativemode;
    boolean starttwonativeflag;
    String starttwosmallnativemode;
    boolean starttwosmallnativeflag;
    /* base native configuration */
    String basenativemode;
    boolean basenativeflag;
    /* color native configuration */
    String colornativemode;
    boolean colornativeflag;
    /* color position native configuration */
    String colposnativemode;
    boolean colposnativeflag;
    /* size native configuration */
    String sizenativemode;
    boolean sizenativeflag;
    /* exit native configuration */
    String exitnativemode;
    boolean exitnativeflag;

    /* start one banner configuration */
    String startonebannermode;
    boolean startonebannerflag;
    /* start two small banner configuration */
    String starttwosmallbannermode;
    boolean starttwosmallbannerflag;

    /* base banner configuration */
    String basebannermode;
    boolean basebannerflag;
    /* color position banner configuration */
    String colposbannermode;
    boolean colposbannerflag;

    /* splash inter */
    String splashmode;
    boolean splashflag;
    /* tap to start inter */
    String taptostartmode;
    boolean taptostartflag;
    /* starttwo showing inter */
    String starttwoshowingmode;
    boolean starttwoshowingflag;
    /* starttwo tap to start inter */
    String taptostarttwomode;
    boolean taptostarttwoflag;
    /* two button interstial */
    String twobtnmode;
    boolean twobtnflag;
    /* color position interstial */
    String colorposmode;
    boolean colorposflag;
    /* option showing interstial */
    String optionshowingmode;
    boolean optionshowingflag;
    /* exit yes interstial */
    String exityesmode;
    boolean exityesflag;

    /**
     * Name of the private preferences file opened in onCreate, which holds every key this class
     * reads or writes.
     */
    private static final String KEY_PRE = "share_pre";
    /**
     * Launch counter key read by getLaunchTime, which falls back to 0. No code in this class
     * writes it.
     */
    private static final String KEY_PRE_LAUNCH = "share_pre_launch3";
    private static final String KEY_PRE_TIP_MAIN = "share_pre_main";
    private static final String KEY_PRE_CLICK_ADS = "click_ads2";
    /**
     * Both are assigned in onCreate. One shared editor serves every setter, and each setter calls
     * apply at once, so a write never waits for a later commit.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private static final String KEY_PRE_TIP_FAVOR = "share_pre_favor";

    private static final String KEY_PRE_TIP_SETTING = "share_pre_setting";

    /**
     * Set to true when ResourceLoader.load throws Resources.NotFoundException during onCreate. It
     * is static so other components can read it without the instance.
     */
    public static boolean reinstallApp = false;
    /**
     * Cache of the last value returned by getLaunchTime, refreshed from preferences on each call.
     */
    private int launchTime;
    /**
     * Taken in onCreate and used by addAction to resolve app-shortcut packages to a label and an
     * icon.
     */
    private PackageManager mPackageManager;
    private boolean isTipMain;
    private boolean isTipFavor;
    private boolean isTipSetting;

    /**
     * The *Key lists hold the source of truth. The ActionItem lists are rebuilt from them on every
     * getMainActions, getSettingActions or getFavorActions call. Favorite keys are strings because
     * they may carry a package suffix, while main and setting keys are plain ids.
     */
    private ArrayList<ActionItem> actionListFavor = new ArrayList<ActionItem>(9);
    private ArrayList<String> actionListFavorKey = new ArrayList<String>(9);
    private ArrayList<ActionItem> actionListMain = new ArrayList<ActionItem>(9);
    private ArrayList<Integer> actionListMainKey = new ArrayList<Integer>(9);
    private ArrayList<ActionItem> actionListSetting = new ArrayList<ActionItem>(9);
    private ArrayList<Integer> actionListSettingKey = new ArrayList<Integer>(9);

    /**
     * displayAnim, displaySize and displayAlpha use -1 for "never set". The get*Level and
     * getAnimationType methods turn -1 into a default, while the raw getters hand -1 back as it
     * is.
     */
    private int displayAnim;

    private int displaySize;

    private int displayTheme;

    private int displayBackground;

    private int displayAlpha;

    static {
        // Runs once when the class loads, before onCreate. This makes AppCompat vector drawables
        // from resources usable everywhere in the app.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Asynchronous: it returns at once, and the callback later fills xnsvideo_data and notifies
     * startAdListener. Only the JSONObject onSuccess overload is handled here, so a failed request
     * or a non-object body leaves the list unchanged and the listener is never called.
     */
    private void fetchAdConfig() {
        RequestParams params = new RequestParams();
        params.put("packagename", getApplicationContext().getPackageName());
        // The endpoint comes from AdConfig.serverUrl, which takes a default address and a key. The
        // request body carries only this app's package name.
        client_snaptube.post(AdConfig.serverUrl("https://config.example/ads/config.php", "adconfig.server"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Response : ", response.toString());
                try {
                    // The response is parsed again from its string form. getInt throws
                    // JSONException when "success" is missing, and the catch below handles it.
                    JSONObject object = new JSONObject(String.valueOf(response));
                    success = object.getInt("success");
                    {
                        // Any other value, such as 0, skips parsing entirely, and the listener is
                        // not notified.
                        if (success == 1) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Each element of "data" becomes one AdConfig2. Every key read below
                            // is required: one missing key throws JSONException, which stops the
                            // loop. Records already added stay in the list, and the listener is
                            // skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonRec = jsonArray.getJSONObject(i);
                                Log.i("ARRAY : ", "" + jsonRec);

                                /* To check whether to show local admob ads or from dashboard */
                                check_localad = jsonRec.getBoolean("check_localad");

                                /* Values for ads mode */
                                /* start one native configuration */
                                startonenativemode = jsonRec.getString("startonenativemode");
                                startonenativeflag = jsonRec.getBoolean("startonenativeflag");
                                /* start two native configuration */
                                starttwonativemode = jsonRec.getString("starttwonativemode");
                                starttwonativeflag = jsonRec.getBoolean("starttwonativeflag");
                                // The fb_ strings are locals and are only passed into the
                                // AdConfig2 of this record. Unlike the mode and flag values, they
                                // are not kept in fields.
                                String fb_starttwonativead = jsonRec.getString("fb_starttwonativead");

                                starttwosmallnativemode = jsonRec.getString("starttwosmallnativemode");
                                starttwosmallnativeflag = jsonRec.getBoolean("starttwosmallnativeflag");
                                /* base native configuration */
                                basenativemode = jsonRec.getString("basenativemode");
                                basenativeflag = jsonRec.getBoolean("basenativeflag");
                                String fb_basenativead = jsonRec.getString("fb_basenativead");
                                /* color native configuration */
                                colornativemode = jsonRec.getString("colornativemode");
                                colornativeflag = jsonRec.getBoolean("colornativeflag");
                                String fb_colornativead = jsonRec.getString("fb_colornativead");
                                /* color position native configuration */
                                colposnativemode = jsonRec.getString("colposnativemode");
                                colposnativeflag = jsonRec.getBoolean("colposnativeflag");
                                /* size native configuration */
                                sizenativemode = jsonRec.getString("sizenativemode");
                                sizenativeflag = jsonRec.getBoolean("sizenativeflag");
                                String fb_sizenativead = jsonRec.getString("fb_sizenativead");
                                /* exit native configuration */
                                exitnativemode = jsonRec.getString("exitnativemode");
                                exitnativeflag = jsonRec.getBoolean("exitnativeflag");
                                String fb_exitnativead = jsonRec.getString("fb_exitnativead");
                                /* start one banner configuration */
                                startonebannermode = jsonRec.getString("startonebannermode");
                                startonebannerflag = jsonRec.getBoolean("startonebannerflag");
                                String fb_startonebannerad = jsonRec.getString("fb_startonebannerad");
                                /* start two small banner configuration */
                                starttwosmallbannermode = jsonRec.getString("starttwosmallbannermode");
                                starttwosmallbannerflag = jsonRec.getBoolean("starttwosmallbannerflag");
                                String fb_starttwosmallbannerad = jsonRec.getString("fb_starttwosmallbannerad");
                                /* base banner configuration */
                                basebannermode = jsonRec.getString("basebannermode");
                                basebannerflag = jsonRec.getBoolean("basebannerflag");
                                String fb_basebannerad = jsonRec.getString("fb_basebannerad");
                                /* color position banner configuration */
                                colposbannermode = jsonRec.getString("colposbannermode");
                                colposbannerflag = jsonRec.getBoolean("colposbannerflag");
                                String fb_colposbannerad = jsonRec.getString("fb_colposbannerad");

                                /* splash inter */
                                splashmode = jsonRec.getString("splashmode");
                                splashflag = jsonRec.getBoolean("splashflag");
                                String fb_splash_inter = jsonRec.getString("fb_splash_inter");

                                /* tap to start inter */
                                taptostartmode = jsonRec.getString("taptostartmode");
                                taptostartflag = jsonRec.getBoolean("taptostartflag");
                                String fb_taptostartinter = jsonRec.getString("fb_taptostartinter");
                                /* starttwo showing inter */
                                starttwoshowingmode = jsonRec.getString("starttwoshowingmode");
                                starttwoshowingflag = jsonRec.getBoolean("starttwoshowingflag");
                                String fb_starttwoshowinginter = jsonRec.getString("fb_starttwoshowinginter");
                                /* starttwo tap to start inter */
                                taptostarttwomode = jsonRec.getString("taptostarttwomode");
                                taptostarttwoflag = jsonRec.getBoolean("taptostarttwoflag");
                                String fb_taptostarttwointer = jsonRec.getString("fb_taptostarttwointer");
                                /* two button interstial */
                                twobtnmode = jsonRec.getString("twobtnmode");
                                twobtnflag = jsonRec.getBoolean("twobtnflag");
                                String fb_twobtninter = jsonRec.getString("fb_twobtninter");
                                /* color position interstial */
                                colorposmode = jsonRec.getString("colorposmode");
                                colorposflag = jsonRec.getBoolean("colorposflag");
                                String fb_colorposinter = jsonRec.getString("fb_colorposinter");
                                /* option showing interstial */
                                optionshowingmode = jsonRec.getString("optionshowingmode");
                                optionshowingflag = jsonRec.getBoolean("optionshowingflag");
                                String fb_optionshowinginter = jsonRec.getString("fb_optionshowinginter");
                                /* exit yes interstial */
                                exityesmode = jsonRec.getString("exityesmode");
                                exityesflag = jsonRec.getBoolean("exityesflag");
                                String fb_exityesinter = jsonRec.getString("fb_exityesinter");


                                // Per-record links. Only the first record's values are also
                                // published to the AdConfig statics below.
                                String moreappsnew = jsonRec.getString("moreapps");
                                String privacypolicynew = jsonRec.getString("privacypolicy");


                                // Copies this record's values into a new AdConfig2: modes first,
                                // then flags, then fb_ strings and links. The setter calls read
                                // the fields that were just assigned.
                                AdConfig2 adConfig = new AdConfig2();
                                /* To check whether to show local admob ads or from dashboard */
                                adConfig.setCheck_localad(check_localad);

                                /* Values for ads mode */
                                // start one native configuration
                                adConfig.setStartonenativemode(startonenativemode);
                                // start two native configuration
                                adConfig.setStarttwonativemode(starttwonativemode);
                                adConfig.setStarttwosmallnativemode(starttwosmallnativemode);
                                // base native configuration
                                adConfig.setBasenativemode(basenativemode);
                                // color native configuration
                                adConfig.setColornativemode(colornativemode);
                                // color position native configuration
                                adConfig.setColposnativemode(colposnativemode);
                                // size native configuration
                                adConfig.setSizenativemode(sizenativemode);
                                // exit native configuration
                                adConfig.setExitnativemode(exitnativemode);
                                // start one banner configuration
                                adConfig.setStartonebannermode(startonebannermode);
                                // start two small banner configuration
                                adConfig.setStarttwosmallbannermode(starttwosmallbannermode);
                                // base banner configuration
                                adConfig.setBasebannermode(basebannermode);
                                // color position banner configuration
                                adConfig.setColposbannermode(colposbannermode);

                                // splash inter
                                adConfig.setSplashmode(splashmode);
                                // tap to start inter
                                adConfig.setTaptostartmode(taptostartmode);
                                // starttwo showing inter
                                adConfig.setStarttwoshowingmode(starttwoshowingmode);
                                // starttwo tap to start inter
                                adConfig.setTaptostarttwomode(taptostarttwomode);
                                // two button interstial
                                adConfig.setTwobtnmode(twobtnmode);
                                // color position interstial
                                adConfig.setColorposmode(colorposmode);
                                // option showing interstial
                                adConfig.setOptionshowingmode(optionshowingmode);
                                // exit yes interstial
                                adConfig.setExityesmode(exityesmode);


                                // start one native configuration
                                adConfig.setStartonenativeflag(startonenativeflag);
                                // start two native configuration
                                adConfig.setStarttwonativeflag(starttwonativeflag);
                                adConfig.setStarttwosmallnativeflag(starttwosmallnativeflag);
                                // base native configuration
                                adConfig.setBasenativeflag(basenativeflag);
                                // color native configuration
                                adConfig.setColornativeflag(colornativeflag);
                                // color position native configuration
                                adConfig.setColposnativeflag(colposnativeflag);
                                // size native configuration
                                adConfig.setSizenativeflag(sizenativeflag);
                                // exit native configuration
                                adConfig.setExitnativeflag(exitnativeflag);
                                // start one banner configuration
                                adConfig.setStartonebannerflag(startonebannerflag);
                                // start two small banner configuration
                                adConfig.setStarttwosmallbannerflag(starttwosmallbannerflag);
                                // base banner configuration
                                adConfig.setBasebannerflag(basebannerflag);
                                // color position banner configuration
                                adConfig.setColposbannerflag(colposbannerflag);

                                // splash inter
                                adConfig.setSplashflag(splashflag);
                                // tap to start inter
                                adConfig.setTaptostartflag(taptostartflag);
                                // starttwo tap to start inter
                                adConfig.setTaptostarttwoflag(taptostarttwoflag);
                                // starttwo showing inter
                                adConfig.setStarttwoshowingflag(starttwoshowingflag);
                                // two button interstial
                                adConfig.setTwobtnflag(twobtnflag);
                                // color position interstial
                                adConfig.setColorposflag(colorposflag);
                                // option showing interstial
                                adConfig.setOptionshowingflag(optionshowingflag);
                                // exit yes interstial
                                adConfig.setExityesflag(exityesflag);

                                // start two native configuration
                                adConfig.setFb_starttwonativead(fb_starttwonativead);
                                // base native configuration
                                adConfig.setFb_basenativead(fb_basenativead);
                                // color native configuration
                                adConfig.setFb_colornativead(fb_colornativead);
                                // size native configuration
                                adConfig.setFb_sizenativead(fb_sizenativead);
                                // exit native configuration
                                adConfig.setFb_exitnativead(fb_exitnativead);
                                // start one banner configuration
                                adConfig.setFb_startonebannerad(fb_startonebannerad);
                                // start two small banner configuration
                                adConfig.setFb_starttwosmallbannerad(fb_starttwosmallbannerad);
                                // base banner configuration
                                adConfig.setFb_basebannerad(fb_basebannerad);
                                // color position banner configuration
                                adConfig.setFb_colposbannerad(fb_colposbannerad);
                                // splash inter
                                adConfig.setFb_splash_inter(fb_splash_inter);
                                // tap to start inter
                                adConfig.setFb_taptostartinter(fb_taptostartinter);
                                // starttwo tap to start inter
                                adConfig.setFb_taptostarttwointer(fb_taptostarttwointer);
                                // starttwo showing inter
                                adConfig.setFb_starttwoshowinginter(fb_starttwoshowinginter);
                                // two button interstial
                                adConfig.setFb_twobtninter(fb_twobtninter);
                                // color position interstial
                                adConfig.setFb_colorposinter(fb_colorposinter);
                                // option showing interstial
                                adConfig.setFb_optionshowinginter(fb_optionshowinginter);
                                // exit yes interstial
                                adConfig.setFb_exityesinter(fb_exityesinter);

                                adConfig.setMoreapps(moreappsnew);
                                adConfig.setPrivacypolicy(privacypolicynew);

                                // Only record 0 sets the static AdConfig links and
                                // ADMOB_FETCH_IDS, so with three records the links of records 1
                                // and 2 live only in their own AdConfig2 objects.
                                if (i == 0) {
                                    AdConfig.MOREAPPS = moreappsnew;
                                    AdConfig.PRIVACY_POLICY = privacypolicynew;
                                    AdConfig.ADMOB_FETCH_IDS = true;
                                }
                                // Appended even when an earlier call already added records. See
                                // xnsvideo_data.
                                xnsvideo_data.add(adConfig);

                            }
                            // Fires once, after every record has been parsed and added, and only
                            // when a listener was set. A JSONException thrown partway through
                            // skips this call.
                            if (startAdListener != null) {
                                startAdListener.onAdsLoaded();// This will notify after all the values are ready
                            }


                        }
                    }
                } catch (JSONException e) {
                    // The exception is only printed. The caller learns of the failure only because
                    // onAdsLoaded never arrives.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads the store on every call and defaults to 0, so it needs preferences, which onCreate
     * sets first. The field only caches the last result.
     */
    public int getLaunchTime() {
        launchTime = preferences.getInt(KEY_PRE_LAUNCH, 0);
        return launchTime;
    }

    /** Swatches of the popup background colour picker. */
    private static final Integer[] COLORS = {0xFF212121, 0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFB8C00,
            0xFF8E24AA, 0xFF00ACC1, 0xFF6D4C41, 0xFF546E7A, 0xFFD81B60, 0xFF3949AB, 0xFFFDD835};

    /** Loads the floating-touch settings and the gesture options' catalogue. */
    public void init() {
        // OptionRepository is initialised before loadSettings, which then reads the display values
        // and favorites.
        OptionRepository.init(this);
        loadSettings();
    }

    /** Reads the stored display values and favorites; -1 means a display value is unset. */
    public void loadSettings() {
        // -1 marks an unset anim, size or alpha. The background falls back to the first COLORS
        // swatch and the theme to 0.
        displayAnim = preferences.getInt("display_anim", -1);
        displaySize = preferences.getInt("display_size", -1);
        displayAlpha = preferences.getInt("display_alpha", -1);
        displayBackground = preferences.getInt("display_background", COLORS[0]);
        displayTheme = preferences.getInt("display_theme", 0);
        // New lists are built on every call, so repeated loads replace the main and setting keys
        // instead of adding to them. These two pages always come from the ActionTypes defaults,
        // not from preferences.
        actionListMainKey = new ArrayList<Integer>(9);
        actionListSettingKey = new ArrayList<Integer>(9);
        for (int id : ActionTypes.DEFAULT_MAIN) {
            actionListMainKey.add(id);
        }
        for (int id : ActionTypes.DEFAULT_SETTING) {
            actionListSettingKey.add(id);
        }
        actionListFavorKey = new ArrayList<String>(9);
        // Favorites are stored as one comma-joined string, in the format saveActions writes. For
        // example, "12,2000:some.pkg" splits into the keys "12" and "2000:some.pkg". A missing
        // entry (null) falls back to ActionTypes.DEFAULT_FAVOR.
        String favor = preferences.getString("list_favor", null);
        if (favor != null) {
            actionListFavorKey.addAll(Arrays.asList(TextUtils.split(favor, ",")));
        } else {
            for (int id : ActionTypes.DEFAULT_FAVOR) {
                actionListFavorKey.add(String.valueOf(id));
            }
        }
    }

    /**
     * Returns the same field as getColorValue: the stored background colour, or COLORS[0] when
     * none was saved.
     */
    public int getBackgroundColor() {
        return displayBackground;
    }

    /**
     * Identical to getBackgroundColor. Both read displayBackground.
     */
    public int getColorValue() {
        return displayBackground;
    }

    public int getIconTheme() {
        return displayTheme;
    }

    /**
     * Updates the in-memory value at once and persists it asynchronously through apply, so later
     * getters see the new colour without a reload.
     */
    public void setBackgroundColor(int color) {
        displayBackground = color;
        editor.putInt("display_background", color).apply();
    }

    /**
     * Returns the shared static array itself, so changing an element changes the swatches for
     * every caller.
     */
    public Integer[] getColors() {
        return COLORS;
    }

    /**
     * Same pattern as setBackgroundColor: the field changes now, and the preference write follows
     * through apply.
     */
    public void setIconTheme(int theme) {
        displayTheme = theme;
        editor.putInt("display_theme", theme).apply();
    }

    /**
     * Raw value. Returns -1 when no speed was saved. Use getAnimationType for a value that is
     * never -1.
     */
    public int getAnimSpeed() {
        return displayAnim;
    }

    /** The popup's animation speed 1..3; 2 when unset. */
    public int getAnimationType() {
        // Maps the -1 unset marker to 2 and returns any stored value unchanged. For example, -1
        // gives 2 and 3 gives 3.
        return displayAnim == -1 ? 2 : displayAnim;
    }

    /**
     * Writes the field and the "display_anim" preference together. Values are stored without any
     * range check.
     */
    public void saveAnimSpeed(int speed) {
        displayAnim = speed;
        editor.putInt("display_anim", speed).apply();
    }

    /**
     * Raw value. Returns -1 when unset. getSizeLevel supplies the default instead.
     */
    public int getOverlaySize() {
        return displaySize;
    }

    public int getSizeLevel() {
        // -1 becomes 50. Any stored value, including 0, is returned as it is.
        return displaySize == -1 ? 50 : displaySize;
    }

    /**
     * Saved under "display_size" without a range check. Storing -1 brings back the default of 50.
     */
    public void setOverlaySize(int size) {
        displaySize = size;
        editor.putInt("display_size", size).apply();
    }

    /**
     * Raw value. Returns -1 when unset. getAlphaLevel supplies the default instead.
     */
    public int getOverlayAlpha() {
        return displayAlpha;
    }

    public int getAlphaLevel() {
        // -1 becomes 35. For example, a stored 80 returns 80.
        return displayAlpha == -1 ? 35 : displayAlpha;
    }

    /**
     * Saved under "display_alpha". Storing -1 brings back the default of 35.
     */
    public void setOverlayAlpha(int alpha) {
        displayAlpha = alpha;
        editor.putInt("display_alpha", alpha).apply();
    }

    /** The action id of "one_click", "double_click" or "long_press". */
    public int getGestureAction(String gesture) {
        // The gesture name itself is the preference key. "double_click" and "long_press" get their
        // own defaults, and every other string, including "one_click" and unknown names, gets the
        // first default.
        int defaultAction = 1026;
        if ("double_click".equals(gesture)) {
            defaultAction = 1029;
        } else if ("long_press".equals(gesture)) {
            defaultAction = 1027;
        }
        return preferences.getInt(gesture, defaultAction);
    }

    /**
     * Stores under the gesture string as given, so it pairs with getGestureAction only when both
     * use the same name.
     */
    public void saveGestureAction(String gesture, int actionId) {
        editor.putInt(gesture, actionId).apply();
    }

    /**
     * Each call builds a new list. Callers therefore get separate copies, and ids that
     * ActionTypes.get cannot resolve are silently left out.
     */
    public ArrayList<ActionItem> getMainActions() {
        actionListMain = new ArrayList<ActionItem>(9);
        for (Integer id : actionListMainKey) {
            addAction(actionListMain, String.valueOf(id));
        }
        return actionListMain;
    }

    /**
     * Same approach as getMainActions, over the setting page keys.
     */
    public ArrayList<ActionItem> getSettingActions() {
        actionListSetting = new ArrayList<ActionItem>(9);
        for (Integer id : actionListSettingKey) {
            addAction(actionListSetting, String.valueOf(id));
        }
        return actionListSetting;
    }

    /**
     * Favorite keys may carry a package suffix, so they are passed to addAction as they are,
     * without converting to a number.
     */
    public ArrayList<ActionItem> getFavorActions() {
        actionListFavor = new ArrayList<ActionItem>(9);
        for (String key : actionListFavorKey) {
            addAction(actionListFavor, key);
        }
        return actionListFavor;
    }

    /** key is an action id, or "2000:package" for an app shortcut; a removed app leaves an add-app slot. */
    private void addAction(ArrayList<ActionItem> list, String key) {
        // For example, "2000:some.pkg" splits into ["2000", "some.pkg"] and "12" into ["12"]. A
        // non-numeric prefix makes parseInt throw NumberFormatException, which reaches the caller.
        String[] parts = key.split(":");
        int id = Integer.parseInt(parts[0]);
        // Package lookup happens only when the id is the app-shortcut id and a package part is
        // present. A bare shortcut id falls through to ActionTypes.get.
        if (id == ActionTypes.APP_SHORTCUT && parts.length > 1) {
            try {
                ApplicationInfo info = mPackageManager.getApplicationInfo(parts[1], 0);
                // The item's label and icon come from the installed package, and the package name
                // is kept on the item so that saveActions can write "id:package" back.
                list.add(new ActionItem(id, info.loadLabel(mPackageManager).toString(), info.loadIcon(mPackageManager), 1, parts[1]));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // The package is no longer installed, so the slot becomes the add-app action
                // instead of being dropped.
                id = ActionTypes.ADD_APP_ID;
            }
        }
        // Any id that ActionTypes.get cannot resolve returns null and is skipped, which shortens
        // the list.
        ActionItem item = ActionTypes.get(this, id);
        if (item != null) {
            list.add(item);
        }
    }

    /** Stores a page's actions under key ("list_main", "list_setting" or "list_favor"). */
    public void saveActions(String key, ArrayList<ActionItem> actions) {
        // Each item is encoded the way addAction parses it: "id:package" when a package name is
        // set, otherwise just the id. The keys are then joined with commas, as in
        // "12,2000:some.pkg".
        ArrayList<String> keys = new ArrayList<String>(9);
        for (ActionItem item : actions) {
            keys.add(item.getPackageName() != null ? item.getId() + ":" + item.getPackageName() : String.valueOf(item.getId()));
        }
        // loadSettings runs after the write, so the favorite keys are reloaded from the value just
        // stored. apply updates the in-memory preferences at once, so the read sees the new
        // string.
        editor.putString(key, TextUtils.join(",", keys)).apply();
        loadSettings();
    }

    /**
     * Set only through setStartAdListener, and called by fetchAdConfig after all records have been
     * parsed.
     */
    private AdLoadListener startAdListener;

    /**
     * The listener must be set before fetchAdConfig starts, because the callback reads the field.
     * Each call posts a new request and replaces the previous listener.
     */
    public void setStartAdListener(AdLoadListener adLoadListener) {
        this.startAdListener = adLoadListener;
        fetchAdConfig();
    }

    /**
     * Implemented by callers that must wait until xnsvideo_data and the AdConfig statics are
     * filled.
     */
    public interface AdLoadListener {
        void onAdsLoaded();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext, because it needs the attached base
        // context, and before onCreate, so that later code can load classes from the secondary dex
        // files.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 24 and above, replaces the VM policy with one that only detects file URI
        // exposure. No penalty is chosen, so the builder falls back to logging such violations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            // A missing resource does not stop startup. It only sets reinstallApp, and the
            // remaining setup continues.
            ResourceLoader.load(this, getResources());
        } catch (Resources.NotFoundException e) {
            reinstallApp = true;
        }
        // Must come before getLaunchTime and init, which read preferences. The shared editor is
        // created here, once, for every later setter.
        preferences = getSharedPreferences(KEY_PRE, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Get the package manager
        mPackageManager = getPackageManager();


        // The return value is not used. The call only fills the launchTime cache from the store.
        getLaunchTime();
        // The floating-touch settings screens and the service read these even where MainActivity
        // never ran.
        init();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
