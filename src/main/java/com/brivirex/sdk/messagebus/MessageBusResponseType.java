/*
 * Tells which field of a MessageBusResponse is set: RESULT for the result map, ERROR for the error
 * description.
 */
package com.brivirex.sdk.messagebus;

public enum MessageBusResponseType {
    RESULT,
    ERROR
}
