package com.brivirex.sdk.internal.portal;

/**
 * Handles the portal's events for the SDK activity.
 */
public class PortalEventHandler {
}
