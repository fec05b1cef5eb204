/*
 * Routes a message to a MethodHandler chosen by its method key and wraps the handler's output in a
 * MessageBusResponse. A missing method key or a missing handler produces an immediate error
 * response. A handler's result map becomes a result response with the origin channel.method, and a
 * handler failure becomes an error response carrying the unwrapped throwable's message.
 */
package com.brivirex.sdk.messagebus;

import com.brivirex.sdk.internal.errors.ThrowableUnwrapper;
import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.single.ErrorReturnSingle;
import com.brivirex.sdk.internal.single.MappedSingle;

import java.util.Collections;
import java.util.Map;

public class StandardMessageBusMessageHandler implements MessageBusMessageHandler {
    public final String channelName;
    public final Map<String, MethodHandler> methodHandlerMap;

    public StandardMessageBusMessageHandler(
            String channelName,
            Map<String, MethodHandler> methodHandlerMap
    ) {
        this.channelName = channelName;
        this.methodHandlerMap = methodHandlerMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SingleSource onMessage(MessageBus messageBus, Map<String, ?> inputData) {
        String methodName = (String) inputData.get("method");

        if (methodName == null) {
            return SingleSource.just(new MessageBusResponse(channelName, "Unknown method"));
        }

        // A missing or null arguments entry becomes an empty map, so handlers never receive null
        // arguments.
        Map<String, ?> methodArgs = (Map<String, ?>) inputData.get("arguments");

        if (methodArgs == null) {
            methodArgs = Collections.emptyMap();
        }

        MethodHandler handler = methodHandlerMap.get(methodName);

        if (handler == null) {
            return SingleSource.just(new MessageBusResponse(channelName, "Missing handler for method '" + methodName + "'."));
        }

        // Example: channel auth with method login gives the origin auth.login; error responses
        // carry only the channel name.
        String origin = channelName + "." + methodName;

        // A handler's apply must return a SingleSource whose value is a map, since both casts
        // happen here.
        MappedSingle responseSource = ((SingleSource) handler.apply(methodArgs))
                .map(o -> new MessageBusResponse(origin, (Map<String, ?>) o));
        MapFunction errorMapper = error -> toErrorResponse((Throwable) error);
        return new ErrorReturnSingle(responseSource, errorMapper, null);
    }

    /**
     * The description is null when the unwrapped throwable has no message.
     */
    public final MessageBusResponse toErrorResponse(final Throwable error) {
        return new MessageBusResponse(channelName, ThrowableUnwrapper.unwrap(error).getMessage());
    }

    public interface MethodHandler extends com.brivirex.sdk.internal.functional.ObjectFunction {
        @Override
        Object apply(Object arguments);
    }
}
