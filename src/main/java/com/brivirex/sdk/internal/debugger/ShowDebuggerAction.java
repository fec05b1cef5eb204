package com.brivirex.sdk.internal.debugger;

/**
 * Asks for the debugger screen to be shown with this information.
 */
public class ShowDebuggerAction {
    public final DebuggerInfo info;

    public ShowDebuggerAction(DebuggerInfo info) {
        this.info = info;
    }
}
