package com.brivirex.sdk.internal.portal;

/**
 * Hears of a reCAPTCHA challenge that the user has to solve.
 */
public interface RecaptchaListener {
    void onChallenge(String challengeId);
}
