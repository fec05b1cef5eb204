/*
 * Receives the MessageBusResponse for a message that was sent with a callback.
 */
package com.brivirex.sdk.messagebus;

public interface MessageBusResponseHandler {
    void onResponse(MessageBusResponse response);
}
