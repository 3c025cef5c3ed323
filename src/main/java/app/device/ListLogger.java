/*
 * Writes a list's size at error level, then the id and label of each non-null item at debug level,
 * all under the tag "TEST".
 */
package app.device;

import android.util.Log;

import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

public class ListLogger {
    public static void logList(String message, ArrayList<ActionItem> list) {
        Log.e("TEST", message + " SIZE: " + list.size());
        for (ActionItem element : list) {
            if (element != null) {
                Log.d("TEST", "List: id = " + element.getId() + " " + element.getLabel());
            }
        }
    }
}
