/*
 * Answers permission and capability checks whose outcome depends on the API level, and sets up the
 * notification channel and the write-settings screen. Each method reads system services or
 * settings at call time and caches nothing. canDrawOverlays is layered: it relies on
 * Settings.canDrawOverlays except on API 26 and 27, where it asks AppOpsManager and then tries
 * adding a real overlay view.
 */
package app.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.drabenia.customnavbar.R;

/**
 * Permission utilities.
 */
public class PermissionUtils {
    public static void requestPermission(Activity context, String permission) {
    }

    /**
     * True only for that brand, matched ignoring case, on API 27 exactly.
     */
    public static boolean isVivoOreo1() {
        return (Build.BRAND.equalsIgnoreCase("Vivo") && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1));
    }

    /**
     * Below API 23 this returns true without calling Settings.System.canWrite, which exists only
     * from API 23.
     */
    public static boolean canWriteSettings(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        int res = ContextCompat.checkSelfPermission(context, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the level first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = context.getString(R.string.app_name);
        String description = context.getString(R.string.app_name);
        final int importance = NotificationManager.IMPORTANCE_LOW;
        // Posting code must use this same id; calling again with it does not add a second channel.
        NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
        mChannel.setDescription(description);
        mChannel.setSound(null, null);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // After the pattern, which turns vibration on.
        mChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Both must hold, so a sensor with no enrolled fingerprint gives false.
     */
    public static boolean hasEnrolledFingerprint(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        return (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints());
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        // The first test requires API 23 or later, so the block runs only when Settings reports no
        // overlay permission; lower levels and granted cases reach the final return true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || !Settings.canDrawOverlays(context))) {
            // Outside API 26 and 27 the Settings answer is returned as is, which is false unless
            // it changed since the test above.
            if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1)) {
                Log.d("XXXXXXX", "Check 6");

                return Settings.canDrawOverlays(context); // Android M Or Over
            }
            // On 26 and 27 the app op is read directly; a null service or a thrown exception hands
            // the decision to the view test.
            final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager != null) {
                try {
                    int mode = manager.checkOp(
                            "android:system_alert_window",
                            Binder.getCallingUid(),
                            context.getPackageName()
                    );
                    Log.d("XXXXXXX", "Check 7");

                    return mode == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    // Fall back to adding a test view below.
                }
            }
            try {
                WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (mgr == null) return false; //getSystemService might return null
                View viewToAdd = new View(context);
                // Builds a zero-size, untouchable, unfocusable overlay window; adding it succeeds
                // only when overlays are allowed.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
                viewToAdd.setLayoutParams(params);
                mgr.addView(viewToAdd, params);
                // Removed at once, so nothing stays on screen.
                mgr.removeView(viewToAdd);
                Log.d("XXXXXXX", "Check 3");

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("XXXXXXX", "Check 4 " + e.toString());
                Log.d("XXXXXXX", "Check 5");

                // Any failure to add or remove the view counts as no permission.
                return false;
            }
        }
        Log.d("XXXXXXX", "Check 1");

        return true;
    }

    public static void openWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens this app's own entry; NEW_TASK lets a non-Activity context start
        // it.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no activity handles the action, the error is printed and nothing opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
