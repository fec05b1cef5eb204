package com.brivirex.sdk.internal.eventbus;

import com.brivirex.sdk.internal.functional.EventCallback;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A subscriber of an event bus: events that arrive while it is not active wait in pendingEvents.
 */
public class EventSubscriber {
    public volatile boolean active;
    public final Queue<Object> pendingEvents = new ConcurrentLinkedQueue<>();
    @SuppressWarnings("rawtypes")
    public final EventCallback handler;

    @SuppressWarnings("rawtypes")
    public EventSubscriber(EventCallback handler) {
        this.handler = handler;
    }
}
