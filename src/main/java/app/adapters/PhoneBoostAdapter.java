/*
 * Shows a list of AppMemoryItem entries, each row with a name, a formatted size, an icon and a
 * checkbox, and keeps the hosting PhoneBoostActivity's running total of selected size in step with
 * the checkboxes. Ticking a row adds its size to that total and unticking subtracts it. The item's
 * own checked flag records the choice, so recycled rows redraw with the right state. Tapping
 * anywhere on the row toggles the checkbox and so goes through the same listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.customnavbar.R;
import com.lornerex.activity.PhoneBoostActivity;
import com.lornerex.datamodel.AppMemoryItem;

import app.device.AppUtils;

import java.util.ArrayList;

public class PhoneBoostAdapter extends BaseAdapter {

    ArrayList<AppMemoryItem> dataPhoneBoost;
    Context ctx;
    LayoutInflater lInflater;

    public PhoneBoostAdapter(Context context, ArrayList<AppMemoryItem> appItems) {
        ctx = context;
        dataPhoneBoost = appItems;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return dataPhoneBoost.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return dataPhoneBoost.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to a different item once the list
        // changes.
        return position;
    }
    public AppMemoryItem getAppItem(int position) {
        return ((AppMemoryItem) getItem(position));
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.phone_boost_child_item, parent, false);
        }

        // Final so the listeners below can capture it; each bind attaches fresh listeners bound to
        // this row's item.
        final AppMemoryItem p = getAppItem(position);

        // заполняем View в пункте списка данными приложения: название, размер
        // и иконка
        TextView name = view.findViewById(R.id.item_phone_booost_name_app);
        TextView size = view.findViewById(R.id.item_phone_booost_size_app);


        name.setText(p.getName());
        size.setText(AppUtils.formatSize(p.getSize()));

        name.setTypeface(PhoneBoostActivity.type_Roboto_Regular);
        size.setTypeface(PhoneBoostActivity.type_Roboto_Regular);

        ImageView icon = view.findViewById(R.id.item_phone_booost_icon_app);
        icon.setImageDrawable(p.getIcon());

        final CheckBox checkBox = view.findViewById(R.id.item_phone_booost_checkbox);
        // The old listener is removed before setChecked, otherwise restoring the state of a
        // recycled row would fire the previous item's listener and change the activity total.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(p.isChecked());

        RelativeLayout container = view.findViewById(R.id.item_phone_booost_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here fires the checkbox listener, so a row tap updates the item and the
                // total the same way a direct tick does.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The context must be the PhoneBoostActivity itself; any other context makes this
                // cast throw. Example: a total of 10 MB with a 3 MB item ticked becomes 13 MB, and
                // unticking it brings the total back to 10 MB.
                PhoneBoostActivity pBoostActivity = (PhoneBoostActivity) ctx;
                long temSize;
                if (b) {
                    p.setChecked(checkBox.isChecked());
                    temSize = pBoostActivity.getSizePhoneBoost();
                    temSize = temSize + p.getSize();
                } else {
                    p.setChecked(checkBox.isChecked());
                    temSize = pBoostActivity.getSizePhoneBoost();
                    temSize = temSize - p.getSize();
                }
                pBoostActivity.setSizePhoneBoost(temSize);
            }
        });

        return view;
    }
}
