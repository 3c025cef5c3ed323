package common.app.dialog;

import android.content.Context;

import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.R;

import app.adapters.ThemeColorAdapter;

/**
 * Grid of the popup background colours, the current one checked; a pick is told as its index in
 * CON_MyApplication.getColors().
 */
public class ColorPickerDialog extends PickerDialog {

    public ColorPickerDialog(Context context, int theme, int color) {
        super(context, theme, R.string.dialog_color_title, 4, new ThemeColorAdapter(context, R.layout.color_item_layout,
                ((CON_MyApplication) context.getApplicationContext()).getColors(), color));
    }
}
