package com.brivirex.sdk.internal.portal;

/**
 * What a portal request is for.
 */
public enum PortalType {
    /** A flow in the portal; its dismissal finishes the flow. */
    FLOW,
    /** Nothing to show: the SDK activity closes. */
    DISMISS,
    /** The sign-up flow; its dismissal finishes the sign-up and then the flow. */
    SIGN_UP_FLOW,
    /** A reCAPTCHA challenge over the portal. */
    RE_CAPTCHA
}
