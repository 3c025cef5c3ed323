/*
 * Displays a charging screen with the clock, date, battery percentage, temperature and voltage,
 * plus three charge-stage indicators. onCreate builds the views, creates a ChargeReceiver and
 * registers it for battery and time broadcasts. The receiver is unregistered in onDestroy. Battery
 * updates pick which stage indicator blinks from the level and charge status; time broadcasts
 * refresh the clock. Swiping the content from start to end, or tapping the up button, closes the
 * screen; the popup menu offers to turn the charging screen off through LockScreenManager.
 */
package com.lornerex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import app.device.lockscreen.LockScreenManager;

import com.drabenia.customnavbar.R;
import com.lornerex.view.textview.TvRobotoLight;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargeScreenActivity extends FragmentActivity
        implements View.OnClickListener {
    public static boolean isNotFirst = true;
    public static boolean isfirst = true;
    private static RelativeLayout layout;

    public static boolean isCall;
    public final static String USER_COMPLETED_LEVEL = "level";
    public TextView tvBattery;
    public TextView batteryTemp, batteryVol;
    int counter = 0;
    private SharedPreferences sharedPreferences;
    private TvRobotoLight tvDate;
    private TextView tvTime;
    private View shimmerFrameLayout1;
    private View shimmerFrameLayout2;
    private View shimmerFrameLayout3;
    private TextView tvState1;
    private TextView tvState2;
    private TextView tvState3;
    private WindowManager.LayoutParams wmParams;
    /**
     * Created in initViews through createReceiver, which must run before onCreate registers it.
     */
    ChargeReceiver broadcast;

    /**
     * Full opacity while charging or full, 70% otherwise.
     */
    private void setStateAlpha(boolean full) {
        float v = full ? 1.0f : 0.7f;
        tvState1.setAlpha(v);
        tvState2.setAlpha(v);
        tvState3.setAlpha(v);
    }

    /**
     * Works only if the lockscreen container's layout params are CoordinatorLayout params, or the
     * cast fails; a swipe from start to end finishes the activity.
     */
    private void setupSwipeDismiss() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.findViewById(R.id.fragment_lockscreen_container).getLayoutParams();
        SwipeDismissBehavior behavior = new SwipeDismissBehavior();
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        behavior.setSensitivity(2.0F);
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDragStateChanged(int state) {
            }

            @Override
            public void onDismiss(View view) {
                ChargeScreenActivity.this.finish();
            }
        });
        layoutParams.setBehavior(behavior);
    }

    private void initViews() {
        tvDate = findViewById(R.id.fragment_lockscreen_tvDate);
        tvTime = findViewById(R.id.fragment_lockscreen_tvTime);
        tvBattery = findViewById(R.id.fragment_lockscreen_tvBattery);
        batteryTemp = findViewById(R.id.tvTemp);
        batteryVol = findViewById(R.id.tvVol);
        findViewById(R.id.fragment_lockscreen_bt_setting_container).setOnClickListener(this);
        findViewById(R.id.setting_bt_up).setOnClickListener(this);
        createReceiver();
        // The listener removes itself on the first layout pass, so its body runs once.
        tvBattery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvBattery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                tvBattery.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
            }
        });
        updateTimeDisplay();
    }

    /**
     * Must run before the receiver is registered, because a battery broadcast can arrive right
     * after registration and updateBatteryState uses these views.
     */
    private void bindStateViews() {
        shimmerFrameLayout1 = findViewById(R.id.shimmer_view_container_1);
        shimmerFrameLayout2 = findViewById(R.id.shimmer_view_container_2);
        shimmerFrameLayout3 = findViewById(R.id.shimmer_view_container_3);
        tvState1 = findViewById(R.id.tv_state_1);
        tvState2 = findViewById(R.id.tv_state_2);
        tvState3 = findViewById(R.id.tv_state_3);
    }

    /**
     * While charging, only one stage indicator blinks: below 80 the first, 80 to 94 the second, 95
     * and up the third; e.g. level 85 blinks the second. The battery text blinks too. In any other
     * status all blinking stops, and the labels are dimmed unless the status is full.
     */
    public void updateBatteryState(int level, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setStateAlpha(true);

            // One Animation instance drives both the chosen indicator and the battery text, so
            // they blink in step.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
            if (level < 80) {
                shimmerFrameLayout1.startAnimation(animation);
                shimmerFrameLayout2.clearAnimation();
                shimmerFrameLayout3.clearAnimation();
            } else if (level >= 95) {
                shimmerFrameLayout1.clearAnimation();
                shimmerFrameLayout2.clearAnimation();
                shimmerFrameLayout3.startAnimation(animation);
            } else {
                shimmerFrameLayout1.clearAnimation();
                shimmerFrameLayout2.startAnimation(animation);
                shimmerFrameLayout3.clearAnimation();

            }
            tvBattery.startAnimation(animation);
        } else {

            if (status == BatteryManager.BATTERY_STATUS_FULL){
                setStateAlpha(true);
            }else {
                setStateAlpha(false);
            }
            shimmerFrameLayout1.clearAnimation();
            shimmerFrameLayout2.clearAnimation();
            shimmerFrameLayout3.clearAnimation();
            tvBattery.clearAnimation();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_lockscreen_bt_setting_container:
                final PopupMenu popup = new PopupMenu(this, findViewById(R.id.fragment_lockscreen_bt_setting_container));
                popup.getMenuInflater().inflate(R.menu.menu_charging,
                        popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        showDisableDialog();
                        return true;
                    }
                });


                popup.show();
                break;
            case R.id.setting_bt_up:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // setNavigationBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow()
                    .setNavigationBarColor(Color
                            .parseColor("#147BCE"));
        }

        setContentView(R.layout.activity_charge);
        initViews();
        setupSwipeDismiss();
        bindStateViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after registering and the screen fills in without waiting for a change.
        registerReceiver(broadcast, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exceptions are swallowed so that a receiver that is not registered does not make
        // onDestroy fail.
        try {
            unregisterReceiver(broadcast);
        } catch (Exception e) {
        }


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void createReceiver() {
        broadcast = new ChargeReceiver();

    }

    class ChargeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Battery broadcasts refresh the battery readouts and stage indicators; the three time
            // broadcasts refresh the clock.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A broadcast without a level shows 0%.
                int level = intent.getIntExtra("level", 0);
                intent.getIntExtra("plugged", 0);

                tvBattery.setText(level + "%");

                //Lấy giá trị nhiệt độ,giá trị này dạng tinh toán dựa trên đơn vị Celsius, phài chia 10 mới ra giá trị thực tế
                int batteryTemp2 = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                //Lấy giá trị Volt, đơn vị là Milivolt, cần chia 1000 mới ra giá trị thực
                float batteryVol2 = (intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000f);
                // Integer division drops the fraction, e.g. 315 becomes 31 °C; the voltage keeps
                // two decimals, e.g. 4200 becomes 4.20V, and a missing value defaults to 5.00V.
                // The format uses the default locale, so the decimal mark can differ.
                batteryTemp.setText(batteryTemp2 + "°C");
                batteryVol.setText(String.format("%.2fV", batteryVol2));

                // A missing status reads as 0, which is neither charging nor full, so the labels
                // dim.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

                updateBatteryState(level, status);
            }else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                updateTimeDisplay();
            }


        }
    }

    /**
     * Uses a 24-hour clock, and a date with abbreviated weekday, day number and full month name in
     * the default locale; called from initViews and on each time broadcast.
     */
    public void updateTimeDisplay() {
        tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        tvDate.setText(new SimpleDateFormat("EEE, d MMMM").format(new Date()));


    }

    /**
     * DISABLE turns the charging screen off through LockScreenManager and closes this activity;
     * NOT NOW only dismisses the dialog.
     */
    public void showDisableDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.str_charging_screen_disable_notice))
                .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LockScreenManager.getInstance(ChargeScreenActivity.this).setEnabled(false);
                        finish();
                    }
                })
                .setPositiveButton("NOT NOW", null)
                .show();
    }

}
