package com.brivirex.sdk.internal.bus;

import com.brivirex.sdk.internal.common.EventBus;

/**
 * The event bus as its view model sees it: the side that emits.
 */
public class MutableEventBus extends EventBus {
    public void emit(Object event) {
        deliver(event);
    }
}
