/*
 * Shows a "charge boost" screen that stops background apps while a rocket animation plays, then
 * reveals a done state. onCreate loads the whitelist and starts BoostTask. The task's background
 * thread runs boostRunningApps, which finds other non-system apps, skips whitelisted ones and asks
 * the system to kill each one's background processes. Each stopped app's icon goes back through
 * publishIcon to onProgressUpdate on the UI thread, which flies it out of one of four containers
 * in turn. When the rotating rocket animation ends, the result text, notice and done button
 * appear; the settings button appears afterwards only if two charge preferences are both set.
 */
package com.lornerex.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.AppUtils;
import common.app.anim.ActivityTransitions;
import app.core.prefs.Prefs;

import com.drabenia.customnavbar.R;
import com.lornerex.view.RippleBackground;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

public class ChargeOptimizeActivity extends Activity implements View.OnClickListener {
    public static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
    /**
     * Static, so it outlives this activity. A package already in this list is not killed again
     * until the list is cleared, which each run of boostRunningApps does first.
     */
    private static ArrayList<String> dataKilled = new ArrayList<>();
    /**
     * Process names already handled in the current run on newer releases, so a process with
     * several running services yields one icon and one kill; boostRunningApps clears it before
     * each run.
     */
    private static ArrayList<String> dataProcessName = new ArrayList<>();
    public TextView btDone;
    public FrameLayout btSetting;
    private FrameLayout cleanDoneIconContainer;
    public boolean isVip;
    public ImageView ivDone;
    public Animation ivDoneAnim;
    private Animation ivGoneAnim;
    private FrameLayout.LayoutParams layoutParams;
    public ImageView rocketImage;
    public ImageView rocketImageOut;
    public Prefs sharedPreferenceUtils;
    public TextView tvNotice;
    public TextView tvResult;
    /**
     * Each row holds three layout gravities for the icon placed in the container of the same
     * index; onProgressUpdate picks one of the three at random, so arrGravity1.length (3) must
     * match the other rows.
     */
    public int[] arrGravity1 = new int[]{49, 19, 83};
    private int[] arrGravity2 = new int[]{51, 49, 21};
    private int[] arrGravity3 = new int[]{53, 21, 81};
    private int[] arrGravity4 = new int[]{85, 81, 19};
    public int[][] arrGravitys = {this.arrGravity1, this.arrGravity2, this.arrGravity3, this.arrGravity4};
    /**
     * Filled in onCreate with the four containers; onProgressUpdate cycles through them by
     * curIndex.
     */
    public FrameLayout[] chargeBoostContainers = new FrameLayout[4];
    /**
     * Next container to receive an icon, kept in 0..3: it is read, then incremented and wrapped to
     * 0 after reaching 4.
     */
    public int curIndex = 0;
    private ArrayList<Drawable> dataPhoneBoostIcon = new ArrayList();
    private ArrayList<String> dataPhoneBoostPackage = new ArrayList();
    /**
     * Loaded from Prefs in onCreate before BoostTask starts, because boostRunningApps reads it on
     * the background thread.
     */
    private String strWhitelist = "";

    /**
     * Called from the background thread inside boostRunningApps; dataKilled keeps one package from
     * being sent to killBackgroundProcesses twice in a run.
     */
    @SuppressLint("WrongConstant")
    private void killBackgroundApp(String packageName) {
        if (!dataKilled.contains(packageName)) {
            dataKilled.add(packageName);
            ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
        }
    }

    /**
     * Starts the ripple behind the rocket, then grows the outer rocket image from nothing to 120%
     * and back to 100% on both axes over 400 ms, so it overshoots and settles.
     */
    private void startRocketAnimation() {
        ((RippleBackground)this.findViewById(R.id.charge_boost_ripple_background)).startRippleAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ArrayList<Animator> arrayList = new ArrayList<Animator>();
        arrayList.add(ObjectAnimator.ofFloat(this.rocketImageOut, "ScaleX", new float[]{0.0f, 1.2f, 1.0f}));
        arrayList.add(ObjectAnimator.ofFloat(this.rocketImageOut, "ScaleY", new float[]{0.0f, 1.2f, 1.0f}));
        animatorSet.playTogether(arrayList);
        animatorSet.start();
    }

    /**
     * Runs on BoostTask's worker thread. Each package that is not this app, not a system app and
     * not whitelisted has its icon stored, published to the UI and its background processes
     * killed. Icons reach the screen through asyncTask.publishIcon, so asyncTask must be the task
     * running this call.
     */
    @SuppressLint(value={"WrongConstant"})
    public void boostRunningApps(Context context, BoostTask asyncTask) {
        this.dataPhoneBoostPackage.clear();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Older releases still list the processes of other apps. Packages killed in an earlier
            // run are eligible again.
            dataKilled.clear();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                // A process with no packages has nothing to look up; pkgList[0] below would be out
                // of range.
                if (processInfo.pkgList.length == 0)
                    continue;
                try {
                    // Throws NameNotFoundException for an unknown package, which the catch below
                    // turns into a skip of that process.
                    PackageInfo packageInfo = packageManager.getPackageInfo(processInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                    if (packageInfo.packageName.equals(context.getPackageName()))
                        continue;
                    if (AppUtils.isSystemApp(packageInfo)) continue;
                    // The result is discarded; the call only makes a package without application
                    // info throw and be skipped.
                    packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    // The pid-to-name entry written here is read back inside the memory loop for
                    // the same pid.
                    treeMap.put(processInfo.pid, processInfo.processName);
                    int[] pids = new int[]{processInfo.pid};
                    Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                    for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                        if (!processInfo.processName.equals(treeMap.get(pids[0]))) continue;
                        Drawable drawable = packageManager.getApplicationIcon(packageInfo.packageName);
                        // The whitelist is searched as plain text, so a package is skipped
                        // whenever its name occurs anywhere in the stored string; e.g. with
                        // "com.a.b;com.c", both "com.c" and "com.a" are skipped.
                        if (this.strWhitelist == null || this.strWhitelist.contains(packageInfo.packageName))
                            continue;
                        this.dataPhoneBoostIcon.add(drawable);
                        asyncTask.publishIcon(drawable);
                        this.killBackgroundApp(packageInfo.packageName);
                    }
                    continue;
                } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                    continue;
                } catch (RuntimeException e) {
                    // Any other runtime failure for one process, such as a null process name,
                    // skips just that process and the loop goes on.
                    continue;
                }
            }

        } else {
            // Newer releases only expose running services of other apps.
            dataProcessName.clear();
            dataKilled.clear();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
            // Integer.MAX_VALUE asks for every running service the system will report.
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(serviceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo.packageName.equals(context.getPackageName()))
                        continue;
                    if (AppUtils.isSystemApp(packageInfo)) continue;
                    try {
                        // Unlike the older branch, a missing application info is ignored here and
                        // the service is still handled.
                        packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    }
                    treeMap.put(serviceInfo.pid, serviceInfo.process);
                    int[] pids = new int[]{serviceInfo.pid};
                    Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                    for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                        if (!serviceInfo.process.equals(treeMap.get(pids[0]))) continue;
                        // A process reporting no memory use is skipped and no icon is published
                        // for it.
                        if (memoryInfo.getTotalPss() <= 0) continue;
                        Drawable drawable = packageManager.getApplicationIcon(packageInfo.packageName);
                        // Besides the whitelist text test, a process already in dataProcessName is
                        // skipped; e.g. two services in one process give only one icon.
                        if (this.strWhitelist == null || this.strWhitelist.contains(packageInfo.packageName) || dataProcessName.contains(serviceInfo.process))
                            continue;
                        dataProcessName.add(serviceInfo.process);
                        this.dataPhoneBoostIcon.add(drawable);
                        asyncTask.publishIcon(drawable);
                        this.killBackgroundApp(packageInfo.packageName);
                    }
                    continue;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    continue;
                }
            }
        }


    }

    /**
     * Left empty so the back key does nothing; the screen closes only through the done icon or
     * done text.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.charge_boost_setting_container) {
            this.startActivity(new Intent(this, SettingChargeActivity.class));
            ActivityTransitions.animateOpen(this);
        } else {
            if (id == R.id.clean_up_done_icon_container || id == R.id.clean_up_tv_done) {
                this.finish();
            } else {
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.charge_boost_done);
        // Read once here; changing the preference later does not update this activity.
        this.isVip = Prefs.getInstance(this).getBoolean("is_premium", false);
        MainActivity.isFbAds = Prefs.getInstance(this).getBoolean(MainActivity.FB_ADS_KEY, true);
        this.btSetting = this.findViewById(R.id.charge_boost_setting_container);
        this.btSetting.setOnClickListener(this);
        AppUtils.applySystemSettings(this);
        boolean mIsPremium = MainActivity.mIsPremium;

        this.chargeBoostContainers[0] = this.findViewById(R.id.charge_boost_container_1);
        this.chargeBoostContainers[1] = this.findViewById(R.id.charge_boost_container_2);
        this.chargeBoostContainers[2] = this.findViewById(R.id.charge_boost_container_3);
        this.chargeBoostContainers[3] = this.findViewById(R.id.charge_boost_container_4);
        // Converted from the dimension resource to whole pixels; onProgressUpdate sizes each icon
        // view the same way.
        int size = (int)this.getResources().getDimension(R.dimen.size_app);
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.height = size;
        this.layoutParams.width = size;
        this.layoutParams.gravity = Gravity.CENTER;
        this.sharedPreferenceUtils = Prefs.getInstance(this);
        // An absent preference gives an empty whitelist, so no package is excluded.
        this.strWhitelist = this.sharedPreferenceUtils.getString(Prefs.WHITELIST, "");
        // Starts the kill pass only after strWhitelist is set, since the background thread reads
        // it.
        new BoostTask().execute(new Void[0]);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);
        this.rocketImage = this.findViewById(R.id.clean_up_rocket);
        this.rocketImage.startAnimation(animation);
        animation.start();
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);
        this.rocketImageOut = this.findViewById(R.id.clean_done_holoCircularProgressBar);
        this.rocketImageOut.startAnimation(animation2);
        animation2.start();
        this.startRocketAnimation();
        this.cleanDoneIconContainer = this.findViewById(R.id.clean_up_done_icon_container);
        this.btDone = this.findViewById(R.id.clean_up_tv_done);
        this.btDone.setOnClickListener(this);
        this.cleanDoneIconContainer.setOnClickListener(this);
        this.tvResult = this.findViewById(R.id.clean_up_done_tv_result);
        this.tvNotice = this.findViewById(R.id.clean_up_done_tv_notice);
        this.tvResult.setVisibility(View.VISIBLE);
        this.tvResult.setText("Optimizing...");
        this.ivDone = this.findViewById(R.id.clean_done_iv_done);
        this.ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        this.ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);
        // The end of the inner rocket's rotation marks the end of the boost: the rocket hides and
        // the result views fade in with ivDoneAnim.
        animation.setAnimationListener(new Animation.AnimationListener(){

            @SuppressLint(value={"WrongConstant"})
            public void onAnimationEnd(Animation animation) {
                rocketImageOut.setImageResource(R.drawable.rocket_12);
                ChargeOptimizeActivity.this.rocketImage.setVisibility(View.GONE);
                ChargeOptimizeActivity.this.ivDone.setVisibility(View.VISIBLE);
                // The same ivDoneAnim instance is started on four views in turn, so its single end
                // listener below handles the end for all of them.
                ChargeOptimizeActivity.this.ivDone.startAnimation(ChargeOptimizeActivity.this.ivDoneAnim);
                ChargeOptimizeActivity.this.tvResult.setVisibility(View.VISIBLE);
                ChargeOptimizeActivity.this.tvResult.setText(ChargeOptimizeActivity.this.getResources().getString(R.string.charge_result));
                ChargeOptimizeActivity.this.tvResult.startAnimation(ChargeOptimizeActivity.this.ivDoneAnim);
                ChargeOptimizeActivity.this.tvNotice.setVisibility(View.VISIBLE);
                ChargeOptimizeActivity.this.tvNotice.startAnimation(ChargeOptimizeActivity.this.ivDoneAnim);
                ChargeOptimizeActivity.this.btDone.setVisibility(View.VISIBLE);
                ChargeOptimizeActivity.this.btDone.startAnimation(ChargeOptimizeActivity.this.ivDoneAnim);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // Shows the settings button only when both the don't-remind and fast-charge preferences
        // are true; otherwise it stays hidden.
        this.ivDoneAnim.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {
                if (ChargeOptimizeActivity.this.sharedPreferenceUtils.getBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, false) && ChargeOptimizeActivity.this.sharedPreferenceUtils.getBoolean(SettingChargeActivity.FAST_CHARGE, false))
                    ChargeOptimizeActivity.this.btSetting.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Bridges boostRunningApps on a worker thread to icon views on the UI thread; no result is
     * returned.
     */
    private class BoostTask
    extends AsyncTask<Void, Drawable, Void> {
        private BoostTask() {
        }

        public Void doInBackground(Void ... params) {
            // Passes the activity as the context and itself as the task, so boostRunningApps can
            // publish icons through publishIcon.
            ChargeOptimizeActivity.this.boostRunningApps(ChargeOptimizeActivity.this, this);
            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * Places one published icon: a random gravity from the current container's row, that
         * container's fly-out animation, then curIndex advances. Example: curIndex 3 uses
         * container 3 and anim_item_boost_4, then curIndex becomes 4 and is reset to 0.
         */
        public void onProgressUpdate(Drawable ... drawables) {
            int gravityIndex = new Random().nextInt(ChargeOptimizeActivity.this.arrGravity1.length);
            Log.d("TEST", "RANDOM: " + gravityIndex + " curIndex: " + ChargeOptimizeActivity.this.curIndex);
            int size = (int)ChargeOptimizeActivity.this.getResources().getDimension(R.dimen.size_app);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = size;
            layoutParams.width = size;
            layoutParams.gravity = ChargeOptimizeActivity.this.arrGravitys[ChargeOptimizeActivity.this.curIndex][gravityIndex];
            int curIndex = ChargeOptimizeActivity.this.curIndex;
            // Maps curIndex 0..3 to anim_item_boost_1..4, so each container has its own motion.
            int animRes = curIndex == 0 ? R.anim.anim_item_boost_1 : (curIndex == 1 ? R.anim.anim_item_boost_2 : (curIndex == 2 ? R.anim.anim_item_boost_3 : (curIndex == 3 ? R.anim.anim_item_boost_4 : R.anim.anim_item_boost_0)));
            Animation animation = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, animRes);
            ImageView imageView = new ImageView(ChargeOptimizeActivity.this);
            // Reads the container at the current index and advances curIndex in the same step.
            FrameLayout frameLayout = ChargeOptimizeActivity.this.chargeBoostContainers[ChargeOptimizeActivity.this.curIndex++];
            frameLayout.addView(imageView, layoutParams);
            if (ChargeOptimizeActivity.this.curIndex >= ChargeOptimizeActivity.this.chargeBoostContainers.length) {
                ChargeOptimizeActivity.this.curIndex = 0;
            }
            // publishIcon always sends a one-element array, so only the first drawable is used.
            imageView.setImageDrawable(drawables[0]);
            imageView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener(){

                public void onAnimationEnd(Animation animation) {
                    // The view is hidden when its animation ends but stays in the container.
                    imageView.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            super.onProgressUpdate(drawables);
        }

        /**
         * publishProgress is protected in AsyncTask, so boostRunningApps in the outer class
         * reaches it through this method.
         */
        public void publishIcon(Drawable drawable) {
            this.publishProgress(new Drawable[]{drawable});
        }

    }

}
