package core.base.resources;

import android.content.Context;
import android.content.res.Resources;

import com.drabenia.customnavbar.R;

/**
 * Checks at start-up that the app's own resources are present.
 */
public class ResourceLoader {
    /** Throws Resources.NotFoundException when the app's resources cannot be found. */
    public static void load(Context context, Resources resources) {
        resources.getString(R.string.app_name);
        resources.getLayout(R.layout.con_activity_splash);
    }
}
