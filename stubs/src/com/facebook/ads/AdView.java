// Stand-in for the Facebook Audience Network SDK (not the real one): ads are not served here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty: no ad is ever served. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** No fill; the code sets no listener on banners, so there is no one to tell. */
    @Override
    public void loadAd() {
    }
}
