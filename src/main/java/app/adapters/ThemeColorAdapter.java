/*
 * Shows one color swatch for each Integer color and marks the swatch whose color matches the
 * current background color. Rows reuse a holder kept in the view's tag, and each swatch's
 * background drawable is mutated before it is recolored.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabenia.customnavbar.R;

public class ThemeColorAdapter extends ArrayAdapter<Integer> {

    private Context context;
    private int backgroundColor;
    private Integer[] themeList;

    public ThemeColorAdapter(Context context, int viewResourceId, Integer[] objects, int backgroundColor) {
        super(context, viewResourceId, objects);
        this.themeList = objects;
        this.context = context;
        this.backgroundColor = backgroundColor;
    }

    private static class ColorViewHolder {

        ImageView ivIcon;
        FrameLayout ivChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.color_item_layout, null);
            viewHolder = new ColorViewHolder();
            viewHolder.ivIcon = convertView.findViewById(R.id.color_item_layout_img);
            viewHolder.ivChecked = convertView.findViewById(R.id.color_item_layout_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ColorViewHolder) convertView.getTag();
        }
        Log.d("TEST", "Color " + position + " = " + (themeList[position] & 0xFFFFFF) + " " + (backgroundColor & 0xFFFFFF));
        // Only the low 24 bits (RGB) are compared, so alpha is ignored: 0x80FF0000 and 0xFFFF0000
        // both match a red background.
        if ((themeList[position] & 0xFFFFFF) == (backgroundColor & 0xFFFFFF)) {
            viewHolder.ivChecked.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than left as is, because a recycled row may still show the mark from the
            // position it held before.
            viewHolder.ivChecked.setVisibility(View.GONE);
        }
        // mutate gives this view its own drawable state, so setting the color does not also
        // recolor other swatches that share the same background drawable.
        GradientDrawable shape = (GradientDrawable)viewHolder.ivIcon.getBackground().mutate();
        shape.setColor(themeList[position]-234881024);
        return convertView;
    }
}
