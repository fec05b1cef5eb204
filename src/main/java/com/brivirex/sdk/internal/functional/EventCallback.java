package com.brivirex.sdk.internal.functional;

/**
 * Handles the events of an event bus.
 */
public interface EventCallback<T> {
    void handle(T event);
}
