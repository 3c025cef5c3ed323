// Stand-in for the Google Mobile Ads (AdMob) SDK (not the real one): ads are not served here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads native ads; none is ever served, so the loaded-ad listener is never called. */
public class AdLoader {

    /** No fill; the code sets no AdListener on the loader, so there is no one to tell. */
    public void loadAd(AdRequest adRequest) {
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
