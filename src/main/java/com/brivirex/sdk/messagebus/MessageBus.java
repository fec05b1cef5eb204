/*
 * Declares the dispatch API of a message bus. It covers adding and removing event handlers and
 * firing events with no data, a JSON string or a map. It also covers sending messages to named
 * functions, either returning a String directly or delivering the answer to a
 * MessageBusResponseHandler. The dispatchStandardMessage overloads address a method on a named
 * channel, with or without an argument map.
 */
package com.brivirex.sdk.messagebus;

import java.util.Map;

public interface MessageBus {
    void addEventHandler(MessageBusEventHandler eventHandler);

    void removeEventHandler(MessageBusEventHandler eventHandler);

    boolean dispatchMessage(String functionName, String inputDataJson, MessageBusResponseHandler responseHandler);

    void dispatchEvent(String eventName);

    boolean dispatchEvent(String eventName, String eventDataJson);

    void dispatchEvent(String eventName, Map<String, ?> eventData);

    String dispatchMessage(String functionName, String inputDataJson);

    String dispatchMessage(String functionName, Map<String, ?> inputData);



    void  dispatchMessage(String functionName, Map<String, ?> inputData, MessageBusResponseHandler responseHandler);



    String dispatchStandardMessage(String channelName, String methodName);

    String dispatchStandardMessage(String channelName, String methodName, Map<String, ?> methodArgs);

    void dispatchStandardMessage(String channelName, String methodName, MessageBusResponseHandler responseHandler);

    void dispatchStandardMessage(String channelName, String methodName, Map<String, ?> methodArgs, MessageBusResponseHandler responseHandler);
}
