// Stand-in for the Google Mobile Ads (AdMob) SDK (not the real one): ads are not served here.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK start-up; nothing to start here. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
