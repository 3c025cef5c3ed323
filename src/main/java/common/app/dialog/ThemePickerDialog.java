package common.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.OnItemSelectedListener;

import app.adapters.ThemeIconAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the floating icon's themes; a pick is told as the theme's index.
 */
public class ThemePickerDialog extends Dialog {
    private static final Integer[] THEMES = {R.drawable.theme_blue, R.drawable.theme_green, R.drawable.theme_red,
            R.drawable.theme_black};
    private OnItemSelectedListener listener;

    public ThemePickerDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_layout);
        ((TextView) findViewById(R.id.dialog_picker_title)).setText(R.string.dialog_theme_title);
        GridView gridView = (GridView) findViewById(R.id.dialog_picker_grid);
        gridView.setNumColumns(4);
        gridView.setAdapter(new ThemeIconAdapter(context, R.layout.theme_item_layout,
                new ArrayList<Integer>(Arrays.asList(THEMES))));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        show();
    }

    public void setOnSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
