/*
 * Runs a task once the view has been laid out, through a ViewTreeObserver global layout callback.
 */
package com.brivirex.sdk.internal.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs its task after the view's first layout, then stops listening.
 */
public class GlobalLayoutRunnableListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Runnable runnable;
    public final View view;

    public GlobalLayoutRunnableListener(Runnable runnable, View view) {
        this.runnable = runnable;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The listener unregisters before running the task, so the task runs once even if it
        // triggers another layout.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        runnable.run();
    }
}
