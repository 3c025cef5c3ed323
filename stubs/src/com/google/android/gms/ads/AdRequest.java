// Stand-in for the Google Mobile Ads (AdMob) SDK (not the real one): ads are not served here.
package com.google.android.gms.ads;

/** An ad request, and the error codes a load reports. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
