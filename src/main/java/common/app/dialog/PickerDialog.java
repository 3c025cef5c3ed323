/*
 * Inflates dialog_picker_layout, fills its grid with the given adapter and column count, and shows
 * itself from the constructor. Callers attach the listener afterwards, which still works because
 * picks arrive only from later clicks.
 */
package common.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.OnItemSelectedListener;

/**
 * A titled grid that shows at once; a pick closes it and is told as the item's index.
 */
public class PickerDialog extends Dialog {
    /**
     * Stays null until setOnSelectListener is called; a pick made before then just closes the
     * dialog.
     */
    private OnItemSelectedListener listener;

    public PickerDialog(Context context, int theme, int title, int columns, ListAdapter adapter) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_layout);
        // Set after setContentView, so the window spans the screen width and fits the grid's
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.dialog_picker_title)).setText(title);
        GridView gridView = findViewById(R.id.dialog_picker_grid);
        gridView.setNumColumns(columns);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The adapter position is passed through unchanged, for example 3 for the
                    // fourth cell.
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
