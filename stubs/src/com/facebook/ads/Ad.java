// Stand-in for the Facebook Audience Network SDK (not the real one): ads are not served here.
package com.facebook.ads;

/** An ad that can be loaded. */
public interface Ad {
    void loadAd();
}
