/*
 * Shows one image for each entry in a list of drawable resource ids, reusing rows through a holder
 * kept in the view's tag. An id that cannot be found falls back to a fixed drawable instead of
 * failing.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabenia.customnavbar.R;

import java.util.ArrayList;

public class ThemeIconAdapter extends ArrayAdapter<Integer> {

    Context context;
    /**
     * Holds drawable resource ids, which getView reads by position.
     */
    ArrayList<Integer> themeList;
    Integer[] data;

    public ThemeIconAdapter(Context context, int viewResourceId, ArrayList<Integer> objects) {
        super(context, viewResourceId, objects);
        this.themeList = objects;
        this.context = context;
    }

    private static class ThemeViewHolder {

        ImageView ivIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder viewHolder = null;
        // Inflate and look up the image only for new rows; recycled rows reuse the cached holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.theme_item_layout, null);
            viewHolder = new ThemeViewHolder();
            viewHolder.ivIcon = convertView.findViewById(R.id.theme_item_layout_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ThemeViewHolder) convertView.getTag();
        }
        // A missing resource id throws NotFoundException; catching it shows the fallback drawable,
        // so one bad entry does not break the whole list.
        try {
            viewHolder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(themeList.get(position)));
        } catch (Resources.NotFoundException e) {
            viewHolder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.theme_blue));
        }
        return convertView;
    }
}
