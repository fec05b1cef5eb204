/*
 * Adapts the wrapped SDK's message bus to the public message bus interface. Each dispatch method
 * logs its arguments and forwards them unchanged to sdkMessageBus, then hands back whatever the
 * bus returns. The callback variants wrap each MessageBusResponse in a ResponseImpl before passing
 * it to the caller's ResponseHandler. Events travel the other way: the constructor registers this
 * object as the bus's own event handler, and onEvent passes each incoming event to the handlers in
 * the shared handlers set. addEventHandler and removeEventHandler edit that set from any thread.
 */
package com.applovin.impl.candlestick;

import com.applovin.impl.sdk.k;
import com.applovin.impl.sdk.t;
import com.applovin.sdk.AppLovinCandlestickMessageBus;
import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.messagebus.MessageBusEventHandler;
import com.brivirex.sdk.messagebus.MessageBusResponse;
import com.brivirex.sdk.messagebus.MessageBusResponseType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppLovinCandlestickMessageBusImpl
        implements AppLovinCandlestickMessageBus, MessageBusEventHandler {

    /**
     * Obtained once in the constructor, never reassigned, and used by every dispatch method.
     */
    private final MessageBus sdkMessageBus;

    /**
     * Synchronized so that add, remove and the copy in onEvent can run on different threads.
     * Because it is a HashSet, a second add of an equal handler has no effect, so that handler is
     * still notified once per event, and a single remove drops it.
     */
    private final Set<EventHandler> handlers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Snapshot of a MessageBusResponse that reads its four values once, at construction, so
     * callers only ever see the public Response and ResponseType types.
     */
    private static class ResponseImpl implements Response {

        private final ResponseType type;
        private final String origin;
        private final Map<String, ?> result;
        private final String errorDescription;

        /**
         * Maps RESULT to RESULT and every other bus type to ERROR, so callers only ever see those
         * two values; a null type throws NullPointerException from the switch.
         */
        private static ResponseType toResponseType(MessageBusResponseType type) {
            switch (type) {
                case RESULT:
                    return ResponseType.RESULT;
                default:
                    return ResponseType.ERROR;
            }
        }

        @Override
        public String getErrorDescription() {
            return errorDescription;
        }

        @Override
        public String getOrigin() {
            return origin;
        }

        @Override
        public Map<String, ?> getResult() {
            return result;
        }

        @Override
        public ResponseType getType() {
            return type;
        }

        /**
         * Private, because instances are created only inside the response lambdas of the callback
         * dispatch methods.
         */
        private ResponseImpl(MessageBusResponse response) {
            this.type = toResponseType(response.getType());
            this.origin = response.getOrigin();
            this.result = response.getResult();
            this.errorDescription = response.getErrorDescription();
        }
    }

    /**
     * Registers this object on the bus during construction, so events reach onEvent straight away;
     * until addEventHandler is called they are logged and reach no handler.
     */
    public AppLovinCandlestickMessageBusImpl(CandlestickSdk sdk) {
        this.sdkMessageBus = sdk.getMessageBus();
        this.sdkMessageBus.addEventHandler(this);
    }

    @Override
    public void dispatchMessage(
            String receiverId,
            Map<String, ?> message,
            ResponseHandler responseHandler
    ) {
        this.log(
                "dispatchMessage(" + "receiverId=" + receiverId + ", " +
                        "message=" + message + ", " + "responseHandler=" + responseHandler + ")"
        );
        // The lambda captures responseHandler and dereferences it only when a response arrives, so
        // a null handler fails at that point rather than at dispatch time.
        this.sdkMessageBus.dispatchMessage(
                receiverId,
                message,
                response -> responseHandler.onResponse(new ResponseImpl(response))
        );
    }

    @Override
    public void dispatchStandardMessage(
            String receiverId,
            String method,
            ResponseHandler responseHandler
    ) {
        this.log(
                "dispatchStandardMessage(" + "receiverId=" + receiverId + ", " +
                        "method=" + method + ", " + "responseHandler=" + responseHandler + ")"
        );
        this.sdkMessageBus.dispatchStandardMessage(
                receiverId,
                method,
                response -> responseHandler.onResponse(new ResponseImpl(response))
        );
    }

    @Override
    public boolean dispatchMessage(
            String receiverId,
            String messageJson,
            ResponseHandler responseHandler
    ) {
        this.log(
                "dispatchMessage(" + "receiverId=" + receiverId + ", " +
                        "messageJson=" + messageJson + ", " + "responseHandler=" + responseHandler + ")"
        );
        // Passes the bus's boolean result through unchanged; the Map overload above returns
        // nothing.
        return this.sdkMessageBus.dispatchMessage(
                receiverId,
                messageJson,
                response -> responseHandler.onResponse(new ResponseImpl(response))
        );
    }

    @Override
    public void dispatchStandardMessage(
            String receiverId,
            String method,
            Map<String, ?> arguments,
            ResponseHandler responseHandler
    ) {
        this.log("dispatchStandardMessage(" + "receiverId=" + receiverId + ", " +
                "method=" + method + ", " + "arguments=" + arguments + ", " +
                "responseHandler=" + responseHandler + ")");
        this.sdkMessageBus.dispatchStandardMessage(
                receiverId,
                method,
                arguments,
                response -> responseHandler.onResponse(new ResponseImpl(response))
        );
    }

    @Override
    public void addEventHandler(EventHandler eventHandler) {
        log("addEventHandler(eventHandler=" + eventHandler + ")");
        this.handlers.add(eventHandler);
    }

    @Override
    public void dispatchEvent(String topic) {
        log("dispatchEvent(topic=" + topic + ")");
        this.sdkMessageBus.dispatchEvent(topic);
    }

    @Override
    public void dispatchEvent(String topic, Map<String, ?> payload) {
        log("dispatchEvent(topic=" + topic + ", payload=" + payload + ")");
        this.sdkMessageBus.dispatchEvent(topic, payload);
    }

    /**
     * Forwards the bus's boolean unchanged; the topic-only and Map overloads return nothing.
     */
    @Override
    public boolean dispatchEvent(String topic, String payloadJson) {
        log("dispatchEvent(topic=" + topic + ", payloadJson=" + payloadJson + ")");
        return this.sdkMessageBus.dispatchEvent(topic, payloadJson);
    }

    /**
     * Has no callback: the bus's String return value goes straight back to the caller.
     */
    @Override
    public String dispatchMessage(String receiverId, Map<String, ?> message) {
        log("dispatchMessage(" + "receiverId=" + receiverId + ", " + "message=" + message + ")");
        return this.sdkMessageBus.dispatchMessage(receiverId, message);
    }

    @Override
    public String dispatchMessage(String receiverId, String messageJson) {
        log("dispatchMessage(" + "receiverId=" + receiverId + ", " +
                "messageJson=" + messageJson + ")");
        return this.sdkMessageBus.dispatchMessage(receiverId, messageJson);
    }

    @Override
    public String dispatchStandardMessage(String receiverId, String method) {
        log("dispatchStandardMessage(" + "receiverId=" + receiverId + ", " +
                "method=" + method + ")");
        return this.sdkMessageBus.dispatchStandardMessage(receiverId, method);
    }

    @Override
    public String dispatchStandardMessage(String receiverId, String method, Map<String, ?> arguments) {
        log("dispatchStandardMessage(" + "receiverId=" + receiverId + ", " +
                "method=" + method + ", " + "arguments=" + arguments + ")");
        return this.sdkMessageBus.dispatchStandardMessage(receiverId, method, arguments);
    }

    /**
     * Called by the bus for every event, because the constructor registered this object as its
     * handler.
     */
    @Override
    public void onEvent(MessageBus messageBus, String topic, Map<String, ?> payload) {
        log("onEvent(" + "messageBus=" + messageBus + ", " +
                "topic=" + topic + ", " + "payload=" + payload + ")");

        // Iterate over a copy so handlers may add or remove handlers while being notified. The copy
        // walks the synchronized set, so it holds the set's lock.
        Set<EventHandler> handlersCopy;
        synchronized (handlers) {
            handlersCopy = new HashSet<>(handlers);
        }
        // Handlers run in HashSet iteration order, which is unspecified. An exception thrown by
        // one handler propagates out of onEvent, and the handlers after it are not called for that
        // event.
        for (EventHandler handler : handlersCopy) {
            handler.onMessageReceived(topic, payload);
        }
    }

    @Override
    public void removeEventHandler(EventHandler eventHandler) {
        log("removeEventHandler(eventHandler=" + eventHandler + ")");
        this.handlers.remove(eventHandler);
    }

    /**
     * Shared trace sink for every method: it drops the message when k.A0 is null, and otherwise
     * writes it under a fixed tag only when t.a() returns true.
     */
    private void log(String message) {
        k appLovinSdk = k.A0;
        if (appLovinSdk == null) {
            return;
        }

        if (t.a()) {
            appLovinSdk.L().a("AppLovinCandlestickMessageBus", message);
        }
    }
}
