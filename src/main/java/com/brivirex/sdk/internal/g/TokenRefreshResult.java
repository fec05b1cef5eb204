package com.brivirex.sdk.internal.g;

import com.brivirex.sdk.internal.auth.AccessToken;

import java.util.concurrent.CompletableFuture;

/**
 * A refresh of the access tokens in flight; it completes with the new token.
 */
public class TokenRefreshResult extends CompletableFuture<AccessToken> {
    public boolean cancel() {
        return cancel(true);
    }
}
