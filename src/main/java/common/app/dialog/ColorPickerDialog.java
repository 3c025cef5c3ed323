package common.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.OnItemSelectedListener;

import app.adapters.ThemeColorAdapter;

/**
 * Grid of the popup background colours, the current one checked; a pick is told as its index in
 * CON_MyApplication.getColors().
 */
public class ColorPickerDialog extends Dialog {
    private OnItemSelectedListener listener;

    public ColorPickerDialog(Context context, int theme, int color) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_layout);
        ((TextView) findViewById(R.id.dialog_picker_title)).setText(R.string.dialog_color_title);
        GridView gridView = (GridView) findViewById(R.id.dialog_picker_grid);
        gridView.setNumColumns(4);
        Integer[] colors = ((CON_MyApplication) context.getApplicationContext()).getColors();
        gridView.setAdapter(new ThemeColorAdapter(context, R.layout.color_item_layout, colors, color));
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
