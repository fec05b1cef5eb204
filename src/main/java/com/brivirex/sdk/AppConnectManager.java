package com.brivirex.sdk;

/** Gives the app-connect state. */
public interface AppConnectManager {
    AppConnectStatus getState();

    void setAppConnectListener(AppConnectListener listener);
}
