// Stand-in for the Google Mobile Ads (AdMob) SDK (not the real one): ads are not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty: no ad is ever served. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No fill; the code sets no listener on banners, so there is no one to tell. */
    public void loadAd(AdRequest adRequest) {
    }
}
