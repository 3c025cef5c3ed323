// Stand-in for the Facebook Audience Network SDK (not the real one): ads are not served here.
package com.facebook.ads;

/** Why an ad did not load; the stand-in only ever reports no fill. */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
