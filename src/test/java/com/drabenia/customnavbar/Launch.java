/*
 * Drives the app inside Robolectric as a single test. It grants what the manifest asks for,
 * optionally runs a warm-up activity until it finishes, then starts the target and polls the main
 * looper in 100 ms steps, building each app activity that gets started. Afterwards it picks one
 * window to inspect: a showing dialog first, then the top activity, then the last window added
 * directly to the window manager. That window goes to printTexts and screenshot.
 */
package com.drabenia.customnavbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): launches -Dlaunch (an activity or a service of this app, default
 * CON_SplashScreen) the way a phone would, with the manifest's permissions granted, runs the main
 * looper and the screen's timers for -Dlaunch.seconds, follows each activity the app opens, then
 * prints the activity on top and its texts and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions lists every permission the manifest declares, so runtime checks
        // pass without prompts.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Overlay access is a separate setting rather than a runtime permission, so it is turned
        // on here for floating windows.
        ShadowSettings.setCanDrawOverlays(true);

        Class<?> target = Class.forName(System.getProperty("launch", CON_SplashScreen.class.getName()));
        Intent intent = new Intent(app, target);
        String action = System.getProperty("launch.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        // With the default of 10 seconds, each loop below makes up to 100 steps of 100 ms.
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "10"));

        Activity top = null;
        View window = null;
        // -Dlaunch.first: an activity to run before the target, e.g. the splash, whose config the
        // nav-bar screens read.
        String first = System.getProperty("launch.first", "");
        if (!first.isEmpty()) {
            Activity before = Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class)).setup().get();
            // Stops early once the first activity finishes, or after the same limit as the main
            // loop.
            for (int waited = 0; waited < seconds * 10 && !before.isFinishing(); waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // getNextStartedActivity pops one intent per call, so this drains the queue until it
            // returns null.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // What the first activity opened is left out: the target comes next.
            }
        }
        if (Service.class.isAssignableFrom(target)) {
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(target.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else {
            top = Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup().get();
        }
        for (long waited = 0; waited < seconds * 10; waited++) {
            // idleFor moves the paused main looper's clock 100 ms and runs whatever is due; the
            // real sleep lets background threads make progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Only one started activity is taken per step; any others wait for later steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("opened: " + next.getComponent().getClassName());
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Each new activity replaces top, so the last one opened is reported even if an
                // earlier one is still running.
                top = Robolectric.buildActivity(cls, next).setup().get();
            } else if (next != null) {
                System.out.println("opened outside the app: " + next);
            }
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews();
        if (dialog != null && dialog.isShowing()) {
            window = dialog.getWindow().getDecorView();
            System.out.println("dialog on top");
        } else if (top != null && !top.isFinishing()) {
            window = top.getWindow().getDecorView();
        } else if (!windows.isEmpty()) {
            // Windows added straight through the window manager, such as those from a service,
            // count only when there is no showing dialog or live activity.
            window = windows.get(windows.size() - 1);
        }
        System.out.println("on top: " + (top == null ? "(no activity)" : top.getClass().getName()
                + (top.isFinishing() ? " (finishing)" : "")));
        System.out.println("windows added by the app: " + windows.size());
        if (window != null) {
            printTexts(window, "  ");
            screenshot(window, new File("target/launch.png"));
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the texts print as one flat list in layout
                // order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // A view never laid out reports 0; in that case 1080 by 1920 serve as upper bounds for
        // measuring.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            // Clamped to 1 because createBitmap rejects a zero size; a view that measures 1080 by
            // 0 gives a 1080 by 1 image.
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The light grey fill shows where the view drew nothing.
        bitmap.eraseColor(Color.LTGRAY);
        view.draw(new Canvas(bitmap));
        // Creates the target folder if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
