/*
 * Shows a setup screen that sends the user to the device maker's auto-start and battery settings
 * and then lays a guide message over them. onCreate uses Build.BRAND, and for one brand the SDK
 * level, to choose which rows are visible and what goes in link_1 and link_2. A single click
 * listener dispatches on the view id. The auto-start and battery rows start external settings
 * screens and then call openGuideActivity, which launches GuildActivity half a second later so it
 * lands on top. The link rows pass their stored link to PermissionUtils.requestPermission only
 * when onCreate set it.
 */
package com.lornerex.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import common.app.anim.ActivityTransitions;
import app.device.PermissionUtils;
import app.device.ToastHelper;

import com.drabenia.customnavbar.R;

public class InitSettingActivity extends FragmentActivity {

    /**
     * Row containers are looked up once in onCreate, and their visibility records which
     * brand-specific options apply.
     */
    private ViewGroup setting_1_container;
    private ViewGroup setting_2_container;
    private ViewGroup more_1_container;
    private ViewGroup more_2_container;
    /**
     * Text views for the two guide rows, relabeled per brand in onCreate.
     */
    private TextView tvMore_1;
    private TextView tvMore_2;
    /**
     * These stay null unless a brand branch in onCreate assigns them, and the click handler skips
     * a null link, so a brand that sets only link_1 leaves the second row inert.
     */
    public String link_1;
    public String link_2;

    /**
     * Posts the GuildActivity launch 500 ms later on a Handler bound to the calling thread's
     * looper, so the guide opens after the settings screen started just before it. getString
     * resolves messageRes only when the runnable runs, so it must be a valid string id.
     */
    public void openGuideActivity(final int messageRes) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(InitSettingActivity.this, GuildActivity.class);
                intent.putExtra(GuildActivity.MESSAGE_EXTRA, getString(messageRes));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the close transition is applied.
        super.onBackPressed();
        ActivityTransitions.animateClose(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_setting);
        // For the case PermissionUtils.isVivoOreo1 detects, the guide link opens at once with a
        // reminder toast, and this screen closes instead of showing its rows.
        if (PermissionUtils.isVivoOreo1()) {
            PermissionUtils.requestPermission(this, "https://sites.google.com/view/assistivetouch/setup-guide/vivo");
            ToastHelper.showToastWithDuration(this, getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
            // finish() only marks the activity to close, so the view setup below still runs.
            finish();
        }
        // The auto-start and battery rows receive the same listener again below through their
        // fields, and setting it a second time just replaces it.
        findViewById(R.id.container_up).setOnClickListener(onClickListener);
        findViewById(R.id.auto_start_container).setOnClickListener(onClickListener);
        findViewById(R.id.clean_background_container).setOnClickListener(onClickListener);
        setting_1_container = findViewById(R.id.auto_start_container);
        setting_2_container = findViewById(R.id.clean_background_container);
        more_1_container = findViewById(R.id.more_setting_1_container);
        more_2_container = findViewById(R.id.more_setting_2_container);
        setting_1_container.setOnClickListener(onClickListener);
        setting_2_container.setOnClickListener(onClickListener);
        more_1_container.setOnClickListener(onClickListener);
        more_2_container.setOnClickListener(onClickListener);
        tvMore_1 = findViewById(R.id.more_setting_1_tv_first);
        tvMore_2 = findViewById(R.id.more_setting_2_tv_first);
        // The battery row starts hidden, and only the third brand branch running on SDK 26 or
        // lower shows it again.
        setting_2_container.setVisibility(View.GONE);

        // Brand matching ignores case. A brand that matches no branch keeps the layout's default
        // visibility for the guide rows and leaves both links null.
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            more_1_container.setVisibility(View.VISIBLE);
            more_2_container.setVisibility(View.GONE);
            link_1 = "https://sites.google.com/view/assistivetouch/setup-guide/xiaomi-device";
            tvMore_1.setText(getString(R.string.guide_xiaomi));
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            more_1_container.setVisibility(View.VISIBLE);
            more_2_container.setVisibility(View.VISIBLE);
            link_1 = "https://sites.google.com/view/assistivetouch/setup-guide/huawei-emui-4";
            link_2 = "https://sites.google.com/view/assistivetouch/setup-guide/huawei-emui-3";
            tvMore_1.setText(getString(R.string.guide_huawei_4));
            tvMore_2.setText(getString(R.string.guide_huawei_3));
        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            // At SDK 27 and above this brand gets nothing extra: the battery row stays hidden and
            // the guide rows keep their layout defaults.
            if (Build.VERSION.SDK_INT <= 26) {
                setting_2_container.setVisibility(View.VISIBLE);
                more_1_container.setVisibility(View.VISIBLE);
                more_2_container.setVisibility(View.VISIBLE);
                link_1 = "https://sites.google.com/view/assistivetouch/setup-guide/oppo-coloros-3-0";
                link_2 = "https://sites.google.com/view/assistivetouch/setup-guide/oppo-coloros-2-0";
                tvMore_1.setText(getString(R.string.guide_oppo_3));
                tvMore_2.setText(getString(R.string.guide_oppo_2));
            }
        }else if (Build.BRAND.equalsIgnoreCase("Vivo") ) {
            // The auto-start row is hidden here, and openAutoStartSettings has no branch for this
            // brand either, so it would only return.
            setting_1_container.setVisibility(View.GONE);
            more_1_container.setVisibility(View.VISIBLE);
            more_2_container.setVisibility(View.GONE);
            link_1 = "https://sites.google.com/view/assistivetouch/setup-guide/vivo";
            tvMore_1.setText(getString(R.string.guide_vivo));
        }
    }

    /**
     * Rows are told apart by view id, and an id with no case does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.container_up:
                    // Closing through the up container skips the close transition that
                    // onBackPressed applies.
                    finish();
                    break;
                case R.id.auto_start_container:
                    openAutoStartSettings();
                    break;
                case R.id.clean_background_container:
                    try {
                        // The guide is scheduled only when the battery screen actually started,
                        // because ActivityNotFoundException jumps past openGuideActivity.
                        Intent intent = new Intent("com.coloros.action.powermanager");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        openGuideActivity(R.string.message_battery_oppo);
                    } catch (ActivityNotFoundException ex) {
                    }
                    break;
                case R.id.more_setting_1_container:
                    if (link_1 != null) {
                        PermissionUtils.requestPermission(InitSettingActivity.this, link_1);
                    }
                    break;
                case R.id.more_setting_2_container:
                    if (link_2 != null) {
                        PermissionUtils.requestPermission(InitSettingActivity.this, link_2);
                    }
                    break;
            }
        }
    };

    /**
     * Starts the brand's auto-start screen or screens, then schedules one guide with that brand's
     * message. Brands without a branch return before any guide is queued.
     */
    @SuppressLint("WrongConstant")
    public void openAutoStartSettings() {
        int messageRes = 0;
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {

            // If the explicit security-center component fails to start, the general system
            // Settings screen is tried instead. The guide is scheduled in either case, even when
            // both attempts throw.
            try {
                Intent intent = new Intent("miui.intent.action.LICENSE_MANAGER");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            messageRes = R.string.message_autostart_miui_v6;
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            // Both the boot-app action and the package's launcher entry are started, so the
            // launcher screen ends up on top. The launch intent is used only when the package has
            // one.
            Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            intent.setPackage("com.huawei.systemmanager");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
            messageRes = R.string.message_autostart_emui;
        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            // Two screens are started in turn, the first with CLEAR_TASK. One guide is posted
            // after the first screen and another by the final openGuideActivity call, so two
            // GuildActivity launches are queued about 500 ms out, each with its own message.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            openGuideActivity(R.string.message_autostart_oppo_coloros2);
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.SecureSafeMainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            messageRes = R.string.message_autostart_oppo_coloros3;
        } else if (Build.BRAND.equalsIgnoreCase("samsung")) {
            Intent intent = new Intent();
            intent.setClassName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Only this launch sits in a try block, so a failure here is just logged and the guide
            // is still scheduled.
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageRes = R.string.message_autostart_samsung_smart;
        } else {
            // other brands have no auto-start screen to open
            return;
        }
        // Only a brand branch reaches this call, so messageRes is never its initial 0 here.
        openGuideActivity(messageRes);
    }
}
