/*
 * Fills a picker with the titles from OptionRepository.getOptions(), in that list's order, and
 * reports a tap as the row's position together with the container id given at construction. The
 * titles are read while the constructor runs, using the context OptionRepository.init stored, so
 * init belongs before the dialog is built. A position indexes the same list getOptions returns, so
 * callers can map it back to an ActionItem.
 */
package base.app.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.OnItemSelectedListener;

import java.util.ArrayList;

import base.app.data.OptionRepository;
import common.app.dialog.PickerDialog;

/**
 * Lists OptionRepository's gesture actions; a pick is told with the id of the row that opened it.
 */
public class GestureDialog extends PickerDialog {
    private final int containerId;

    public interface OptionSelectListener {
        void onOptionSelected(int containerId, int position);
    }

    public GestureDialog(Context context, int containerId) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, R.string.dialog_gesture_title, 1,
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles()));
        this.containerId = containerId;
    }

    private static ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (ActionItem option : OptionRepository.getOptions()) {
            titles.add(option.getTitle());
        }
        return titles;
    }

    public void setOptionSelectListener(final OptionSelectListener listener) {
        setOnSelectListener(new OnItemSelectedListener() {
            @Override
            public void onSelect(int position) {
                // containerId is fixed at construction, so every pick from one dialog reports the
                // same id.
                listener.onOptionSelected(containerId, position);
            }
        });
    }
}
