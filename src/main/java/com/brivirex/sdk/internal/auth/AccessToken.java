package com.brivirex.sdk.internal.auth;

/**
 * A JWT that the SDK's calls and the portal present, and when it expires.
 */
public final class AccessToken {
    public final String jwt;
    public final long expiresAtMillis;

    public AccessToken(String jwt, long expiresAtMillis) {
        this.jwt = jwt;
        this.expiresAtMillis = expiresAtMillis;
    }

    public boolean isValidAt(long timeMillis) {
        return timeMillis < expiresAtMillis;
    }
}
