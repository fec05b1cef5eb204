package com.brivirex.sdk.utils;

import android.content.Context;

/**
 * Implemented by exceptions whose message may be shown directly to users.
 */
public interface ExceptionWithUserMessage {
    /**
     * @return The localized (i.e. user-friendly) description of this exception.
     */
    String getLocalizedMessage(Context context);
}
