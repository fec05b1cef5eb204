package com.brivirex.sdk.internal.portal;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners of the SDK activities that are open.
 */
public class ListenerRegistry {
    public final Set<RecaptchaListener> callbacks = new CopyOnWriteArraySet<>();
    public final Set<CustomTabsListener> customTabs = new CopyOnWriteArraySet<>();
}
