package app.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import com.drabenia.customnavbar.R;

import app.core.prefs.Prefs;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Fonts are cached in static fields for the life of the process once loaded.
 */
public class AppUtils {
    private static Typeface tfCond = null;
    private static Typeface tfLight = null;
    private static Typeface tfMedium = null;
    private static Typeface tfRegular = null;
    private static Typeface tfThin = null;

    /**
     * Free up memory.
     *
     * @param context - The current context
     * @return The amount of freed memory in MB
     */
    public static float freeMemory(Context context, boolean killSystem) {
        // Returns availMem after killing minus availMem before, in MB. It can be zero or negative
        // if other apps allocate meanwhile. This app's package is never killed.
        Prefs prefs = Prefs.getInstance(context);
        // Whitelist.
        String whitelist = prefs.getString(Prefs.WHITELIST, "");

        // Activity manager.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Memory info.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long memory = memoryInfo.availMem;

        // Package manager.
        PackageManager packageManager = context.getPackageManager();

        // Do we have android 5 or under?
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Get a list of running processes.
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            // Loop through the running processes.
            for (int ii = 0; ii < procInfos.size(); ii++) {
                // Get the process name.
                String processName = procInfos.get(ii).processName;
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(processName, 0);
                    if (!killSystem) {
                        // System apps are spared.
                        int flags = applicationInfo.flags;
                        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A lookup failure is only logged. The process is still eligible for killing.
                    e.printStackTrace();
                }
                // Kill process.
                if (!context.getPackageName().equalsIgnoreCase(processName)) {
                    // Whitelist matching is by substring: a process is spared when its name
                    // appears anywhere in the stored string.
                    if (!whitelist.contains(processName)) {
                        activityManager.killBackgroundProcesses(processName);
                    }
                }
            }
        } else {
            // Loop through service processes.
            for (ActivityManager.RunningServiceInfo process : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                String packageName;
                try {
                    // Get package name.
                    packageName = process.service.getPackageName();

                    // App info.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (!killSystem) {
                        // System apps are spared.
                        int flags = applicationInfo.flags;
                        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                    }
                } catch (Exception e) {
                    packageName = null;
                }

                // Kill process. A service whose package could not be looked up is skipped.
                if (packageName != null && !context.getPackageName().equalsIgnoreCase(packageName)) {
                    if (!whitelist.contains(packageName)) {
                        activityManager.killBackgroundProcesses(packageName);
                    }
                }
            }
        }

        // Calculate the new memory info.
        activityManager.getMemoryInfo(memoryInfo);

        // Calculate freed memory.
        return ((memoryInfo.availMem - memory) / 0x100000L);
    }

    /**
     * Get an app icon, will return the default app icon if resolver fails.
     *
     * @param context - The current context
     * @param pkgName - The package name
     * @param className - The activity class name
     * @return A drawable with the app info
     */
    public static Drawable getAppIcon(Context context, String pkgName, String className) {
        // Fallback order is the named activity's icon, then the package icon, then this app's
        // launcher mipmap.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, className));
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return resolveInfo.loadIcon(pm);
        } else {
            try {
                return pm.getApplicationIcon(pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                return ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null);
            }
        }
    }

    /**
     * Get a formatted string with B, KB, MB, GB or TB suffix.
     *
     * @param size - The size to calculate
     * @return A formatted string with B, KB, MB, GB or TB suffix
     */
    public static String formatSize(long size) {
        // Zero and negative sizes both print "0 B".
        if (size <= 0) {
            return "0 B";
        }

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        // digitGroups is floor(log base 1024 of size): 1536 gives 1, shown as "1.5 KB". Sizes of
        // 1024^5 bytes or more would index past "TB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        String s = new DecimalFormat("###0.0").format(size / Math.pow(1024, digitGroups));

        // Three or more integer digits drop the decimal by cutting, not rounding: 512000 bytes
        // gives 500.0 and prints "500 KB".
        if (s.lastIndexOf(".") >= 3) {
            try {
                s = s.substring(0, s.lastIndexOf("."));
            } catch (Exception e) {
            }
        }
        // Calculate and build the string.
        return s + " " + units[digitGroups];
    }

    /**
     * Get the device memory usage as a formatted string.
     *
     * @param context - The current contect
     * @return A formatted string e.g - 500MB / 2GB
     */
    public static String getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        // Used memory is total minus available, so it includes cache the system could reclaim.
        long memoryUsed = totalMemory - memoryInfo.availMem;
        String formattedUsed = formatSize(memoryUsed);
        String formattedTotal = formatSize(totalMemory);
        return formattedUsed + " / " + formattedTotal;
    }

    /**
     * Get the device RAM usage in %
     *
     * @param context - The current contect
     * @return int 0 - 100
     */
    public static int getMemoryUsagePercent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        long memoryUsed = totalMemory - memoryInfo.availMem;
        // Truncates toward zero: 3.1 GB used of 4 GB gives 77.
        return (int) ((memoryUsed * 100f) / totalMemory);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Determine if the given installed package is a system app.
     *
     * @param packageInfo - the package to check.
     * @return true if the app is a system app, otherwise false.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Resolve a component to a given context.
     *
     * @param packageName - The package name
     * @param className   - The class name
     * @param context     - The context
     * @return A resolveInfo instance
     */
    public static ResolveInfo resolveComponent(Context context, String packageName, String className) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // Returns null when no activity matches the component, so callers must check.
        return packageManager.resolveActivity(intent, 0);
    }

    /**
     * Get a formatted string with decimals.
     *
     * @param size - The size to calculate
     * @return A formatted decimal (0.00) string
     */
    public static String formatSizeValue(long size) {
        // Number part of formatSize without the unit, with the same scaling and cut. Zero or
        // negative returns "0.00".
        if (size <= 0) {
            return "0.00";
        }

        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        String s = new DecimalFormat("###0.0").format(size / Math.pow(1024, digitGroups));

        if (s.lastIndexOf(".") >= 3) {
            try {
                s = s.substring(0, s.lastIndexOf("."));
            } catch (Exception e) {
            }
        }
        // Calculate and build the string.
        return s;
    }

    /**
     * Reduces brightness and timeout, disables bluetooth and turn auto sync off.
     *
     * @param context - The current context
     */
    public static void applySystemSettings(Context context) {
        // One catch covers all four steps, so the first SecurityException skips the rest. For
        // example, a denied brightness write means timeout, Bluetooth and sync are never changed.
        try {
            DeviceSettings.limitScreenBrightness(context);
            DeviceSettings.limitScreenTimeout(context);
            DeviceSettings.setBluetooth(context, false);
            DeviceSettings.setMasterSync(context, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed load returns DEFAULT without caching it, so the next call tries the asset again.
     */
    public static Typeface getCondensedFont(Context context) {
        if (tfCond != null) return tfCond;

        try {
            tfCond = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
            return tfCond != null ? tfCond : Typeface.DEFAULT;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getLightFont(Context context) {
        if (tfLight != null) return tfLight;

        try {
            tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            return tfLight != null ? tfLight : Typeface.DEFAULT;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getMediumFont(Context context) {
        if (tfMedium != null) return tfMedium;

        try {
            tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            return tfMedium != null ? tfMedium : Typeface.DEFAULT;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getRegularFont(Context context) {
        if (tfRegular != null) return tfRegular;

        try {
            tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            return tfRegular != null ? tfRegular : Typeface.DEFAULT;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getThinFont(Context context) {
        if (tfThin != null) return tfThin;

        try {
            tfThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
            return tfThin != null ? tfThin : Typeface.DEFAULT;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

}
