package base.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

import base.app.data.OptionRepository;

/**
 * Lists OptionRepository's gesture actions; a pick is told with the id of the row that opened it.
 */
public class GestureDialog extends Dialog {
    private final int containerId;
    private OptionSelectListener listener;

    public interface OptionSelectListener {
        void onOptionSelected(int containerId, int position);
    }

    public GestureDialog(Context context, int containerId) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        this.containerId = containerId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_layout);
        ((TextView) findViewById(R.id.dialog_picker_title)).setText(R.string.dialog_gesture_title);
        ArrayList<String> titles = new ArrayList<String>();
        for (ActionItem option : OptionRepository.getOptions()) {
            titles.add(option.getTitle());
        }
        GridView gridView = (GridView) findViewById(R.id.dialog_picker_grid);
        gridView.setNumColumns(1);
        gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onOptionSelected(GestureDialog.this.containerId, position);
                }
            }
        });
        show();
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }
}
