/*
 * Keeps a lazily built, synchronized lookup from action id to an ActionItem with its localized
 * label and themed icon. It also holds the default id layouts of the popup's pages and the ids
 * that act as on/off switches. get builds the lookup on first use from the caller's context.
 * reloadActions replaces the whole lookup and refreshes ADD_APP along with it. Each get returns a
 * new item whose value starts at 0.
 */
package app.core.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;

/**
 * The catalogue of floating-touch actions, by the ids the service's switches use. Labels follow
 * the resources' current language; reloadActions builds them again after a language change.
 */
public class ActionTypes {
    /**
     * No catalogue row has this id, so get returns null for it.
     */
    public static final int APP_SHORTCUT = 2000;
    /**
     * Matches the catalogue row 1013 that fills the favorites page's default slots.
     */
    public static final int ADD_APP_ID = 1013;

    /**
     * Each row is {id, string resource, drawable resource}, read by index in reloadActions. For a
     * duplicate id, SparseArray.put keeps only the later row.
     */
    private static final int[][] CATALOGUE = {
            {1000, R.string.action_lock_screen, R.drawable.ic_action_lock_screen},
            {1001, R.string.action_settings, R.drawable.ic_action_settings},
            {1002, R.string.action_boost, R.drawable.ic_action_boost},
            {1003, R.string.action_favorites, R.drawable.ic_action_favorites},
            {1004, R.string.action_wifi, R.drawable.ic_action_wifi},
            {1005, R.string.action_flashlight, R.drawable.ic_action_flashlight},
            {1006, R.string.action_close, R.drawable.ic_action_close},
            {1007, R.string.action_screen_lock, R.drawable.ic_action_lock_screen},
            {1008, R.string.action_bluetooth, R.drawable.ic_action_bluetooth},
            {1009, R.string.action_rotation, R.drawable.ic_action_rotation},
            {1010, R.string.action_camera, R.drawable.ic_action_camera},
            {1011, R.string.action_return, R.drawable.ic_action_return},
            {1012, R.string.action_mute, R.drawable.ic_action_mute},
            {1013, R.string.action_add_app, R.drawable.ic_action_add_app},
            {1014, R.string.action_return, R.drawable.ic_action_return},
            {1015, R.string.action_ring, R.drawable.ic_action_ring},
            {1016, R.string.action_vibrate, R.drawable.ic_action_vibrate},
            {1017, R.string.action_brightness, R.drawable.ic_action_brightness},
            {1018, R.string.action_notifications, R.drawable.ic_action_notifications},
            {1019, R.string.action_recents, R.drawable.ic_action_recents},
            {1020, R.string.action_all_apps, R.drawable.ic_action_all_apps},
            {1021, R.string.action_screenshot, R.drawable.ic_action_screenshot},
            {1022, R.string.action_back, R.drawable.ic_action_back},
            {1023, R.string.action_power_dialog, R.drawable.ic_action_power},
            {1024, R.string.action_sound, R.drawable.ic_action_sound},
            {1025, R.string.action_power_menu, R.drawable.ic_action_power},
            {1026, R.string.action_open_menu, R.drawable.ic_action_open_menu},
            {1027, R.string.action_hide_icon, R.drawable.ic_action_hide_icon},
            {1028, R.string.action_take_photo, R.drawable.ic_action_camera},
            {1029, R.string.action_none, R.drawable.ic_action_close},
    };

    /** Default pages of the popup: the main page, the setting page and the favorites page. */
    public static final int[] DEFAULT_MAIN = {1018, 1001, 1003, 1000, 1002, 1022, 1017, 1024, 1019, 1023, 1010, 1021};
    /**
     * Nine ids, one per cell of a 3x3 page; seven are in TOGGLES, while 1011 and 1020 are not.
     */
    public static final int[] DEFAULT_SETTING = {1004, 1008, 1005, 1009, 1011, 1012, 1015, 1016, 1020};
    /**
     * Eight add-app slots around 1014 at index 4, the centre of the 3x3 grid.
     */
    public static final int[] DEFAULT_FAVOR = {1013, 1013, 1013, 1013, 1014, 1013, 1013, 1013, 1013};

    /** Actions whose value is an on/off state of the device (1 on, 0 off). */
    private static final int[] TOGGLES = {1004, 1005, 1008, 1009, 1012, 1015, 1016};

    /**
     * Linear scan over the seven toggle ids; for example, 1009 gives true and 1010 gives false.
     */
    public static boolean isToggle(int id) {
        for (int toggle : TOGGLES) {
            if (toggle == id) {
                return true;
            }
        }
        return false;
    }

    /** The favorites page's empty slot, which opens the app picker. */
    public static ActionItem ADD_APP;

    /**
     * Null until the first reloadActions, then replaced as a whole on each reload.
     */
    private static SparseArray<ActionItem> actions;

    public static synchronized void reloadActions(Context context, Resources resources) {
        // Filled in a local array and assigned at the end, so an exception while loading a
        // resource leaves the previous lookup in place.
        SparseArray<ActionItem> loaded = new SparseArray<>();
        for (int[] entry : CATALOGUE) {
            loaded.put(entry[0], new ActionItem(entry[0], resources.getString(entry[1]),
                    resources.getDrawable(entry[2], context.getTheme()), 0, null));
        }
        actions = loaded;
        // ADD_APP is the lookup's own instance, unlike the copies get hands out.
        ADD_APP = loaded.get(ADD_APP_ID);
    }

    /** A fresh item for the id, so lists never share state; null for an unknown id. */
    public static synchronized ActionItem get(Context context, int id) {
        // Lazy first load with the caller's resources; a later language change needs an explicit
        // reloadActions.
        if (actions == null) {
            reloadActions(context, context.getResources());
        }
        ActionItem item = actions.get(id);
        // The copy shares the label and drawable but resets value to 0. Example: get(ctx, 1005)
        // yields a flashlight item with value 0, which ActionAdapter dims until its value becomes
        // 1.
        return item == null ? null : new ActionItem(id, item.getLabel(), item.getIcon(), 0, null);
    }
}
