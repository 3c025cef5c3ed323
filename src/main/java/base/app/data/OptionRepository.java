package base.app.data;

import android.content.Context;

import app.core.data.ActionTypes;
import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The actions a gesture of the floating icon can run, in the order GestureDialog lists them, built
 * on ActionTypes with the application context given to init.
 */
public class OptionRepository {
    private static final int[] OPTION_IDS = {1029, 1026, 1027, 1000, 1022, 1019, 1018, 1021, 1023, 1002, 1020, 1009,
            1028};

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static ArrayList<ActionItem> getOptions() {
        ArrayList<ActionItem> options = new ArrayList<ActionItem>();
        for (int id : OPTION_IDS) {
            options.add(ActionTypes.get(context, id));
        }
        return options;
    }

    public static HashMap<Integer, ActionItem> getOptionMap() {
        HashMap<Integer, ActionItem> optionMap = new HashMap<Integer, ActionItem>();
        for (ActionItem item : getOptions()) {
            optionMap.put(item.getId(), item);
        }
        return optionMap;
    }
}
