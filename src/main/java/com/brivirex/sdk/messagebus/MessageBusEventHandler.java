/*
 * Callback for bus events that receives the bus, the event name and the event data as a map.
 */
package com.brivirex.sdk.messagebus;

import java.util.Map;

public interface MessageBusEventHandler {
    void onEvent(MessageBus messageBus, String eventName, Map<String, ?> eventData);
}
