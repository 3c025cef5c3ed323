/*
 * Checks the charging lock screen against battery broadcasts: the text it shows, which of three
 * level indicators animates, and the ways it closes or turns itself off. setUp enables the lock
 * screen feature and sends a sticky 87 % charging broadcast before building the activity, so the
 * first render already has battery data. Later broadcasts go through the activity's own context.
 * The main looper is idled after each one so the receiver has run before any assertion.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.device.lockscreen.LockScreenManager;

import com.drabenia.customnavbar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreenActivityTest {
    private ChargeScreenActivity screen;

    /**
     * Builds a battery-changed intent on a 0 to 100 scale, plugged into AC; temperature 365 is
     * tenths of a degree and voltage 4123 is millivolts, shown as 36°C and 4.12V.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Before
    public void setUp() {
        LockScreenManager.getInstance(RuntimeEnvironment.getApplication()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(87, BatteryManager.BATTERY_STATUS_CHARGING));
        screen = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * An indicator counts as blinking while a view animation is attached to it.
     */
    private boolean blinks(int id) {
        return screen.findViewById(id).getAnimation() != null;
    }

    @Test
    public void showsTimeDateAndBatteryAndBlinksLevelIndicator() {
        // The expected time is formatted as 24-hour HH:mm from the current clock, the same way the
        // screen is expected to show it.
        assertEquals(DateFormat.format("HH:mm", Calendar.getInstance()).toString(), text(R.id.fragment_lockscreen_tvTime));
        assertFalse(text(R.id.fragment_lockscreen_tvDate).isEmpty());
        assertEquals("87%", text(R.id.fragment_lockscreen_tvBattery));
        assertEquals("36°C", text(R.id.tvTemp));
        assertEquals("4.12V", text(R.id.tvVol));
        // At 87 % and charging only the second indicator blinks.
        assertFalse(blinks(R.id.shimmer_view_container_1));
        assertTrue(blinks(R.id.shimmer_view_container_2));
        assertFalse(blinks(R.id.shimmer_view_container_3));
    }

    @Test
    public void indicatorFollowsLevelAndStopsWhenNotCharging() {
        // Each pair is a level and the indicator expected to blink: 79 gives 1, 80 gives 2 and 95
        // gives 3, so 80 is where stage two starts.
        int[][] cases = {{79, 1}, {95, 3}, {80, 2}};
        int[] ids = {R.id.shimmer_view_container_1, R.id.shimmer_view_container_2, R.id.shimmer_view_container_3};
        for (int[] c : cases) {
            screen.sendBroadcast(battery(c[0], BatteryManager.BATTERY_STATUS_CHARGING));
            shadowOf(Looper.getMainLooper()).idle();
            // After each broadcast only the expected indicator may be animating.
            for (int i = 0; i < 3; i++) assertEquals(c[1] == i + 1, blinks(ids[i]));
        }
        // Discharging stops all blinking, dims the first state label to 0.7 alpha and still
        // updates the level text.
        screen.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) assertFalse(blinks(id));
        assertEquals(0.7f, screen.findViewById(R.id.tv_state_1).getAlpha(), 0.01);
        assertEquals("50%", text(R.id.fragment_lockscreen_tvBattery));
    }

    @Test
    public void upButtonAndSwipeClose() {
        screen.findViewById(R.id.setting_bt_up).performClick();
        assertTrue(screen.isFinishing());

        // A new instance is needed because the first one is already finishing.
        screen = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        View root = screen.findViewById(R.id.fragment_lockscreen_container);
        View parent = (View) root.getParent();
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        // Touches go to the container's parent as a horizontal drag from x 10 at mid-height: ten
        // moves of a twelfth of the width each, then release near 90 % of the width.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * root.getWidth() / 12f, y, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10 + root.getWidth() * 0.9f, y, 0));
        // Two seconds gives any closing animation time to end before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    /**
     * Opens the settings popup, picks the disable item and presses the given button of the
     * confirmation dialog that follows.
     */
    private void answerDisableDialog(int button) {
        screen.findViewById(R.id.fragment_lockscreen_bt_setting_container).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_charging_disable));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuDisableTurnsChargingScreenOff() {
        // The positive button keeps the charging screen enabled and open; the negative button
        // turns it off and finishes the activity.
        answerDisableDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LockScreenManager.getInstance(screen).isEnabled());
        assertFalse(screen.isFinishing());
        answerDisableDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(LockScreenManager.getInstance(screen).isEnabled());
        assertTrue(screen.isFinishing());
    }
}
