package com.brivirex.sdk.internal.portal;

/**
 * The type of the portal that a fragment shows.
 */
public class PortalTypeHolder {
    public final PortalType portalType;

    public PortalTypeHolder(PortalType portalType) {
        this.portalType = portalType;
    }
}
