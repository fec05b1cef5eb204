/*
 * Returns the stored token while it is valid and otherwise fetches a new one from TokenService on
 * a single background thread, then stores it in the SDK's preferences. Each refresh completes a
 * TokenRefreshResult, and the returned single is fed from that result. A cancelled result gets no
 * stored token and no completion from the refresh.
 */
package com.brivirex.sdk.internal.auth;

import android.content.SharedPreferences;

import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.subject.SingleValueSubject;
import com.brivirex.sdk.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's access tokens: kept in the SDK's preferences and refreshed from the token service.
 */
public class AccessTokens {
    private static final String TAG = "AccessTokens";
    private static final String KEY_JWT = "candlestick.sdk.access-token.jwt";
    private static final String KEY_EXPIRES_AT = "candlestick.sdk.access-token.expires-at";

    private final Logger logger;
    private final SharedPreferences preferences;
    private final TokenService tokenService;
    /**
     * A single thread, so refreshes that miss the stored token run one at a time in the order they
     * were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AccessTokens(Logger logger, SdkPreferences preferences, TokenService tokenService) {
        this.logger = logger;
        this.preferences = preferences.sharedPreferences;
        this.tokenService = tokenService;
    }

    /** The stored token, or null before the first refresh. */
    public AccessToken current() {
        String jwt = preferences.getString(KEY_JWT, null);
        // A missing expiry reads as 0, which makes the token invalid at any current time.
        return jwt == null ? null : new AccessToken(jwt, preferences.getLong(KEY_EXPIRES_AT, 0));
    }

    /**
     * A single of the new token. Unless forced, a stored token that is still valid is kept.
     */
    public SingleSource refresh(boolean force) {
        return refresh(new TokenRefreshResult(), force);
    }

    /** The refresh completes the given result; cancelled first, it stores no token. */
    public SingleSource refresh(TokenRefreshResult result, boolean force) {
        AccessToken stored = current();
        // isValidAt is a strict comparison, so a token is already stale at exactly its
        // expiresAtMillis; a valid token completes the result at once on the calling thread.
        if (!force && stored != null && stored.isValidAt(System.currentTimeMillis())) {
            result.complete(stored);
        } else {
            // The previous token, which may be null, is handed to the service for the refresh.
            executor.execute(() -> {
                try {
                    AccessToken token = tokenService.refresh(stored);
                    // The check comes after the network call, so a cancel during the call leaves
                    // the stored token untouched.
                    if (result.isCancelled()) {
                        return;
                    }
                    // apply() writes asynchronously, but the in-memory preferences already show
                    // the new token to current().
                    preferences.edit().putString(KEY_JWT, token.jwt).putLong(KEY_EXPIRES_AT, token.expiresAtMillis).apply();
                    logger.d(TAG, "Access token refreshed.");
                    result.complete(token);
                } catch (Exception e) {
                    logger.w(TAG, "Access token refresh failed.", e);
                    result.completeExceptionally(e);
                }
            });
        }
        SingleValueSubject single = new SingleValueSubject();
        // whenComplete runs at once when the result is already complete, as in the still-valid
        // case, so the single is settled before it is returned.
        result.whenComplete((token, error) -> {
            if (error != null) {
                single.onError(error);
            } else {
                single.onSuccess(token);
            }
        });
        return single;
    }
}
