/*
 * Robolectric tests that open the display, gesture, panel and first-setup screens, drive their
 * controls, and check three things: what lands in SharedPreferences, which services or activities
 * get started, and what each screen shows when reopened. Screens are opened and inspected through
 * helpers from MainActivityTest (open, prefs, services, started, brand, idle). The small helpers
 * here turn a screen into strings so that one assertion covers several widgets. Most tests reopen
 * a screen after changing it, so a check passes only when the value came back from storage, not
 * from the live views.
 */
package com.lornerex.activity;

import static com.lornerex.activity.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drabenia.customnavbar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.data.ActionTypes;
import base.app.dialog.GestureDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Runs before every test. Overlay drawing is allowed so that setting changes can lead to a
     * service start. The premium flag is a static field that outlives a single test, so it is
     * reset to false here.
     */
    @Before
    public void grant() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.mIsPremium = false;
    }

    /**
     * Puts the default brand back after each test, because the setup-screen test switches brand
     * several times.
     */
    @After
    public void restore() {
        brand(BRAND);
    }

    /**
     * Reads a TextView's text as a String. It throws ClassCastException if the id belongs to
     * another kind of view, and NullPointerException if the id is not on the screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks up an action id's label through ActionTypes with the application context, so expected
     * texts follow the current resources rather than fixed words.
     */
    private static String label(int actionId) {
        return ActionTypes.get(app(), actionId).getLabel();
    }

    /** Radio states, speed text, size and alpha as the display screen shows them. */
    private static String shown(DisplaySettingActivity d) {
        String out = "";
        // One character per radio button, in 5x, 10x, 20x order. For example, with 10x checked,
        // the Normal speed text, size 50 and alpha 35, the result is "-x- Normal 50 35".
        for (int id : new int[]{R.id.display_setting_anim_5x, R.id.display_setting_anim_10x, R.id.display_setting_anim_20x}) {
            out += ((RadioButton) d.findViewById(id)).isChecked() ? "x" : "-";
        }
        return out + " " + text(d, R.id.display_setting_layout_tv_anim_second) + " " + bar(d, R.id.display_setting_seekbar_size).getProgress()
                + " " + bar(d, R.id.display_setting_seekbar_alpha).getProgress();
    }

    private static SeekBar bar(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The clicks below show the stored anim values: 5x stores 1, 10x stores 2 and 20x stores 3,
     * each paired with the text Smooth, Normal or Quick.
     */
    @Test
    public void displayShowsStoredValuesAndStoresChanges() {
        DisplaySettingActivity d = open(DisplaySettingActivity.class);
        assertEquals("-x- Normal 50 35", shown(d));
        assertEquals(2, prefs("share_pre").getInt("display_anim", 0));
        // The return value is discarded; the assertion after the click compares only what the
        // following call returns.
        services();
        d.findViewById(R.id.display_setting_anim_20x_container).performClick();
        assertEquals(3, prefs("share_pre").getInt("display_anim", 0));
        assertEquals(STARTED, services());
        bar(d, R.id.display_setting_seekbar_size).setProgress(80);
        // setProgress alone does not reach onStopTrackingTouch, so the screen's listener is called
        // directly. Size and alpha are checked only after that call.
        d.onSeekBarChangeListener.onStopTrackingTouch(bar(d, R.id.display_setting_seekbar_size));
        bar(d, R.id.display_setting_seekbar_alpha).setProgress(10);
        d.onSeekBarChangeListener.onStopTrackingTouch(bar(d, R.id.display_setting_seekbar_alpha));
        assertEquals(80, prefs("share_pre").getInt("display_size", 0));
        assertEquals(10, prefs("share_pre").getInt("display_alpha", 0));
        // Each seek bar release records one START, so releasing both bars gives two entries.
        assertEquals("[" + START + ", " + START + "]", services());

        // A fresh screen must show the stored values: 20x checked, Quick, size 80, alpha 10.
        d = open(DisplaySettingActivity.class);
        assertEquals("--x Quick 80 10", shown(d));
        // With overlay drawing denied, the 5x click is still stored and shown as Smooth, but the
        // empty list shows no service start was recorded.
        ShadowSettings.setCanDrawOverlays(false);
        services();
        d.findViewById(R.id.display_setting_anim_5x_container).performClick();
        assertEquals("x-- Smooth 80 10", shown(d));
        assertEquals(1, prefs("share_pre").getInt("display_anim", 0));
        assertEquals("[]", services());
    }

    /**
     * Index i ties together a row, its label, its preference key, its default action id, the
     * dialog grid position clicked and the action id that position stores. For example, row 0
     * first shows the label of 1026, and clicking position 3 stores 1000 under "one_click".
     */
    @Test
    public void gestureRowsStorePickAndShowItOnReopening() {
        int[] rows = {R.id.gesture_click_container, R.id.gesture_double_click_container, R.id.gesture_long_click_container};
        int[] texts = {R.id.gesture_click_tv_second, R.id.gesture_double_click_tv_second, R.id.gesture_long_click_tv_second};
        String[] keys = {"one_click", "double_click", "long_press"};
        int[] defaults = {1026, 1029, 1027};
        int[] picks = {3, 5, 12};
        int[] picked = {1000, 1019, 1028};
        GestureSettingActivity g = open(GestureSettingActivity.class);
        for (int i = 0; i < 3; i++) {
            assertEquals(label(defaults[i]), text(g, texts[i]));
        }
        services();
        for (int i = 0; i < 3; i++) {
            g.findViewById(rows[i]).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof GestureDialog);
            // Every row opens a GestureDialog whose grid offers 13 choices.
            assertEquals(13, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_picker_grid)).getAdapter().getCount());
            clickGrid(ShadowDialog.getLatestDialog(), picks[i]);
            assertEquals(picked[i], prefs("share_pre").getInt(keys[i], 0));
            assertEquals(label(picked[i]), text(g, texts[i]));
            assertEquals(STARTED, services());
        }
        // A reopened screen must show each pick, proving the labels come from storage.
        g = open(GestureSettingActivity.class);
        for (int i = 0; i < 3; i++) {
            assertEquals(label(picked[i]), text(g, texts[i]));
        }
    }

    /**
     * Collects "title count" for each fragment whose view exists, for example "Main page 12".
     * Fragments with no created view are skipped, so only pages the pager has built appear.
     */
    private static List<String> pageTitles(PanelSettingActivity p) {
        List<String> titles = new ArrayList<>();
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) titles.add(((TextView) f.getView().findViewById(R.id.panel_page_title)).getText() + " "
                    + ((GridView) f.getView().findViewById(R.id.panel_page_grid)).getAdapter().getCount());
        }
        return titles;
    }

    @Test
    public void panelPagerShowsThePopupPages() {
        // Two favourites are stored and loadSettings is called so the application reloads them
        // before the screen opens. The favourites page should then hold exactly 2 cells.
        prefs("share_pre").edit().putString("list_favor", "1013,1014").commit();
        ((com.drabenia.customnavbar.CON_MyApplication) app()).loadSettings();
        PanelSettingActivity p = open(PanelSettingActivity.class);
        idle();
        ViewPager pager = p.findViewById(R.id.setting_layout_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The adapter has three pages but only two titles appear. A ViewPager builds only the
        // current page and its neighbour by default, so the third fragment has no view yet.
        assertEquals("[Main page 12, Settings page 9]", pageTitles(p).toString());
        GridView main = p.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.panel_page_grid);
        View cell = main.getAdapter().getView(0, null, main);
        assertEquals(label(1018), ((TextView) cell.findViewById(R.id.popup_action_item_label)).getText());
        // Moving to page 2 makes the pager build the favourites page.
        pager.setCurrentItem(2);
        idle();
        assertTrue(pageTitles(p).contains("Favorites page 2"));
    }

    @Test
    public void initSettingsShowBrandRowsAndGuideStoresLaunchTime() {
        // visible[b] lists the four containers in ids order, 1 for visible and 0 for gone; for
        // example, huawei shows auto start and both more-setting rows. For samsung, link_1 is null
        // and String.valueOf turns it into "null", so the "null" ending checks that no link is
        // set.
        String[] brands = {"Xiaomi", "huawei", "vivo", "samsung"};
        int[][] visible = {{1, 0, 1, 0}, {1, 0, 1, 1}, {0, 0, 1, 0}, {1, 0, 0, 0}};
        int[] ids = {R.id.auto_start_container, R.id.clean_background_container, R.id.more_setting_1_container, R.id.more_setting_2_container};
        String[] links = {"xiaomi-device", "huawei-emui-4", "vivo", "null"};
        for (int b = 0; b < brands.length; b++) {
            brand(brands[b]);
            InitSettingActivity s = open(InitSettingActivity.class);
            for (int i = 0; i < 4; i++) {
                // The message, brand name plus container index, names the failing case.
                assertEquals(brands[b] + i, visible[b][i] == 1 ? View.VISIBLE : View.GONE, s.findViewById(ids[i]).getVisibility());
            }
            assertTrue(String.valueOf(s.link_1).endsWith(links[b]));
        }
        // "Huawei" with a capital H gets the same EMUI guides as "huawei" above, and the second
        // link points at EMUI 3.
        brand("Huawei");
        InitSettingActivity s = open(InitSettingActivity.class);
        assertEquals("Setup guide for Huawei (EMUI 4)", text(s, R.id.more_setting_1_tv_first));
        assertEquals("Setup guide for Huawei (EMUI 3)", text(s, R.id.more_setting_2_tv_first));
        assertTrue(s.link_2.endsWith("huawei-emui-3"));

        brand("Xiaomi");
        s = open(InitSettingActivity.class);
        // Result discarded; the call after the click is the one compared.
        started();
        s.findViewById(R.id.auto_start_container).performClick();
        assertEquals("[com.miui.permcenter.MainAcitivty]", started().toString());
        // The guide activity appears only after a delay, so the main looper is advanced 500 ms
        // before reading the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(app()).getNextStartedActivity();
        assertEquals(GuildActivity.class.getName(), guide.getComponent().getClassName());
        GuildActivity g = Robolectric.buildActivity(GuildActivity.class, guide).setup().get();
        assertEquals(s.getString(R.string.message_autostart_miui_v6), text(g, R.id.guild_text));
        g.findViewById(R.id.guild_button).performClick();
        // Pressing the guide button stores launch time 3 in "prefs" and closes the guide.
        assertEquals(3, prefs("prefs").getInt(MainActivity.LAUNCH_TIME_KEY, 0));
        assertTrue(g.isFinishing());
        // Opened without the intent from the auto-start click, the guide finishes at once.
        assertTrue(open(GuildActivity.class).isFinishing());

        // For a brand with no special handling, neither click starts anything even after 600 ms,
        // and the up container closes the screen.
        brand("nokia");
        s = open(InitSettingActivity.class);
        started();
        s.findViewById(R.id.auto_start_container).performClick();
        s.findViewById(R.id.more_setting_1_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(app()).getNextStartedActivity());
        s.findViewById(R.id.container_up).performClick();
        assertTrue(s.isFinishing());
    }
}
