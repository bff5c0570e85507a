package com.prirovio.ttlicense2;

/**
 * Stand-in for the SDK's licence service, which can't be had here: it refuses every feature.
 */
public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** Answers 0 (not licensed) for any feature; only 1 would mean licensed. */
    public int checkFeatureAuth(String module, String feature) {
        return 0;
    }
}
