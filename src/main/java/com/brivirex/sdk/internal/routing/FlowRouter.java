package com.brivirex.sdk.internal.routing;

import com.brivirex.sdk.messagebus.MessageBus;

/**
 * Tells the SDK's message bus where a flow went.
 */
public class FlowRouter {
    public final MessageBus eventDispatcher;

    public FlowRouter(MessageBus eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
}
