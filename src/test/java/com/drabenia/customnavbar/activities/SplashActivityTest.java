/*
 * Exercises the splash screen's master switch and its navigation buttons. The switch starts or
 * stops the foreground service and stores is_enable, and the start button is shown only while the
 * bar is enabled. Missing permissions make the switch fall back off and send the user to both
 * settings screens. Button routing is checked under every ad rule from the base class.
 */
package com.drabenia.customnavbar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.drabenia.customnavbar.CON_Start_ActivityTWO;
import com.drabenia.customnavbar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends NavScreenTestBase {

    @Test
    public void switchStartsServiceAndStoresEnabledThenStops() {
        // Stored as off first, so the screen opens with the switch unchecked and the start button
        // hidden.
        store().putBoolean("is_enable", false);
        SplashActivity base = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SwitchCompat sw = base.findViewById(R.id.main_switch_sw_onoff);
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, base.findViewById(R.id.startact).getVisibility());
        base.findViewById(R.id.main_switch_sw_onoff_container).performClick();
        assertTrue(sw.isChecked());
        assertEquals(START, nextService());
        assertTrue(store().getBoolean("is_enable", false));
        // A second instance reads is_enable at launch, checking its switch and showing the start
        // button.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.main_switch_sw_onoff)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.startact).getVisibility());

        // Clicking the first instance again turns it off: the stop action is sent and the start
        // button hides.
        base.findViewById(R.id.main_switch_sw_onoff_container).performClick();
        assertFalse(sw.isChecked());
        assertEquals("MainService com.cc.foregroundservice.action.stopforeground", nextService());
        assertEquals(View.GONE, base.findViewById(R.id.startact).getVisibility());
    }

    @Test
    public void switchWithoutPermissionsTurnsBackOffAndOpensBothSettings() {
        grant(false);
        SplashActivity base = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With permissions refused, the switch reverts, is_enable is not stored as true and no
        // service is sent, while both permission screens open.
        base.findViewById(R.id.main_switch_sw_onoff_container).performClick();

        assertFalse(((SwitchCompat) base.findViewById(R.id.main_switch_sw_onoff)).isChecked());
        assertFalse(store().getBoolean("is_enable", true));
        assertNull(nextService());
        assertEquals(settingsScreens(), startedActions());
    }

    @Test
    public void buttonsOpenScreensThroughTwoButtonRuleAndBackOpensStartTwo() {
        eachOpeningRule(rule -> {
            SplashActivity base = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The looper is drained so launch work under the current rule is done before the
            // clicks.
            idle();
            base.findViewById(R.id.cc_how_to_use_container).performClick();
            assertEquals(rule, HowToUseActivity.class.getName(), nextScreen());
            base.findViewById(R.id.startact).performClick();
            assertEquals(rule, NavMainActivity.class.getName(), nextScreen());
        });
        SplashActivity base = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back opens CON_Start_ActivityTWO while the splash screen itself stays unfinished.
        base.onBackPressed();
        assertEquals(CON_Start_ActivityTWO.class.getName(), nextScreen());
        assertFalse(base.isFinishing());
    }
}
