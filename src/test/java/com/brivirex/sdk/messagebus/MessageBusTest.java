/*
 * Robolectric tests for the SDK message bus. They cover event delivery to handlers and requests
 * routed to a "math" channel, whose StandardMessageBusMessageHandler maps method names to handlers
 * that return a single-value source. The tests use the map, JSON-text and callback forms of
 * dispatch, and check the error responses for a failing handler, an unknown method, a missing
 * method and an unknown receiver.
 */
package com.brivirex.sdk.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.internal.bus.DefaultMessageBus;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.subject.SingleValueSubject;
import com.renbevo.plugins.AppProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {
    private MessageBus bus;
    private final List<MessageBusResponse> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        bus = CandlestickSdk.getInstance(RuntimeEnvironment.getApplication()).getMessageBus();
        Map<String, StandardMessageBusMessageHandler.MethodHandler> methods = new HashMap<>();
        // sum adds arguments a and b, both Integers. fail returns a subject already in error, so
        // "Not signed in" becomes the response's error description.
        methods.put("sum", arguments -> SingleSource.just(Map.of("sum",
                (Integer) ((Map<?, ?>) arguments).get("a") + (Integer) ((Map<?, ?>) arguments).get("b"))));
        methods.put("fail", arguments -> {
            SingleValueSubject failure = new SingleValueSubject();
            failure.onError(new IllegalStateException("Not signed in"));
            return failure;
        });
        ((DefaultMessageBus) bus).registerMessageHandler("math", new StandardMessageBusMessageHandler("math", methods));
    }

    @Test
    public void eventsReachEveryHandlerAndBadJsonSendsNothing() {
        List<String> received = new ArrayList<>();
        MessageBusEventHandler first = (source, name, data) -> received.add("1:" + name + data);
        bus.addEventHandler(first);
        bus.addEventHandler((source, name, data) -> received.add("2:" + name + data));

        // An event sent with no data reaches handlers as {}. Bad JSON makes dispatchEvent return
        // false and reaches no handler. After removal only the second handler gets "ended".
        bus.dispatchEvent("started");
        assertTrue(bus.dispatchEvent("level", "{\"tags\":[\"a\"]}"));
        assertFalse(bus.dispatchEvent("level", "{not json"));
        bus.removeEventHandler(first);
        bus.dispatchEvent("ended", Map.of("n", 4));

        assertEquals(List.of("1:started{}", "2:started{}", "1:level{tags=[a]}", "2:level{tags=[a]}",
                "2:ended{n=4}"), received);
    }

    @Test
    public void standardMessagesAreAnsweredByTheirChannelsMethod() throws Exception {
        // A result's origin joins channel and method as "math.sum", and 2 + 3 gives a result of
        // sum 5.
        bus.dispatchStandardMessage("math", "sum", Map.of("a", 2, "b", 3), responses::add);
        MessageBusResponse sum = responses.get(0);
        assertEquals(MessageBusResponseType.RESULT, sum.type);
        assertEquals("math.sum", sum.origin);
        assertEquals(Map.of("sum", 5), sum.result);

        // Without a callback, dispatchMessage returns the response as JSON text, with type
        // "result" and payload.result.sum of 2 for 1 + 1.
        JSONObject json = new JSONObject(bus.dispatchMessage("math", "{\"method\":\"sum\",\"arguments\":{\"a\":1,\"b\":1}}"));
        assertEquals("result", json.getString("type"));
        assertEquals(2, json.getJSONObject("payload").getJSONObject("result").getInt("sum"));
        // Malformed JSON makes dispatchMessage return false without calling back, so responses
        // still holds one entry.
        assertFalse(bus.dispatchMessage("math", "[1,", responses::add));
        assertEquals(1, responses.size());
    }

    @Test
    public void failuresComeBackAsErrorResponses() throws Exception {
        bus.dispatchStandardMessage("math", "fail", responses::add);
        bus.dispatchStandardMessage("math", "divide", responses::add);
        // A message with no "method" key gives "Unknown method". Error origins are the channel
        // alone, unlike a result's "math.sum".
        bus.dispatchMessage("math", Map.of("arguments", Map.of()), responses::add);
        bus.dispatchMessage("weather", Map.of("method", "today"), responses::add);

        List<String> descriptions = new ArrayList<>();
        for (MessageBusResponse response : responses) {
            assertEquals(MessageBusResponseType.ERROR, response.type);
            descriptions.add(response.origin + ": " + response.errorDescription);
        }
        assertEquals(List.of("math: Not signed in", "math: Missing handler for method 'divide'.",
                "math: Unknown method", "weather: Unknown receiver 'weather'."), descriptions);
        // Without a callback an error comes back as JSON with type "error" and the text under
        // payload.description.
        JSONObject json = new JSONObject(bus.dispatchStandardMessage("weather", "today"));
        assertEquals("error", json.getString("type"));
        assertEquals("Unknown receiver 'weather'.", json.getJSONObject("payload").getString("description"));
    }
}
