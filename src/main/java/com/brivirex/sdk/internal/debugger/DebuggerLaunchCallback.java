/*
 * A Consumer that takes a ShowDebuggerAction and starts DebuggerActivity from the stored context,
 * passing whether the debugger deeplink resolves as a boolean extra.
 */
package com.brivirex.sdk.internal.debugger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivirex.sdk.debugger.DebuggerActivity;
import com.brivirex.sdk.internal.di.SdkComponent;

import java.util.function.Consumer;

/**
 * Opens the debugger screen for a ShowDebuggerAction.
 */
public class DebuggerLaunchCallback implements Consumer<Object> {
    public static final String EXTRA_CALLBACK_URL_REGISTERED = "com.brivirex.debugger-activity.callback-url-registered";

    public final Context context;
    public final SdkComponent sdkComponent;
    public final boolean unregisterApplicationOnBackPress;

    public DebuggerLaunchCallback(Context context, SdkComponent sdkComponent, boolean unregisterApplicationOnBackPress) {
        this.context = context;
        this.sdkComponent = sdkComponent;
        this.unregisterApplicationOnBackPress = unregisterApplicationOnBackPress;
    }

    @Override
    public void accept(Object action) {
        // The action is cast without a check, so accept expects only ShowDebuggerAction instances.
        Intent intent = new Intent(context, DebuggerActivity.class)
                .putExtra(EXTRA_CALLBACK_URL_REGISTERED, ((ShowDebuggerAction) action).info.resolvable);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
