package com.brivirex.sdk.internal.config;

import org.json.JSONObject;

/**
 * The portal's configuration: whether its pages may go back and be closed.
 */
public class PortalConfiguration {
    private final JSONObject json;

    public PortalConfiguration(JSONObject json) {
        this.json = json;
    }

    public boolean isBackAllowed() {
        return json.optBoolean("backAllowed", true);
    }

    public boolean isCloseAllowed() {
        return json.optBoolean("closeAllowed", true);
    }

    public JSONObject toJson() {
        return json;
    }
}
