/*
 * Holds a view model's events for screen subscribers and hands them out as each subscriber's
 * lifecycle allows. Events delivered while the subscriber set is empty wait in the unobserved
 * queue, and observe moves them into the new subscriber's pending queue. A lifecycle observer adds
 * the subscriber to the set on create and removes it on destroy. It marks the subscriber inactive
 * on pause and active on resume, replaying that subscriber's pending events on resume.
 */
package com.brivirex.sdk.internal.common;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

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
        // The whole backlog goes to whichever subscriber observes first; later observers get none
        // of it.
        while (!unobserved.isEmpty()) {
            subscriber.pendingEvents.add(unobserved.poll());
        }
        lifecycle.addObserver(new SubscriberLifecycleObserver(this, subscriber));
    }

    @SuppressWarnings("unchecked")
    protected void deliver(Object event) {
        // The set fills only at ON_CREATE, so events that come between observe and creation also
        // land in the unobserved queue.
        if (subscribers.isEmpty()) {
            unobserved.add(event);
            return;
        }
        // The copy-on-write set iterates a snapshot, so subscribers added or removed during
        // delivery do not disturb this loop.
        for (EventSubscriber subscriber : subscribers) {
            if (subscriber.active) {
                subscriber.handler.handle(event);
            } else {
                // A new subscriber starts inactive, so it queues events until its first ON_RESUME.
                subscriber.pendingEvents.add(event);
            }
        }
    }

    static class SubscriberLifecycleObserver implements LifecycleObserver {
        public final EventBus owner;
        public final EventSubscriber subscriber;

        public SubscriberLifecycleObserver(EventBus eventBus, EventSubscriber subscriber) {
            this.owner = eventBus;
            this.subscriber = subscriber;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            this.owner.subscribers.add(this.subscriber);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            this.owner.subscribers.remove(this.subscriber);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            this.subscriber.active = false;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            this.subscriber.active = true;
            // Deliver the events that were queued while paused.
            while (!this.subscriber.pendingEvents.isEmpty()) {
                Object event = this.subscriber.pendingEvents.poll();
                this.subscriber.handler.handle(event);
            }
        }
    }
}
