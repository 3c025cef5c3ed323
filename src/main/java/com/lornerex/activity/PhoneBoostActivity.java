/*
 * Scans running third-party apps on a background task, lists each with its memory use, and kills
 * the checked ones when the user presses clean, then opens the done screen. onCreate must load the
 * whitelist and create dataPhoneBoost before starting RunningProcessScanTask, because
 * scanRunningApps reads strWhitelist and fills that static list from the worker thread. The worker
 * adds to size_phone_boost and publishes it through the task, whose UI-thread callbacks update the
 * total and, at the end, sort and show the list. A static boosTime records the last clean; if it
 * was under 30 seconds ago, onCreate skips the scan and shows a memory-used percentage instead.
 */
package com.lornerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.PhoneBoostAdapter;
import app.device.AppUtils;
import app.device.ToastHelper;
import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.AppMemoryItem;
import com.lornerex.service.LorneRexService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class PhoneBoostActivity extends Activity implements View.OnClickListener {
    /**
     * Shared fonts, null until onCreate loads them, which it must do before applyTypefaces runs.
     */
    public static Typeface type_Roboto_Bold = null;
    public static Typeface type_Roboto_Medium = null;
    public static Typeface type_Roboto_Regular = null;

    private RunningProcessScanTask loadRunningTask;

    private PhoneBoostAdapter phoneBoostAdapter;
    ListView lvMain;

    /**
     * Filled by the scan on the worker thread and read by the adapter and the clean handler;
     * onCreate replaces it with an empty list, so each screen starts with no entries.
     */
    public static ArrayList<AppMemoryItem> dataPhoneBoost;
    private String TAG = PhoneBoostActivity.class.getName();

    /**
     * Running total in bytes of the listed entries that are not whitelisted; it grows during the
     * scan and each new value is sent as progress.
     */
    public long size_phone_boost = 0;
    /**
     * Packages already killed during the current clean, so a package listed more than once is
     * killed only once; cleared when clean is pressed.
     */
    private static ArrayList<String> dataKilled = new ArrayList<>(); // Save list process was killed
    /**
     * Process names already listed by the services branch of the scan, used to skip further
     * services that share one process.
     */
    private static ArrayList<String> dataProcessName = new ArrayList<>();

    public TextView phone_boost_total_size, phone_boost_type, phone_boost_des, loading_phone_boost;
    private TextView phone_boost_used_ram;

    private ImageView activity_phone_boost_bt_up;

    public LinearLayout ll_device_in_good;
    public LinearLayout ll_device_in_scan;

    private boolean isFloatingButton;

    private Prefs sharedPreferenceUtils;
    /**
     * Whitelist text from preferences; a package counts as whitelisted when its name occurs
     * anywhere in this string, and such entries start unchecked.
     */
    private String strWhitelist = "";

    private Button btClean;
    public Button btStop, btDone;

    /**
     * Time in milliseconds of the last clean press; 0 means no clean has happened while this class
     * has been loaded.
     */
    public static long boosTime = 0;
    /**
     * True only when a clean happened between 0 and 30,000 ms ago; the lower bound rejects a clock
     * that moved backwards. Example: boosTime 100000 and now 125000 gives 25000, so true; now
     * 131000 gives 31000, so false.
     */
    public static boolean wasBoostedRecently() {
        long curTime = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + curTime + " Last: " + boosTime);

        // within the last 30 seconds
        if (boosTime != 0 && (curTime - boosTime) <= (1000 * 30) && (curTime - boosTime) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Touches a view, so it runs only from the task's UI-thread callbacks, never from the worker
     * thread.
     */
    public void setSizePhoneBoost(long size_phone_boost) {
        this.size_phone_boost = size_phone_boost;
        phone_boost_total_size.setText(AppUtils.formatSizeValue(this.size_phone_boost));
    }

    /**
     * Runs on the worker thread. Up to Lollipop it walks running app processes; on later versions
     * it walks running services. Either way it skips this app and system apps, adds one checked
     * AppMemoryItem per accepted process unless the package is whitelisted, adds its memory to the
     * total and reports progress.
     */
    @SuppressLint("WrongConstant")
    public void scanRunningApps(Context context, RunningProcessScanTask task) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            PackageInfo mPackageInfo;
            ApplicationInfo mAppInfo;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager localPackageManager = context.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<>();
            for (ActivityManager.RunningAppProcessInfo mAInfo : manager.getRunningAppProcesses()) {
                // Checked on every pass, so a cancelled task empties the shared lists and returns
                // before the next process is read.
                if (task.isCancelled()) {
                    // a cancelled scan leaves no partial results
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                }
                // The first entry of pkgList is used as the owning package, so a process with no
                // packages cannot be matched and is skipped.
                if (mAInfo.pkgList.length == 0) {
                    continue;
                }
                try {
                    mPackageInfo = localPackageManager.getPackageInfo(mAInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                    if (mPackageInfo.packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    if (AppUtils.isSystemApp(mPackageInfo)) {
                        continue;
                    }
                    mAppInfo = localPackageManager.getApplicationInfo(mPackageInfo.packageName,
                            PackageManager.GET_META_DATA);
                    pidMap.put(mAInfo.pid, mAInfo.processName);
                    // getProcessMemoryInfo takes an array of pids and returns one MemoryInfo per
                    // pid, so this inner loop runs once for the single pid given.
                    int[] myMempid = new int[]{mAInfo.pid};
                    for (Debug.MemoryInfo memoryInfo : manager.getProcessMemoryInfo(myMempid)) {
                        if (!mAInfo.processName.equals(pidMap.get(myMempid[0]))) {
                            continue;
                        }
                        try {
                            String name = localPackageManager.getApplicationLabel(mAppInfo).toString();
                            // getTotalPss is in kilobytes; multiplying by 1024 gives bytes for
                            // formatSizeValue, e.g. 20480 kB becomes 20971520 bytes.
                            AppMemoryItem item = new AppMemoryItem(name, localPackageManager.getApplicationIcon(mPackageInfo.packageName), memoryInfo.getTotalPss() * 1024, true, mPackageInfo.packageName);
                            if (strWhitelist != null && strWhitelist.contains(mPackageInfo.packageName)) {
                                item.setChecked(false);
                            }
                            dataPhoneBoost.add(item);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            // finish cancels the scan task through the override below, so a
                            // runtime failure here stops the scan and closes the screen.
                            finish();
                        }
                        try {
                            // Only checked (not whitelisted) entries count toward the total the user can free.
                            if (strWhitelist == null || !strWhitelist.contains(mPackageInfo.packageName))
                                size_phone_boost += memoryInfo.getTotalPss() * 1024;
                            task.reportProgress(size_phone_boost);
                        } catch (RuntimeException e) {
                            finish();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // Any other runtime failure while looking up this process drops it and moves
                    // on to the next one.
                    continue;
                }
            }
        } else {
            // Cleared at the start so duplicate detection covers only the services seen in this
            // scan.
            dataProcessName.clear();

            PackageInfo mPackageInfo;
            ApplicationInfo mAppInfo = null;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager localPackageManager = context.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<>();
            // Integer.MAX_VALUE asks for every running service; several services can run in the
            // same process, which is why dataProcessName is used below.
            for (ActivityManager.RunningServiceInfo rsi : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (task.isCancelled()) {
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                }

                try {
                    mPackageInfo = localPackageManager.getPackageInfo(rsi.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (mPackageInfo.packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    if (!AppUtils.isSystemApp(mPackageInfo)) {
                        try {
                            mAppInfo = localPackageManager.getApplicationInfo(mPackageInfo.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // With no ApplicationInfo, building the item below can fail; the catch
                            // around it then skips this entry without adding to the total.
                            mAppInfo = null;
                        }
                        pidMap.put(rsi.pid, rsi.process);
                        int[] myMempid = new int[]{rsi.pid};
                        for (Debug.MemoryInfo memoryInfo : manager.getProcessMemoryInfo(myMempid)) {
                            if (!rsi.process.equals(pidMap.get(myMempid[0]))) {
                                continue;
                            }
                            // Entries reporting no memory are neither listed nor counted.
                            if (memoryInfo.getTotalPss() <= 0)
                                continue;
                            try {
                                String name = localPackageManager.getApplicationLabel(mAppInfo).toString();
                                AppMemoryItem item = new AppMemoryItem(name, localPackageManager.getApplicationIcon(mPackageInfo.packageName), memoryInfo.getTotalPss() * 1024, true, mPackageInfo.packageName);
                                if (strWhitelist != null && strWhitelist.contains(mPackageInfo.packageName)) {
                                    item.setChecked(false);
                                }
                                // A later service in an already listed process is skipped here,
                                // and the continue also bypasses the total, so that process's
                                // memory is counted once.
                                if (dataProcessName.contains(rsi.process)) {
                                    continue;
                                }
                                dataProcessName.add(rsi.process);
                                dataPhoneBoost.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            try {
                                // Only checked (not whitelisted) entries count toward the total the user can free.
                                if (strWhitelist == null || !strWhitelist.contains(mPackageInfo.packageName))
                                    size_phone_boost += memoryInfo.getTotalPss() * 1024;
                                task.reportProgress(size_phone_boost);
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Kills at most once per package per clean; several listed entries can share one package name.
     */
    public void killBackgroundProcess(String packageName) {
        if (!dataKilled.contains(packageName)) {
            dataKilled.add(packageName);
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(packageName);
            Log.e("KILL", packageName);
        }
    }


    /**
     * Cancelling the task makes its cancellation checks stop the scan. When a recent boost skipped
     * the scan, loadRunningTask is null and the empty catch absorbs the resulting exception.
     */
    @Override
    public void finish() {
        try {
            loadRunningTask.cancel(true);
        } catch (Exception e) {
        }
        super.finish();
    }

    public long getSizePhoneBoost() {
        return size_phone_boost;
    }

    /**
     * Each view is looked up by id in the current layout, so this must run after setContentView
     * and after the fonts are loaded.
     */
    public void applyTypefaces() {
        TextView tvTitle = findViewById(R.id.activity_phone_boost_tv_title);
        tvTitle.setTypeface(type_Roboto_Medium);

        TextView tvPhoneBoosntSize = findViewById(R.id.phone_boost_total_size);
        tvPhoneBoosntSize.setTypeface(type_Roboto_Bold);

        TextView tvPhoneBoosntType = findViewById(R.id.phone_boost_type);
        tvPhoneBoosntType.setTypeface(type_Roboto_Regular);

        TextView tvPhoneBoosntDes = findViewById(R.id.phone_boost_des);
        tvPhoneBoosntDes.setTypeface(type_Roboto_Regular);

        TextView tvPhoneBoosntDeviceGood = findViewById(R.id.phone_boost_device_in_good);
        tvPhoneBoosntDeviceGood.setTypeface(type_Roboto_Regular);

        TextView tvLoadingBoost = findViewById(R.id.loading_phone_boost);
        tvLoadingBoost.setTypeface(type_Roboto_Regular);

        TextView tvRamUsage = findViewById(R.id.phone_boost_used_ram);
        tvRamUsage.setTypeface(type_Roboto_Regular);

        Button btnClean = findViewById(R.id.activity_main_button_clean);
        btnClean.setTypeface(type_Roboto_Medium);

        Button btnStop = findViewById(R.id.activity_main_button_stop);
        btnStop.setTypeface(type_Roboto_Medium);

        Button btnDone = findViewById(R.id.activity_main_button_done);
        btnDone.setTypeface(type_Roboto_Medium);
    }

    @Override
    public void onBackPressed() {
        // finish runs first so the scan task is cancelled before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Clean records boosTime, so reopening within 30 seconds shows the good-condition panel, kills
     * every checked package, passes the shown size text and the floating flag on to the done
     * screen, and closes this screen. The other three buttons only close it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_button_clean:
                dataKilled.clear();
                boosTime = System.currentTimeMillis();
                for (AppMemoryItem mPhoneBoost : dataPhoneBoost) {
                    if (mPhoneBoost.isChecked() == true) {
                        killBackgroundProcess(mPhoneBoost.getPackageName());
                    }
                }
                Intent intent = new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class);
                // The value sent is the already formatted text on screen, not the raw byte count.
                intent.putExtra("size", phone_boost_total_size.getText());
                intent.putExtra(LorneRexService.INTENT_FLOATING, isFloatingButton);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_main_button_stop:
            case R.id.activity_main_button_done:
            case R.id.activity_phone_boost_bt_up:
                finish();
                break;
        }
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_phone_boost);

        // Stores the ad preference, defaulting to true, in a static field of MainActivity.
        MainActivity.isFbAds = Prefs.getInstance(this).getBoolean(MainActivity.FB_ADS_KEY, true);

        type_Roboto_Bold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        type_Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        type_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        applyTypefaces();

        isFloatingButton = getIntent().getBooleanExtra(LorneRexService.INTENT_FLOATING, false);

        sharedPreferenceUtils = Prefs.getInstance(this);
        // Read here, before the scan task starts, because the worker thread reads strWhitelist
        // without loading it itself.
        strWhitelist = sharedPreferenceUtils.getString(Prefs.WHITELIST, "");

        ImageView ic_device_in_good = findViewById(R.id.phone_boost_device_in_good_icon);
        ic_device_in_good.setColorFilter(getResources().getColor(R.color.phoneboost_top_color_blue), PorterDuff.Mode.MULTIPLY);

        ll_device_in_good = findViewById(R.id.ll_device_in_good);
        ll_device_in_scan = findViewById(R.id.ll_device_in_scan);

        phone_boost_total_size = findViewById(R.id.phone_boost_total_size);
        phone_boost_used_ram = findViewById(R.id.phone_boost_used_ram);
        phone_boost_type = findViewById(R.id.phone_boost_type);
        phone_boost_des = findViewById(R.id.phone_boost_des);

        activity_phone_boost_bt_up = findViewById(R.id.activity_phone_boost_bt_up);
        activity_phone_boost_bt_up.setOnClickListener(this);

        btStop = findViewById(R.id.activity_main_button_stop);
        btStop.setOnClickListener(this);
        btClean = findViewById(R.id.activity_main_button_clean);
        btClean.setOnClickListener(this);
        btDone = findViewById(R.id.activity_main_button_done);
        btDone.setOnClickListener(this);

        // The adapter below wraps this same list instance, so entries the scan adds appear once
        // notifyDataSetChanged is called after the scan.
        dataPhoneBoost = new ArrayList();

        phone_boost_total_size.setText(AppUtils.formatSizeValue(this.size_phone_boost));
        phoneBoostAdapter = new PhoneBoostAdapter(this, dataPhoneBoost);

        // The list was created just above, so the scanning panel starts out visible here.
        if (dataPhoneBoost.size() < 1) {
            ll_device_in_scan.setVisibility(View.VISIBLE);
        } else {
            ll_device_in_scan.setVisibility(View.GONE);
        }

        loading_phone_boost = findViewById(R.id.loading_phone_boost);
        phone_boost_used_ram.setText(AppUtils.getMemoryUsage(this));

        lvMain = findViewById(R.id.phoneboost_listview);
        lvMain.setAdapter(phoneBoostAdapter);

        // Without a recent clean the scan task is started; otherwise no task is created and the
        // header shows the current memory-used percentage with the good-condition panel and the
        // done button.
        if (!wasBoostedRecently()) {
            ll_device_in_scan.setVisibility(View.VISIBLE);
            ll_device_in_good.setVisibility(View.GONE);
            loadRunningTask = new RunningProcessScanTask();
            loadRunningTask.execute();
        } else {
            phone_boost_total_size.setText("" + AppUtils.getMemoryUsagePercent(this));
            phone_boost_type.setText("%");
            phone_boost_des.setText(getString(R.string.used));

            ll_device_in_scan.setVisibility(View.GONE);
            ll_device_in_good.setVisibility(View.VISIBLE);

            btDone.setVisibility(View.VISIBLE);
            ToastHelper.showToastWithDuration(this, "Your phone is in good condition.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Progress values are running totals in bytes. onPostExecute runs on the UI thread after the
     * scan, sorts the list and chooses between the list view and the good-condition panel.
     */
    private class RunningProcessScanTask extends AsyncTask<Void, Long, Void> {
        private RunningProcessScanTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            scanRunningApps(PhoneBoostActivity.this, this);
            return null;
        }

        /**
         * Lets scanRunningApps in the outer class publish progress, since publishProgress is
         * protected in AsyncTask.
         */
        public void reportProgress(long values) {
            publishProgress(new Long[]{Long.valueOf(values)});
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(Void arg0) {
            // Orders entries by app name with String.compareTo, which is case-sensitive, so
            // uppercase names come before lowercase ones.
            Collections.sort(dataPhoneBoost, new Comparator<AppMemoryItem>() {
                @Override
                public int compare(AppMemoryItem o1, AppMemoryItem o2) {
                    return o1.getAppName().compareTo(o2.getAppName());
                }
            });
            phoneBoostAdapter.notifyDataSetChanged();
            ll_device_in_scan.setVisibility(View.GONE);
            // When the scan found nothing to list, the screen matches the recent-boost case:
            // memory-used percentage, good-condition panel and done button.
            if (dataPhoneBoost.size() < 1) {
                phone_boost_total_size.setText("" + AppUtils.getMemoryUsagePercent(PhoneBoostActivity.this));
                phone_boost_type.setText("%");
                phone_boost_des.setText(getString(R.string.used));
                ll_device_in_scan.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.VISIBLE);
                btDone.setVisibility(View.VISIBLE);
            } else {
                // Shows the final total, reveals the list and hides the stop button, leaving clean
                // for the user.
                setSizePhoneBoost(size_phone_boost);
                lvMain.setVisibility(View.VISIBLE);
                btStop.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.GONE);
            }
            super.onPostExecute(arg0);
        }

        @Override
        public void onProgressUpdate(Long... values) {
            // Only the first value is used; it is the latest running total from the scan.
            setSizePhoneBoost(values[0].longValue());
            super.onProgressUpdate(values);
        }
    }

}
