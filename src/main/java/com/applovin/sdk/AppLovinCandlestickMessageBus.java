package com.applovin.sdk;

import java.util.Map;

/**
 * Public contract for exchanging events and messages with the wrapped SDK. Events go out by topic,
 * with no payload, a Map payload or a JSON string, and come back through registered EventHandlers.
 * Messages go to a receiverId, either as a free-form Map or JSON body or as a named standard
 * method with optional arguments. Each message form comes both with a String return and with a
 * ResponseHandler callback that receives a Response.
 */
public interface AppLovinCandlestickMessageBus {

    void addEventHandler(EventHandler eventHandler);

    void dispatchEvent(String topic);

    void dispatchEvent(String topic, Map<String, ?> payload);

    boolean dispatchEvent(String topic, String payloadJson);

    String dispatchMessage(String receiverId, Map<String, ?> message);

    String dispatchMessage(String receiverId, String messageJson);

    void dispatchMessage(String receiverId, Map<String, ?> message, ResponseHandler responseHandler);

    boolean dispatchMessage(String receiverId, String messageJson, ResponseHandler responseHandler);

    String dispatchStandardMessage(String receiverId, String method);

    String dispatchStandardMessage(String receiverId, String method, Map<String, ?> arguments);

    void dispatchStandardMessage(String receiverId, String method, ResponseHandler responseHandler);

    void dispatchStandardMessage(
            String receiverId,
            String method,
            Map<String, ?> arguments,
            ResponseHandler responseHandler
    );

    void removeEventHandler(EventHandler handler);

    /**
     * The implementation in this document maps every non-result bus response to ERROR.
     */
    enum ResponseType {
        /**
         * The response carries a result.
         */
        RESULT,

        /**
         * The response carries an error.
         */
        ERROR,
    }

    /**
     * Receives the topic and payload of each event for as long as it stays registered.
     */
    interface EventHandler {
        void onMessageReceived(String topic, Map<String, ?> payload);
    }

    interface Response {

        /**
         * Returns the type of the response.
         */
        ResponseType getType();

        /**
         * Returns the origin of the response.
         */
        String getOrigin();

        /**
         * Returns the result of the response.
         */
        Map<String, ?> getResult();

        /**
         * Returns the description of the error.
         */
        String getErrorDescription();
    }

    /**
     * Called once per response the bus delivers, with that response already converted to the
     * public Response type.
     */
    interface ResponseHandler {
        void onResponse(Response response);
    }
}
