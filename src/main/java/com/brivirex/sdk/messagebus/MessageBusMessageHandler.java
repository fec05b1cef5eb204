/*
 * Answers one bus message with a SingleSource built from the bus and the input map.
 */
package com.brivirex.sdk.messagebus;

import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.Map;

public interface MessageBusMessageHandler {
    SingleSource onMessage(MessageBus messageBus, Map<String, ?> inputData);
}
