/*
 * Keeps the SDK's current state and exposes its status through an AppConnectManager. The
 * registered listener is called when a new state changes that status. Both fields are volatile, so
 * any thread reads the latest write.
 */
package com.brivirex.sdk.internal.state;

import com.brivirex.sdk.AppConnectListener;
import com.brivirex.sdk.AppConnectManager;
import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.internal.model.SdkState;

/**
 * Holds the SDK's app-connect state. Its AppConnectManager tells the listener of each change of
 * status.
 */
public class StateProvider {
    private volatile SdkState state = SdkState.NOT_INITIALIZED;
    private volatile AppConnectListener listener;

    public final AppConnectManager appConnectManager = new AppConnectManager() {
        @Override
        public AppConnectStatus getState() {
            return state.status;
        }

        @Override
        public void setAppConnectListener(AppConnectListener appConnectListener) {
            listener = appConnectListener;
        }
    };

    public SdkState getState() {
        return state;
    }

    public void setState(SdkState newState) {
        AppConnectStatus oldStatus = state.status;
        state = newState;
        AppConnectListener current = listener;
        // A new state with the same status does not notify. The listener is read once into
        // current, so clearing it concurrently cannot null it between the check and the call.
        if (oldStatus != newState.status && current != null) {
            current.onStateUpdated(appConnectManager);
        }
    }
}
