package com.brivirex.sdk.internal.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors of the UI.
 */
public final class UiSchedulers {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UiSchedulers() {
    }

    /** Runs each task later on the main thread. */
    public static Executor mainThread() {
        return mainHandler::post;
    }
}
