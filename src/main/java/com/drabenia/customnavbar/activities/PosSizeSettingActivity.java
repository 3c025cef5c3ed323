/*
 * Sets which edge the bar sits on and three sizes, each stored in SettingsStore as it changes, and
 * calls DeviceUtils.refreshNavBar so the bar redraws. The edge is kept as an index into the radio
 * buttons and each size as a seek-bar value shifted by a minimum.
 */
package com.drabenia.customnavbar.activities;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.customnavbar.R;
import com.drabenia.customnavbar.prefs.SettingsStore;
import com.drabenia.customnavbar.utils.DeviceUtils;


/**
 * Sets the bar's edge (bottom, left, right), its length and thickness in percent and its margin,
 * and makes MainService redraw the bar.
 */
public class PosSizeSettingActivity extends AppCompatActivity {
    /**
     * The index in this array is the stored "bar_position": 0 bottom, 1 left, 2 right.
     */
    private static final int[] POSITION_IDS = {R.id.pos_size_rb_bottom, R.id.pos_size_rb_left, R.id.pos_size_rb_right};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_size_setting);

        RadioGroup rgPosition = findViewById(R.id.pos_size_rg_position);
        // The stored value must be 0, 1 or 2 to index POSITION_IDS; with nothing stored, 2 checks
        // the right-edge button. check runs before the listener is attached, so it writes nothing.
        rgPosition.check(POSITION_IDS[SettingsStore.getInstance(this).getInt("bar_position", 2)]);
        rgPosition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's index, e.g. the left button stores 1, and the bar is
                // refreshed after every change.
                for (int i = 0; i < POSITION_IDS.length; i++) {
                    if (POSITION_IDS[i] == checkedId) {
                        SettingsStore.getInstance(PosSizeSettingActivity.this).putInt("bar_position", i);
                    }
                }
                DeviceUtils.refreshNavBar(PosSizeSettingActivity.this);
            }
        });

        // Width and height default to 50 with a minimum of 10; the margin defaults to 5 with a
        // minimum of 0.
        setupSeekBar(R.id.pos_size_sb_width, R.id.pos_size_tv_width, "floatingview_width", 50, 10);
        setupSeekBar(R.id.pos_size_sb_height, R.id.pos_size_tv_height, "floatingview_height", 50, 10);
        setupSeekBar(R.id.pos_size_sb_margin, R.id.pos_size_tv_margin, "floatingview_margin", 5, 0);
    }

    /**
     * The bar shows value = progress + min; the value is stored as it moves and the service is
     * refreshed when the thumb is let go.
     */
    private void setupSeekBar(int seekBarId, int textId, final String key, int defValue, final int min) {
        final TextView tvValue = findViewById(textId);
        SeekBar seekBar = findViewById(seekBarId);
        int value = SettingsStore.getInstance(this).getInt(key, defValue);
        // The seek bar starts at 0, so the stored value is shifted down by min: a stored width of
        // 50 shows progress 40, and dragging to progress 0 stores 10.
        seekBar.setProgress(value - min);
        tvValue.setText(String.valueOf(value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvValue.setText(String.valueOf(progress + min));
                // Every step of a drag is saved at once; the bar is only refreshed in
                // onStopTrackingTouch.
                SettingsStore.getInstance(PosSizeSettingActivity.this).putInt(key, progress + min);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DeviceUtils.refreshNavBar(PosSizeSettingActivity.this);
            }
        });
    }
}
