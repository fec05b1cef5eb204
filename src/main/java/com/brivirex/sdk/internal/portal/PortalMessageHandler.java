/*
 * Decodes the JSON carried in the data query of a message link and routes it by method name.
 * Built-in names drive the portal view model, recaptcha challenges, event tracking and deeplinks.
 * Any other name goes to a channel handler registered at construction if there is one, otherwise
 * to the web message bus. Both kinds of answer come back through answer(), which tags them with
 * the method and sends onMessageResponse to the page. Malformed messages are logged and still
 * count as handled.
 */
package com.brivirex.sdk.internal.portal;

import android.app.Activity;
import android.net.Uri;

import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.core.internal.repositories.LatestResumedActivityRepository;
import com.brivirex.sdk.internal.bus.DefaultMessageBus;
import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.messagebus.MessageBusMessageHandler;
import com.brivirex.sdk.messagebus.MessageBusResponse;
import com.brivirex.sdk.portal.PortalFragmentViewModel;
import com.brivirex.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Messages of the portal page, loaded as candlestick://message?data={"method":...,"arguments":{...}}.
 * The portal's own methods are handled here; a method named after a channel goes to it, and any
 * other to the SDK's message bus. The page hears each answer as a candlestick.* event.
 */
public class PortalMessageHandler {
    private static final String TAG = "PortalMessageHandler";

    private final Logger logger;
    private final RecaptchaChallengeRegistry recaptchaChallengeRegistry;
    private final MessageBus eventTracker;
    private final MessageBus webMessageHandler;
    private final PortalFragmentViewModel closeButtonManager;
    private final PortalFragmentViewModel dismissManager;
    private final CandlestickSdk deeplinkHandler;
    /**
     * Filled only in the constructor and read afterwards.
     */
    private final Map<String, MessageBusMessageHandler> channels = new HashMap<>();

    public PortalMessageHandler(Logger logger, RecaptchaChallengeRegistry recaptchaChallengeRegistry, MessageBus eventTracker,
                                MessageBus webMessageHandler, PortalFragmentViewModel closeButtonManager,
                                PortalFragmentViewModel dismissManager, MessageBusMessageHandler deviceInfoProvider,
                                MessageBusMessageHandler permissionManager, MessageBusMessageHandler paymentHandler,
                                MessageBusMessageHandler locationProvider, MessageBusMessageHandler fileChooserHandler,
                                CandlestickSdk deeplinkHandler) {
        this.logger = logger;
        this.recaptchaChallengeRegistry = recaptchaChallengeRegistry;
        this.eventTracker = eventTracker;
        this.webMessageHandler = webMessageHandler;
        this.closeButtonManager = closeButtonManager;
        this.dismissManager = dismissManager;
        this.deeplinkHandler = deeplinkHandler;
        addChannel("deviceInfo", deviceInfoProvider);
        addChannel("permission", permissionManager);
        addChannel("payment", paymentHandler);
        addChannel("location", locationProvider);
        addChannel("fileChooser", fileChooserHandler);
    }

    private void addChannel(String name, MessageBusMessageHandler handler) {
        // A null handler is skipped, so its method name reaches the message bus in the default
        // branch.
        if (handler != null) {
            channels.put(name, handler);
        }
    }

    /** False for any other link. */
    public boolean handle(Uri uri) {
        if (!"candlestick".equals(uri.getScheme()) || !"message".equals(uri.getHost())) {
            return false;
        }
        try {
            JSONObject message = new JSONObject(uri.getQueryParameter("data"));
            // Absent or non-object arguments become an empty object, so the methods below read
            // their defaults.
            handle(message.getString("method"), message.optJSONObject("arguments") == null
                    ? new JSONObject() : message.getJSONObject("arguments"));
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            logger.w(TAG, "Invalid portal message: " + uri, e);
        }
        return true;
    }

    private void handle(String method, JSONObject arguments) throws JSONException {
        switch (method) {
            case "setCloseButton":
                // crossMark defaults to true and timer to 0 when absent; {"timer":3000} keeps the
                // cross mark with a timer of 3000.
                closeButtonManager.setCloseButtonState(arguments.optBoolean("crossMark", true), arguments.optLong("timer", 0));
                break;
            case "setCloseButtonStyle":
                closeButtonManager.setCloseButtonStyle(CloseButtonStyle.fromJson(arguments));
                break;
            case "close":
                // Unlike the dismiss link, a missing source here becomes "portal", not null.
                dismissManager.dismiss(arguments.optString("source", "portal"), arguments.optString("error", null));
                break;
            case "refreshJwt":
                dismissManager.refreshJwt();
                break;
            case "toast":
                dismissManager.showToast(arguments.getString("message"));
                break;
            case "reload":
                dismissManager.reload();
                break;
            case "recaptcha":
                String challengeId = arguments.getString("challengeId");
                // The page hears the result only when the challenge completes; any error reaches
                // it as "cancelled", not as the error's message.
                recaptchaChallengeRegistry.challenge(challengeId).whenComplete((token, error) -> {
                    Map<String, Object> result = new HashMap<>();
                    result.put("challengeId", challengeId);
                    result.put(error == null ? "token" : "error", error == null ? token : "cancelled");
                    dismissManager.dispatchJsEvent("onRecaptchaResult", new JSONObject(result));
                });
                break;
            case "recaptchaResult":
                recaptchaChallengeRegistry.resolve(arguments.getString("challengeId"), arguments.getString("token"));
                break;
            case "track":
                // Missing data becomes an empty map through toMap.
                eventTracker.dispatchEvent(arguments.getString("name"), toMap(arguments.optJSONObject("data")));
                break;
            case "deeplink":
                String deeplink = arguments.getString("url");
                // Handled later against the latest resumed activity; handleDeeplink's result is
                // not used.
                LatestResumedActivityRepository.getStrongActivityOrError()
                        .subscribe(activity -> deeplinkHandler.handleDeeplink(deeplink, (Activity) activity));
                break;
            default:
                MessageBusMessageHandler channel = channels.get(method);
                if (channel != null) {
                    // The responder carries the method name, so answer tags the channel's reply as
                    // it does for the bus.
                    channel.onMessage(webMessageHandler, toMap(arguments))
                            .subscribeInternal(DefaultMessageBus.responder(method, response -> answer(method, response)));
                } else {
                    webMessageHandler.dispatchMessage(method, toMap(arguments), response -> answer(method, response));
                }
        }
    }

    /** The page hears the answer to its message as candlestick.onMessageResponse. */
    private void answer(String method, MessageBusResponse response) {
        // Copied so adding "method" leaves the response's own map alone; a "method" key in the
        // response is overwritten.
        Map<String, Object> payload = new HashMap<>(response.asMap());
        payload.put("method", method);
        dismissManager.dispatchJsEvent("onMessageResponse", new JSONObject(payload));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only the top level is converted: nested objects and arrays stay org.json values,
                // and a JSON null stays JSONObject.NULL.
                map.put(key, object.get(key));
            }
        }
        return map;
    }
}
