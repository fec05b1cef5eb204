package com.brivirex.sdk.internal.portal;

import com.brivirex.sdk.internal.request.PendingRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The reCAPTCHA challenges waiting for the user. A new challenge is shown by the open SDK
 * activities' listeners; its answer completes the pending request.
 */
public class RecaptchaChallengeRegistry {
    public final Map<String, PendingRequest<String>> pendingChallenges = new HashMap<>();
    private final ListenerRegistry listeners;

    public RecaptchaChallengeRegistry(ListenerRegistry listeners) {
        this.listeners = listeners;
    }

    public PendingRequest<String> challenge(String challengeId) {
        PendingRequest<String> request = new PendingRequest<>();
        synchronized (pendingChallenges) {
            pendingChallenges.put(challengeId, request);
        }
        for (RecaptchaListener listener : listeners.callbacks) {
            listener.onChallenge(challengeId);
        }
        return request;
    }

    /** False when the challenge is not pending any more. */
    public boolean resolve(String challengeId, String token) {
        PendingRequest<String> request;
        synchronized (pendingChallenges) {
            request = pendingChallenges.remove(challengeId);
        }
        return request != null && request.complete(token);
    }
}
