/*
 * Shows a grid of twelve swatches and an opacity seek bar. A pick is stored in SettingsStore under
 * "color" and the slider's value under "floatingview_opacity", and DeviceUtils.refreshNavBar is
 * then called so the bar redraws with them. The stored colour, falling back to
 * TimeOutOptions.Defaults.DEFAULT_COLOR, decides which swatch the adapter marks when the screen
 * opens.
 */
package com.drabenia.customnavbar.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.prefs.SettingsStore;
import com.drabenia.customnavbar.utils.DeviceUtils;
import com.drabenia.customnavbar.utils.TimeOutOptions;

import app.adapters.ThemeColorAdapter;

/**
 * Sets the bar's colour (a swatch grid) and its opacity in percent, and makes MainService redraw
 * the bar.
 */
public class ColorActivity extends AppCompatActivity {
    /**
     * Grid positions index this array directly, so its order is the grid's order. Entry 0 is the
     * same default that a missing "color" falls back to, so picking it stores the default again.
     */
    private static final Integer[] COLORS = {TimeOutOptions.Defaults.DEFAULT_COLOR, Color.WHITE,
            0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800};
    private GridView gvColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        gvColors = findViewById(R.id.color_gv_colors);
        gvColors.setAdapter(new ThemeColorAdapter(this, R.layout.color_item_layout, COLORS,
                SettingsStore.getInstance(this).getInt("color", TimeOutOptions.Defaults.DEFAULT_COLOR)));
        gvColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full ARGB int is stored, e.g. position 3 stores 0xFFF44336.
                SettingsStore.getInstance(ColorActivity.this).putInt("color", COLORS[position]);
                // The adapter marks the colour it was made with, so a new one moves the mark.
                gvColors.setAdapter(new ThemeColorAdapter(ColorActivity.this, R.layout.color_item_layout, COLORS, COLORS[position]));
                DeviceUtils.refreshNavBar(ColorActivity.this);
            }
        });

        final TextView tvOpacity = findViewById(R.id.color_tv_opacity);
        SeekBar sbOpacity = findViewById(R.id.color_sb_opacity);
        // Opacity is stored as the seek bar's progress itself, a percent, with 80 when nothing is
        // stored yet.
        int opacity = SettingsStore.getInstance(this).getInt("floatingview_opacity", 80);
        sbOpacity.setProgress(opacity);
        tvOpacity.setText(opacity + "%");
        // The listener is attached after setProgress, so showing the stored value neither writes
        // it back nor refreshes the bar.
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvOpacity.setText(progress + "%");
                // Every step of a drag is saved at once, but the bar is only refreshed in
                // onStopTrackingTouch, so it is not redrawn on each step.
                SettingsStore.getInstance(ColorActivity.this).putInt("floatingview_opacity", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DeviceUtils.refreshNavBar(ColorActivity.this);
            }
        });
    }
}
