package com.brivirex.sdk.internal.common;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivirex.sdk.internal.eventbus.EventSubscriber;

/**
 * Registers the subscriber on create and removes it on destroy; pause and resume only toggle its
 * active flag.
 */
class ViewModelEventBus$1 implements LifecycleObserver {
    public final EventBus owner;
    public final EventSubscriber subscriber;

    public ViewModelEventBus$1(EventBus eventBus, EventSubscriber subscriber) {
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
        // Pausing does not unsubscribe, so the subscriber stays in the owner's set.
        this.subscriber.active = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Queued events are drained in queue order on the resuming thread.
        this.subscriber.active = true;
        // Deliver the events that were queued while paused.
        while (!this.subscriber.pendingEvents.isEmpty()) {
            Object event = this.subscriber.pendingEvents.poll();
            this.subscriber.handler.handle(event);
        }
    }
}
