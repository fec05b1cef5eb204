package com.brivirex.sdk;

/** The state of the app's connection to the user's account. */
public enum AppConnectStatus {
    /** The SDK has not been initialized yet. */
    NOT_INITIALIZED,
    /** No account is connected. */
    DISCONNECTED,
    /** An account is connected. */
    CONNECTED,
    /** The state could not be determined. */
    ERROR
}
