package com.brivirex.sdk.internal.debugger;

/**
 * What the debugger screen is told about the app's setup.
 */
public class DebuggerInfo {
    /** Whether the debugger deeplink resolves to an activity of this app. */
    public boolean resolvable;
}
