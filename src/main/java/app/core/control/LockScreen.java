/*
 * Locks the device with DevicePolicyManager.lockNow when the app's device-admin receiver is
 * active, either at once or after a delay posted on the main looper. Otherwise it opens the system
 * screen that asks the user to activate that admin. Controller.setLockScreen dismisses the popup
 * before it calls lock.
 */
package app.core.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.drabenia.customnavbar.R;
import com.lornerex.service.LorneRexDeviceAdminReceiver;

import common.app.prefs.LockDelayPrefs;

/**
 * Locks the screen through the app's device admin, after LOCK_DELAY_MS while the main screen's
 * lock-delay switch is on; while that admin is not active, asks for it.
 */
public class LockScreen {
    /**
     * Three seconds.
     */
    public static final long LOCK_DELAY_MS = 3000;
    private final Context context;

    LockScreen(Context context) {
        this.context = context;
    }

    public void lock() {
        // Final so the delayed Runnable can capture it.
        final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, LorneRexDeviceAdminReceiver.class);
        // lockNow requires an active admin, so the state is checked before any lock attempt.
        if (policyManager.isAdminActive(admin)) {
            // The preference is read on each call, so a change of the switch applies to the next
            // lock.
            if (LockDelayPrefs.getInstance(context).isEnabled()) {
                // The delayed lock runs on the main thread whatever thread calls lock; the posted
                // Runnable is kept by no field.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        policyManager.lockNow();
                    }
                }, LOCK_DELAY_MS);
            } else {
                policyManager.lockNow();
            }
        } else {
            // This branch only requests the admin; it does not lock, so the user must ask again
            // after granting it.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.touchsvc_device_admin_explanation));
            // NEW_TASK is needed because the context may be a service, as it is when Controller
            // passes LorneRexService.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
