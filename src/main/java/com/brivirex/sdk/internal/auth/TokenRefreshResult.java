package com.brivirex.sdk.internal.auth;

import com.brivirex.sdk.internal.request.PendingRequest;

/**
 * A refresh of the access tokens in flight; it completes with the new token.
 */
public class TokenRefreshResult extends PendingRequest<AccessToken> {
}
