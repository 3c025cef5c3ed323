package com.drabenia.customnavbar;

/**
 * Values shared from entry 0 of the ad config, and the servers' addresses.
 */
public class AdConfig {
    public static String MOREAPPS = "";
    public static String PRIVACY_POLICY = "";
    /** Set once a config record has been read. */
    public static boolean ADMOB_FETCH_IDS = false;
    /** Whether AdMob interstitials are created at all. */
    public static boolean isActive_adMob = true;

    /**
     * The address to call: url itself, or url on the origin that the system property names
     * (adconfig.server for the config server, moreapps.server for the more-apps file), e.g.
     * -Dadconfig.server=http://127.0.0.1:8089 for the replacement in stubs/server.
     */
    public static String serverUrl(String url, String property) {
        String origin = System.getProperty(property);
        return origin == null || origin.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", origin);
    }
}
