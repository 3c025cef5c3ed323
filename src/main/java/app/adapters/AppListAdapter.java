/*
 * Binds a list of AddAppData entries to rows that show each app's name and icon, reusing recycled
 * rows through a holder stored in the view's tag. The adapter reads from the same list it was
 * given, so changes to that list appear on the next redraw.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.AddAppData;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AddAppData> {

    Context context;
    /**
     * Same list handed to the superclass; getView reads each row's data from it by position.
     */
    ArrayList<AddAppData> appList;
    Integer[] data;

    public AppListAdapter(Context context, int viewResourceId, ArrayList<AddAppData> objects) {
        super(context, viewResourceId, objects);
        this.appList = objects;
        this.context = context;
    }

    private static class AppViewHolder {

        TextView tvName;
        ImageView ivIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder = null;
        // A row is inflated only when there is none to recycle; its two child views are looked up
        // once and cached in the tag, so later reuse skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_app_layout, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.custom_button_layout_text);
            viewHolder.ivIcon = convertView.findViewById(R.id.custom_button_layout_img);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder that was set when it was first inflated.
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        AddAppData appData = appList.get(position);
        viewHolder.tvName.setText(appData.getName());
        viewHolder.ivIcon.setImageDrawable(appData.getIcon());
        return convertView;
    }
}
