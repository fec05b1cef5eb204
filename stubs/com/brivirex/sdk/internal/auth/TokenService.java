// Stand-in for the SDK vendor's sign-in/token service, which can't be reached here: it issues a
// new JWT-shaped token, valid for an hour, on the device itself.
package com.brivirex.sdk.internal.auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TokenService {
    private static final long LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(1);

    public AccessToken refresh(AccessToken current) {
        long now = System.currentTimeMillis();
        String payload = "{\"jti\":\"" + UUID.randomUUID() + "\",\"iat\":" + now / 1000
                + ",\"exp\":" + (now + LIFETIME_MILLIS) / 1000 + "}";
        String jwt = encode("{\"alg\":\"none\"}") + "." + encode(payload) + ".";
        return new AccessToken(jwt, now + LIFETIME_MILLIS);
    }

    private static String encode(String part) {
        return Base64.encodeToString(part.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
