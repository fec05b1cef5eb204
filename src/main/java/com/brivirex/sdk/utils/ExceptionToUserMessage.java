/*
 * Maps a throwable to user-facing text: one CompletionException layer is unwrapped, then
 * ExceptionWithUserMessage instances give their own localized text and anything else gets a
 * fallback string resource.
 */
package com.brivirex.sdk.utils;

import android.content.Context;

import com.brivirex.sdk.core.R;

public class ExceptionToUserMessage {

    public static String convert(final Throwable exception, final Context context) {

        return convert(exception, context, R.string.error_general);

    }

    public static String convert(final Throwable originatingException, final Context context, final int genericErrorMessageId) {

        //
        // Unwrap a CompletionException to get at the underlying cause.
        //
        Throwable exception;
        // Matching by exact class name means subclasses are not unwrapped, and one without a cause
        // is kept as is.
        if ((null != originatingException.getCause()) && ("java.util.concurrent.CompletionException".equals(originatingException.getClass().getName()))) {
            exception = originatingException.getCause();
        } else {
            exception = originatingException;
        }

        return ((exception instanceof ExceptionWithUserMessage)
                ? ((ExceptionWithUserMessage) exception).getLocalizedMessage(context)
                : context.getString(genericErrorMessageId));

    }

}
