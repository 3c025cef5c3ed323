package app.core.control;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Starts an installed app, from the floating-touch popup and from the nav bar's long presses.
 */
public class AppLauncher {
    private final Context context;

    public AppLauncher(Context context) {
        this.context = context;
    }

    public void launchApp(String packageName) {
        launchApp(packageName, null);
    }

    /** With an activity name that activity opens; otherwise the app's launcher entry. */
    public void launchApp(String packageName, String activityName) {
        Intent intent;
        if (TextUtils.isEmpty(activityName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, activityName));
        }
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
