package com.brivirex.sdk.internal.result;

import com.brivirex.sdk.internal.optional.SdkOptional;

/**
 * What a portal is shown with: its configuration, source and request data.
 */
public class PortalContext {
    public final SdkOptional config;
    public final SdkOptional source;
    public final String request;

    public PortalContext(SdkOptional config, SdkOptional source, String request) {
        this.config = config;
        this.source = source;
        this.request = request;
    }
}
