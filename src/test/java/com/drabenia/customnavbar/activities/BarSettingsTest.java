/*
 * Checks that the position-and-size screen and the colour screen save each change and request the
 * service start expected as START. It uses the store(), nextService() and grant() helpers of
 * NavScreenTestBase, and a screen built afterwards must show the saved values.
 */
package com.drabenia.customnavbar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenia.customnavbar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BarSettingsTest extends NavScreenTestBase {

    /** Moves a seek bar as a drag would, checks the shown text and the refresh, returns the text. */
    private String drag(Activity screen, int barId, int textId, int progress) {
        SeekBar bar = screen.findViewById(barId);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so it is called here to finish the drag
        // as a finger lift would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(START, nextService());
        return ((TextView) screen.findViewById(textId)).getText().toString();
    }

    @Test
    public void positionAndSizeAreStoredAndRefreshService() {
        PosSizeSettingActivity screen = Robolectric.buildActivity(PosSizeSettingActivity.class).setup().get();
        // Right is expected as the choice before any click.
        assertTrue(((RadioButton) screen.findViewById(R.id.pos_size_rb_right)).isChecked());
        screen.findViewById(R.id.pos_size_rb_bottom).performClick();
        // Bottom is saved as 0; the 2 is only the default for an absent key.
        assertEquals(0, store().getInt("bar_position", 2));
        assertEquals(START, nextService());

        // Width and height show progress plus 10, so 7 shows 17 and 8 shows 18, while the margin
        // shows its progress of 9 unchanged; the stored values match the shown ones.
        assertEquals("17", drag(screen, R.id.pos_size_sb_width, R.id.pos_size_tv_width, 7));
        assertEquals("18", drag(screen, R.id.pos_size_sb_height, R.id.pos_size_tv_height, 8));
        assertEquals("9", drag(screen, R.id.pos_size_sb_margin, R.id.pos_size_tv_margin, 9));
        assertEquals(17, store().getInt("floatingview_width", 0));
        assertEquals(18, store().getInt("floatingview_height", 0));
        assertEquals(9, store().getInt("floatingview_margin", 0));

        // After grant(false) the click is still saved, but no service start is expected.
        grant(false);
        screen.findViewById(R.id.pos_size_rb_left).performClick();
        assertEquals(1, store().getInt("bar_position", 2));
        assertNull(nextService());
        PosSizeSettingActivity again = Robolectric.buildActivity(PosSizeSettingActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.pos_size_rb_left)).isChecked());
        // The fresh screen turns the stored width of 17 back into progress 7.
        assertEquals(7, ((SeekBar) again.findViewById(R.id.pos_size_sb_width)).getProgress());
    }

    @Test
    public void colorAndOpacityAreStoredAndRefreshService() {
        ColorActivity screen = Robolectric.buildActivity(ColorActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.color_gv_colors);
        // Clicks the fourth cell; the view argument is null here.
        grid.performItemClick(null, 3, 3);
        // The stored value is the fourth entry's colour, written as a full ARGB int.
        assertEquals(0xFFF44336, store().getInt("color", 0));
        assertEquals(START, nextService());
        // Only the picked cell, 3, shows the check mark; cell 0 hides it.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.color_item_layout_checked).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.color_item_layout_checked).getVisibility());

        assertEquals("40%", drag(screen, R.id.color_sb_opacity, R.id.color_tv_opacity, 40));
        assertEquals(40, store().getInt("floatingview_opacity", 0));
        // A new screen reads the stored 40 back and shows it as 40%.
        assertEquals("40%", ((TextView) Robolectric.buildActivity(ColorActivity.class).setup().get()
                .findViewById(R.id.color_tv_opacity)).getText().toString());
    }
}
