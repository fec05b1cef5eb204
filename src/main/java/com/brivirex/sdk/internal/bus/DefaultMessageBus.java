/*
 * Turns JSON text or maps into calls on handlers: an event fans out to every handler in the set,
 * while a message looks up one handler by receiver name, subscribes to the single it returns and
 * turns its reply or error into a MessageBusResponse through responder. JSON input is first parsed
 * into plain maps and lists, and text that does not parse ends as a false return or an error
 * response before any handler sees it. The string-returning variants wrap the callback form and
 * serialize with toJson. Standard messages are ordinary messages whose input holds a method name
 * and an argument map.
 */
package com.brivirex.sdk.internal.bus;

import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.messagebus.MessageBusEventHandler;
import com.brivirex.sdk.messagebus.MessageBusMessageHandler;
import com.brivirex.sdk.messagebus.MessageBusResponse;
import com.brivirex.sdk.messagebus.MessageBusResponseHandler;
import com.brivirex.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

/**
 * The SDK's message bus. Events go to every added handler. A message goes to the handler
 * registered under the receiver's name and is answered with a MessageBusResponse; an unknown
 * receiver is answered with an error.
 */
public class DefaultMessageBus implements MessageBus {
    private static final String TAG = "MessageBus";

    private final Logger logger;
    /**
     * A copy-on-write set: adding the same handler twice keeps one entry, and a dispatch iterates
     * a snapshot, so handlers added or removed during an event do not change who hears that event.
     */
    private final CopyOnWriteArraySet<MessageBusEventHandler> eventHandlers = new CopyOnWriteArraySet<>();
    /**
     * Keyed by receiver name, one handler per name.
     */
    private final Map<String, MessageBusMessageHandler> messageHandlers = new ConcurrentHashMap<>();

    public DefaultMessageBus(Logger logger) {
        this.logger = logger;
    }

    public void registerMessageHandler(String receiver, MessageBusMessageHandler handler) {
        // A second registration under the same name replaces the first.
        messageHandlers.put(receiver, handler);
    }

    @Override
    public void addEventHandler(MessageBusEventHandler eventHandler) {
        eventHandlers.add(eventHandler);
    }

    @Override
    public void removeEventHandler(MessageBusEventHandler eventHandler) {
        eventHandlers.remove(eventHandler);
    }

    @Override
    public void dispatchEvent(String eventName) {
        // An event without data carries an empty, immutable map rather than null.
        dispatchEvent(eventName, Collections.<String, Object>emptyMap());
    }

    @Override
    public boolean dispatchEvent(String eventName, String eventDataJson) {
        Map<String, ?> eventData = parse(eventDataJson);
        // Malformed data stops here: no handler hears the event and the caller gets false.
        if (eventData == null) {
            return false;
        }
        dispatchEvent(eventName, eventData);
        return true;
    }

    @Override
    public void dispatchEvent(String eventName, Map<String, ?> eventData) {
        logger.d(TAG, "Event '" + eventName + "' to " + eventHandlers.size() + " handler(s).");
        for (MessageBusEventHandler handler : eventHandlers) {
            handler.onEvent(this, eventName, eventData);
        }
    }

    @Override
    public boolean dispatchMessage(String functionName, String inputDataJson, MessageBusResponseHandler responseHandler) {
        Map<String, ?> inputData = parse(inputDataJson);
        if (inputData == null) {
            return false;
        }
        dispatchMessage(functionName, inputData, responseHandler);
        return true;
    }

    @Override
    public String dispatchMessage(String functionName, String inputDataJson) {
        Map<String, ?> inputData = parse(inputDataJson);
        if (inputData == null) {
            // This form cannot return false, so bad input becomes an error response in JSON and no
            // handler is called.
            return toJson(new MessageBusResponse(functionName, "Invalid JSON input."));
        }
        return dispatchMessage(functionName, inputData);
    }

    /**
     * Returns the response as JSON, or null when the handler has not answered by the time it
     * returns.
     */
    @Override
    public String dispatchMessage(String functionName, Map<String, ?> inputData) {
        AtomicReference<MessageBusResponse> response = new AtomicReference<>();
        // The callback writes into the holder; if the handler answers synchronously inside this
        // call the holder is filled when read, otherwise it is still empty, null is returned and a
        // later answer goes nowhere.
        dispatchMessage(functionName, inputData, response::set);
        return response.get() == null ? null : toJson(response.get());
    }

    @Override
    public void dispatchMessage(String functionName, Map<String, ?> inputData, MessageBusResponseHandler responseHandler) {
        MessageBusMessageHandler handler = messageHandlers.get(functionName);
        // An unknown receiver is answered right away through the same callback, with an error
        // response naming it.
        if (handler == null) {
            logger.w(TAG, "No handler for receiver '" + functionName + "'.");
            responseHandler.onResponse(new MessageBusResponse(functionName, "Unknown receiver '" + functionName + "'."));
            return;
        }
        // subscribeInternal hands the single's value or error to responder, which builds the
        // response.
        handler.onMessage(this, inputData).subscribeInternal(responder(functionName, responseHandler));
    }

    /** Hands a message handler's reply, or its error, on as the response. */
    public static BiConsumer<Object, Throwable> responder(String functionName, MessageBusResponseHandler responseHandler) {
        return (reply, error) -> {
            if (error != null) {
                // String.valueOf keeps a missing message from failing: an error without one yields
                // the text "null".
                responseHandler.onResponse(new MessageBusResponse(functionName, String.valueOf(error.getMessage())));
            } else if (reply instanceof MessageBusResponse) {
                // A reply that already is a response passes through unchanged; any other reply is
                // taken as the result map and wrapped under the receiver's name.
                responseHandler.onResponse((MessageBusResponse) reply);
            } else {
                @SuppressWarnings("unchecked")
                Map<String, ?> result = (Map<String, ?>) reply;
                responseHandler.onResponse(new MessageBusResponse(functionName, result));
            }
        };
    }

    @Override
    public String dispatchStandardMessage(String channelName, String methodName) {
        return dispatchStandardMessage(channelName, methodName, Collections.<String, Object>emptyMap());
    }

    @Override
    public String dispatchStandardMessage(String channelName, String methodName, Map<String, ?> methodArgs) {
        return dispatchMessage(channelName, standardMessage(methodName, methodArgs));
    }

    @Override
    public void dispatchStandardMessage(String channelName, String methodName, MessageBusResponseHandler responseHandler) {
        dispatchStandardMessage(channelName, methodName, Collections.<String, Object>emptyMap(), responseHandler);
    }

    @Override
    public void dispatchStandardMessage(String channelName, String methodName, Map<String, ?> methodArgs, MessageBusResponseHandler responseHandler) {
        dispatchMessage(channelName, standardMessage(methodName, methodArgs), responseHandler);
    }

    private static Map<String, ?> standardMessage(String methodName, Map<String, ?> methodArgs) {
        // For method "sync" and arguments {x=1} this builds {method=sync, arguments={x=1}}, which
        // becomes the receiver's input.
        Map<String, Object> message = new HashMap<>();
        message.put("method", methodName);
        message.put("arguments", methodArgs);
        return message;
    }

    private static String toJson(MessageBusResponse response) {
        // Serializes the response's map form, the text both string-returning dispatchMessage
        // variants hand back.
        return new JSONObject(response.asMap()).toString();
    }

    /** Null when the text is not a JSON object. */
    private Map<String, ?> parse(String json) {
        // A NullPointerException is caught along with JSONException, so either failure logs the
        // text and yields null, which every caller treats as bad input.
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            logger.w(TAG, "Invalid JSON: " + json, e);
            return null;
        }
    }

    /**
     * Converts recursively, so the result holds only maps, lists and plain values:
     * {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so handlers never see the sentinel object.
        return value == JSONObject.NULL ? null : value;
    }
}
