package app.core.control;

import android.content.Intent;

import com.lornerex.activity.PhoneBoostActivity;
import com.lornerex.service.LorneRexService;

/**
 * The popup's boost: opens the phone-boost screen, marked as opened from the floating button.
 */
public class ActionDialog {
    private final LorneRexService service;

    public ActionDialog(LorneRexService service) {
        this.service = service;
    }

    public void show() {
        Intent boost = new Intent(service, PhoneBoostActivity.class);
        boost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boost.putExtra(LorneRexService.INTENT_FLOATING, true);
        service.startActivity(boost);
    }
}
