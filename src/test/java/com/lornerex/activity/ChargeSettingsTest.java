/*
 * Checks the charge settings screens against the shared Prefs store: the fast-charge switch, the
 * confirm prompt with its don't-remind box, and the dialog that turns the charging screen on or
 * off. Each step builds a fresh activity, so a later instance shows what an earlier one saved.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import app.core.prefs.Prefs;
import app.device.lockscreen.LockScreenManager;

import com.drabenia.customnavbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ChargeSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Prefs prefs = Prefs.getInstance(app);

    @Test
    public void fastChargeSwitchStoresFlag() {
        Activity settings = Robolectric.buildActivity(SettingChargeActivity.class).setup().get();
        Switch sw = settings.findViewById(R.id.setting_charge_sw_fast_charge);
        // With nothing stored the switch starts checked; a click stores false, and a new instance
        // reads it back as unchecked.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(prefs.getBoolean(SettingChargeActivity.FAST_CHARGE, true));
        settings = Robolectric.buildActivity(SettingChargeActivity.class).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.setting_charge_sw_fast_charge)).isChecked());
        settings.findViewById(R.id.setting_bt_up).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void confirmStoresDontRemindAndYesOpensOptimizer() {
        Activity confirm = Robolectric.buildActivity(ConfirmChargeActivity.class).setup().get();
        // No without the box ticked finishes, starts nothing and leaves the don't-remind flag
        // unset.
        confirm.findViewById(R.id.confirm_charge_bt_no).performClick();
        assertTrue(confirm.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, false));

        confirm = Robolectric.buildActivity(ConfirmChargeActivity.class).setup().get();
        ((CheckBox) confirm.findViewById(R.id.confirm_charge_cb_dont_remind)).setChecked(true);
        // Yes with the box ticked stores both flags as true and opens the optimizer.
        confirm.findViewById(R.id.confirm_charge_bt_yes).performClick();
        assertTrue(prefs.getBoolean(ConfirmChargeActivity.DONT_REMIND_KEY, false));
        assertTrue(prefs.getBoolean(SettingChargeActivity.FAST_CHARGE, false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeOptimizeActivity.class.getName(), next.getComponent().getClassName());

        confirm = Robolectric.buildActivity(ConfirmChargeActivity.class).setup().get();
        ((CheckBox) confirm.findViewById(R.id.confirm_charge_cb_dont_remind)).setChecked(true);
        // No with the box ticked stores fast charge as false.
        confirm.findViewById(R.id.confirm_charge_bt_no).performClick();
        assertFalse(prefs.getBoolean(SettingChargeActivity.FAST_CHARGE, true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so a cut-off OK shows
    public void chargeScreenDialogShowsWholeAndTurnsChargingScreenOnAndOff() {
        // The box starts as the opposite of on. The first pass starts unticked and turns the
        // screen on, so the second pass starts ticked; the box mirrors the stored state, and the
        // loop order depends on that.
        for (boolean on : new boolean[]{true, false}) {
            Activity dialog = Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
            CheckBox box = dialog.findViewById(R.id.charge_dialog_cb_enable);
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            int shown = content.getHeight();
            // Re-measuring at the laid-out width with no height limit gives the height the content
            // wants; if it equals the shown height, no part of the dialog, buttons included, is
            // cut off.
            content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertEquals(content.getMeasuredHeight(), shown);
            assertEquals(!on, box.isChecked());
            box.setChecked(on);
            // OK applies the box: ticked turns the charging screen on, unticked turns it off.
            dialog.findViewById(R.id.charge_dialog_bt_ok).performClick();
            assertEquals(on, LockScreenManager.getInstance(app).isEnabled());
        }
    }
}
