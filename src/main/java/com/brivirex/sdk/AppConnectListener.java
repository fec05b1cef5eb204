package com.brivirex.sdk;

/** Hears of changes of the app-connect state. */
public interface AppConnectListener {
    void onStateUpdated(AppConnectManager appConnectManager);
}
