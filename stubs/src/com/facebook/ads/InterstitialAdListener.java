// Stand-in for the Facebook Audience Network SDK (not the real one): ads are not served here.
package com.facebook.ads;

/** Callbacks of an InterstitialAd. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
