package com.brivirex.sdk.internal.common;

import androidx.lifecycle.Lifecycle;

import com.brivirex.sdk.internal.eventbus.EventSubscriber;
import com.brivirex.sdk.internal.functional.EventCallback;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Events of a view model for its screen. A subscriber gets them while its lifecycle is resumed,
 * and those that came while it was paused when it resumes. Events emitted before anyone observed
 * go to the first observer.
 */
public class EventBus {
    final Set<EventSubscriber> subscribers = new CopyOnWriteArraySet<>();
    private final Queue<Object> unobserved = new ConcurrentLinkedQueue<>();

    public <T> void observe(Lifecycle lifecycle, EventCallback<T> callback) {
        EventSubscriber subscriber = new EventSubscriber(callback);
        while (!unobserved.isEmpty()) {
            subscriber.pendingEvents.add(unobserved.poll());
        }
        lifecycle.addObserver(new ViewModelEventBus$1(this, subscriber));
    }

    @SuppressWarnings("unchecked")
    protected void deliver(Object event) {
        if (subscribers.isEmpty()) {
            unobserved.add(event);
            return;
        }
        for (EventSubscriber subscriber : subscribers) {
            if (subscriber.active) {
                subscriber.handler.handle(event);
            } else {
                subscriber.pendingEvents.add(event);
            }
        }
    }
}
