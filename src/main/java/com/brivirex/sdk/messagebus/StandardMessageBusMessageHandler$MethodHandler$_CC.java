package com.brivirex.sdk.messagebus;

/**
 * Has no members, and nothing here creates or uses it.
 */
public final class StandardMessageBusMessageHandler$MethodHandler$_CC {
}
