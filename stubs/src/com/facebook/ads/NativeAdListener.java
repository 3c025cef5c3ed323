// Stand-in for the Facebook Audience Network SDK (not the real one): ads are not served here.
package com.facebook.ads;

/** Callbacks of a NativeAd. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
