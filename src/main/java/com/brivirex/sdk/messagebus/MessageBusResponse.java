/*
 * Holds the outcome of a bus call: either a result map or an error description, tagged with its
 * origin and a MessageBusResponseType. The constructor used sets the type and leaves the other
 * field null, and asMap turns the response into a nested map.
 */
package com.brivirex.sdk.messagebus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageBusResponse {
    public final MessageBusResponseType type;
    public final String origin;
    public final Map<String, ?> result;
    public final String errorDescription;

    /**
     * A null result still produces a RESULT response.
     */
    public MessageBusResponse(String origin, Map<String, ?> result) {
        this.type = MessageBusResponseType.RESULT;
        this.origin = origin;
        this.result = result;
        this.errorDescription = null;
    }

    public MessageBusResponse(String origin, String errorDescription) {
        this.type = MessageBusResponseType.ERROR;
        this.origin = origin;
        this.result = null;
        this.errorDescription = errorDescription;
    }

    public String getOrigin() {
        return origin;
    }

    public Map<String, ?> getResult() {
        return result;
    }

    public MessageBusResponseType getType() {
        return type;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Builds a map of origin, type and payload, where the payload holds the result under the key
     * result or the description under the key description. Example: an error with origin ch and
     * description x gives origin ch, type error and payload {description: x}.
     */
    public Map<String, ?> asMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("origin", origin);

        switch (type) {
            case RESULT:
                result.put("type", "result");
                result.put("payload", Collections.singletonMap("result", this.result));
                break;
            case ERROR:
                result.put("type", "error");
                result.put("payload", Collections.singletonMap("description", errorDescription));
                break;
        }

        return result;
    }
}
