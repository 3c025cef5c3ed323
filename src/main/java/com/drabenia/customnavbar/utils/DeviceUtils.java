/*
 * Static helpers for the nav bar: array lookup, screen measurements, the stored enable flag, the
 * notification channel, and intents that open permission screens or restart MainService. Every
 * intent sent from a context that may not be an activity carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.drabenia.customnavbar.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.prefs.SettingsStore;
import com.drabenia.customnavbar.service.MainService;
import com.lornerex.activity.RequestPermissionActivity;

import app.device.PermissionUtils;

/**
 * Device checks and requests for the nav-bar part. The permission checks it shares with the
 * floating-touch part stand in app.device.PermissionUtils.
 */
public class DeviceUtils {
    /** Position of value in array, or -1. */
    public static int indexOf(int[] array, int value) {
        // The scan stops at the first match: in {0, 3, 5}, looking for 5 returns 2, and looking
        // for 7 returns -1.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name; when it is absent, the id is 0 and the
        // height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when the display's real size exceeds the size apps get, i.e. on-screen keys take room. */
    public static boolean hasSoftNavigationBar(WindowManager windowManager) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(real);
        windowManager.getDefaultDisplay().getMetrics(usable);
        // For example, a real height of 2340 against a usable 2200 means the on-screen keys take
        // 140 px, so this returns true.
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }

    public static boolean isNavBarEnabled(Context context) {
        // Without a stored value, the nav bar counts as enabled.
        return SettingsStore.getInstance(context).getBoolean("is_enable", true);
    }

    /**
     * TargetApi only silences lint; callers must still check for API 26 before calling, because
     * NotificationChannel does not exist below it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("nav_bar_chanel_1",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        // No sound is set, so notifications on this channel are silent.
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }

    public static void requestDrawOverlays(Context context) {
        // This opens the system overlay-permission page for this package.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A service cannot ask for a runtime permission itself, so a screen asks for it. */
    public static void requestPermission(Context context, String permission) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission_extra", permission);
        // Passing false stops RequestPermissionActivity from restarting the floating-touch service
        // after the request.
        intent.putExtra("return_to_touch", false);
        context.startActivity(intent);
    }

    /** As NavMainActivity.refreshService: the start action makes a running MainService reread its settings. */
    public static void refreshNavBar(Context context) {
        // With either permission missing, nothing is started.
        if (PermissionUtils.canDrawOverlays(context) && PermissionUtils.canWriteSettings(context)) {
            context.startService(new Intent(context, MainService.class)
                    .setAction("com.cc.foregroundservice.action.startforeground"));
        }
    }

    public static boolean isPieOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
