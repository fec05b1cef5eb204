package com.brivirex.sdk.internal.portal;

import android.content.Intent;

/**
 * A portal to show, as the Intent that the portal fragments read.
 */
public class PortalRequest {
    public final Intent intent;

    public PortalRequest(Intent intent) {
        this.intent = intent;
    }
}
