package com.brivirex.sdk.internal.errors;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Finds the error inside the wrappers that asynchronous code puts around it.
 */
public final class ThrowableUnwrapper {
    private ThrowableUnwrapper() {
    }

    public static Throwable unwrap(Throwable error) {
        Throwable current = error;
        while ((current instanceof CompletionException || current instanceof ExecutionException)
                && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
