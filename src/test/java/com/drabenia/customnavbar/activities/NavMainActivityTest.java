/*
 * Drives the main settings screen through Robolectric and checks what each row click stores in
 * SettingsStore, shows on screen and sends to the foreground service. Each test builds the
 * activity with open(), then reads side effects from the base class's queues. nextService() and
 * nextActivity() each take one queued intent, so every intent the screen starts must be consumed
 * in order before the one a check wants. Rebuilding the activity with open() shows whether a
 * stored value is read back at launch.
 */
package com.drabenia.customnavbar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.dialogs.DeactivateDialog;
import com.lornerex.activity.ChargeScreenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.device.lockscreen.LockScreenManager;

public class NavMainActivityTest extends NavScreenTestBase {

    /**
     * setup() runs create, start, resume and visible; the looper is then drained so work the
     * screen posts during launch has run before anything reads its effects.
     */
    private ActivityController<NavMainActivity> open() {
        ActivityController<NavMainActivity> screen = Robolectric.buildActivity(NavMainActivity.class).setup();
        idle();
        return screen;
    }

    /**
     * The click is expected to show an AlertDialog with a choice list; the latest alert dialog is
     * taken, so this must run right after the click and before any other dialog opens.
     */
    private ListView timeoutList(NavMainActivity main) {
        main.findViewById(R.id.main_auto_hide_container).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    @Test
    public void swapRowFlipsCheckboxStoresAndRefreshesService() {
        NavMainActivity main = open().get();
        // Launch itself sends one START, which is consumed here so the next check sees only the
        // START caused by the click.
        assertEquals(START, nextService());
        main.findViewById(R.id.main_swap_container).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.main_swap_cb)).isChecked());
        assertTrue(store().getBoolean("SWAP_BUTTON", false));
        assertEquals(START, nextService());
        // A fresh activity shows the stored value, so the checkbox is loaded from the store at
        // launch; that launch queues its own START, which the next line takes off.
        assertTrue(((CheckBox) open().get().findViewById(R.id.main_swap_cb)).isChecked());
        nextService();
        // The inner checkbox container toggles the same setting, flipping it back to false and
        // again refreshing the service.
        main.findViewById(R.id.main_swap_cb_container).performClick();
        assertFalse(store().getBoolean("SWAP_BUTTON", true));
        assertEquals(START, nextService());
    }

    @Test
    public void autoHideListStoresShowsAndRefreshes() {
        NavMainActivity main = open().get();
        nextService();
        ListView items = timeoutList(main);
        // With nothing stored, the first entry, labelled Disabled, is checked; picking position 2
        // stores 5 in time_out and shows the label 5 seconds.
        assertEquals(0, items.getCheckedItemPosition());
        assertEquals("Disabled", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 2, 2);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(5, store().getInt("time_out", 0));
        assertEquals("5 seconds", ((TextView) main.findViewById(R.id.main_auto_hide_tv_second)).getText().toString());
        assertEquals(START, nextService());

        items = timeoutList(main);
        // The dialog reopens with the stored choice checked, and picking that same entry again
        // sends no service intent, so an unchanged value does not refresh the service.
        assertEquals(2, items.getCheckedItemPosition());
        items.performItemClick(null, 2, 2);
        assertNull(nextService());
        assertEquals("5 seconds", ((TextView) open().get().findViewById(R.id.main_auto_hide_tv_second)).getText().toString());
    }

    @Test
    public void tutorialShowsOnlyOnFirstLaunch() {
        // On first launch the tutorial overlay is visible and the flag lauch_time is already
        // written false, so a later launch skips it; tapping the overlay hides it at once.
        View tutor = open().get().findViewById(R.id.tutor_container);
        assertEquals(View.VISIBLE, tutor.getVisibility());
        assertFalse(store().getBoolean("lauch_time", true));
        tutor.performClick();
        assertEquals(View.GONE, tutor.getVisibility());
        assertEquals(View.GONE, open().get().findViewById(R.id.tutor_container).getVisibility());
    }

    @Test
    public void missingPermissionsOpenSettingsThenDialogWhoseOkAsksAgain() {
        // With overlay and write-settings permission both refused, launch starts no service and
        // opens both permission screens instead; their order is not fixed, hence the set
        // comparison.
        grant(false);
        NavMainActivity main = open().get();
        assertNull(nextService());
        assertEquals(settingsScreens(), startedActions());
        Intent request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + app.getPackageName()));

        // Returning from the write-settings screen still without permission shows a
        // DeactivateDialog, whose OK dismisses it and opens both permission screens again.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeactivateDialog && dialog.isShowing());
        dialog.findViewById(R.id.btOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(settingsScreens(), startedActions());

        // A second refused return shows the same dialog instance again rather than a new one; once
        // both permissions are granted, the next return closes it and starts the service.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(dialog == ShadowDialog.getLatestDialog() && dialog.isShowing());
        grant(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        assertEquals(START, nextService());
    }

    @Test
    public void lockScreenRowTurnsOnOpensDialogAndCheckboxFollowsOnResume() {
        ActivityController<NavMainActivity> main = open();
        CheckBox box = main.get().findViewById(R.id.lockscreen_switch_sw_onoff);
        assertFalse(box.isChecked());
        // Clicking the row turns LockScreenManager on and opens ChargeScreenDialog, but box is
        // only checked after the main screen is paused and resumed, so the checkbox is refreshed
        // in onResume.
        main.get().findViewById(R.id.lockscreen_switch_container).performClick();
        assertTrue(LockScreenManager.getInstance(app).isEnabled());
        Intent next = nextActivity();
        assertEquals(ChargeScreenDialog.class.getName(), next.getComponent().getClassName());

        main.pause();
        // The dialog is built from the exact intent the main screen sent; its enable box reflects
        // the manager state and OK finishes it.
        ChargeScreenDialog dialog = Robolectric.buildActivity(ChargeScreenDialog.class, next).setup().get();
        assertTrue(((CheckBox) dialog.findViewById(R.id.charge_dialog_cb_enable)).isChecked());
        dialog.findViewById(R.id.charge_dialog_bt_ok).performClick();
        assertTrue(dialog.isFinishing());
        main.resume();
        assertTrue(box.isChecked());
    }

    @Test
    public void upgradeRunsPurchaseFlowThatStaysUnpaid() {
        ActivityController<NavMainActivity> main = open();
        assertFalse(store().getBoolean("is_premium", true));
        // Premium is forced through both the static flag and the store, and a pause/resume cycle
        // alone hides the lock-screen row, so onResume reads the premium state.
        NavMainActivity.mIsPremium = true;
        store().putBoolean("is_premium", true);
        main.pause().resume();
        View row = main.get().findViewById(R.id.lockscreen_switch_container);
        assertEquals(View.GONE, row.getVisibility());

        ArrayList<View> found = new ArrayList<>();
        // The upgrade control is found by its text string rather than by an id, and the first view
        // carrying that text is clicked.
        main.get().getWindow().getDecorView().findViewsWithText(found, main.get().getString(R.string.navscreens_upgrade), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Once the purchase flow settles on the looper, the static flag and the stored value are
        // both false again and the lock-screen row is shown again.
        idle();
        assertFalse(NavMainActivity.mIsPremium);
        assertFalse(store().getBoolean("is_premium", true));
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void rowsOpenPositionAndColorScreensThroughColorPosRule() {
        // Repeated under each ad rule that lets screens open at once, with the rule text as the
        // assertion message; the position row opens PosSizeSettingActivity and the size row opens
        // ColorActivity.
        eachOpeningRule(rule -> {
            NavMainActivity main = open().get();
            main.findViewById(R.id.cc_position_setting_container).performClick();
            assertEquals(rule, PosSizeSettingActivity.class.getName(), nextScreen());
            main.findViewById(R.id.cc_size_setting_container).performClick();
            assertEquals(rule, ColorActivity.class.getName(), nextScreen());
        });
    }

    @Test
    public void savedLanguageIsApplied() {
        // The language is read from the raw nav_bar_settings preferences under language_key and
        // applied to the activity's resource configuration at launch.
        app.getSharedPreferences("nav_bar_settings", 0).edit().putString("language_key", "fr").commit();
        assertEquals("fr", open().get().getResources().getConfiguration().locale.getLanguage());
    }
}
