package common.app.dialog;

import android.content.Context;

import com.drabenia.customnavbar.R;

import app.adapters.ThemeIconAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the floating icon's themes; a pick is told as the theme's index.
 */
public class ThemePickerDialog extends PickerDialog {
    public static final Integer[] THEMES = {R.drawable.theme_blue, R.drawable.theme_green, R.drawable.theme_red,
            R.drawable.theme_black};

    public ThemePickerDialog(Context context, int theme) {
        super(context, theme, R.string.dialog_theme_title, 4, new ThemeIconAdapter(context, R.layout.theme_item_layout,
                new ArrayList<Integer>(Arrays.asList(THEMES))));
    }
}
