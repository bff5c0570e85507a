package com.prirovio.common.globalsettings;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's settings, which come from a settings server that can't be had here: it
 * holds no settings.
 */
public class GlobalSdkParams {

    private static final GlobalSdkParams INSTANCE = new GlobalSdkParams();

    public static GlobalSdkParams getInstance() {
        return INSTANCE;
    }

    public JSONObject getSettings() {
        return null;
    }
}
