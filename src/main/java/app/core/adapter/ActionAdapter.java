/*
 * Binds each ActionItem of the popup's list to a grid cell built from popup_action_item, setting
 * its icon and label. Cells whose id ActionTypes.isToggle names and whose value is 0 are drawn at
 * reduced alpha.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;

import java.util.List;

import app.core.data.ActionTypes;

/**
 * One popup grid cell per ActionItem: its icon and label; a switch that is off is dimmed. An empty
 * (null) slot shows nothing.
 */
public class ActionAdapter extends ArrayAdapter<ActionItem> {
    /**
     * Created once from the constructor's context and reused for every cell the adapter inflates.
     */
    private final LayoutInflater inflater;

    public ActionAdapter(Context context, int resource, List<ActionItem> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated; a recycled one is refilled. Passing false for attachToRoot
        // lets the grid add the view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_action_item, parent, false);
        }
        ImageView ivIcon = convertView.findViewById(R.id.popup_action_item_icon);
        TextView tvLabel = convertView.findViewById(R.id.popup_action_item_label);
        ActionItem item = getItem(position);
        // A recycled cell may still show an earlier item, so both icon and label are cleared for
        // an empty slot.
        if (item == null) {
            ivIcon.setImageDrawable(null);
            tvLabel.setText("");
            return convertView;
        }
        ivIcon.setImageDrawable(item.getIcon());
        tvLabel.setText(item.getLabel());
        // Example: Wi-Fi (1004, a toggle) with value 0 gets 0.35. With value 1, or for a
        // non-toggle such as 1001, it gets 1.0. Both views are set every time because a recycled
        // cell keeps its old alpha.
        float alpha = (ActionTypes.isToggle(item.getId()) && item.getValue() == 0) ? 0.35f : 1.0f;
        ivIcon.setAlpha(alpha);
        tvLabel.setAlpha(alpha);
        return convertView;
    }
}
