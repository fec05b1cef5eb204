package com.brivirex.sdk.internal.model;

import com.brivirex.sdk.AppConnectStatus;

/**
 * The app-connect state: its status, and the account and connection once connected.
 */
public final class SdkState {
    public static final SdkState NOT_INITIALIZED = new SdkState(AppConnectStatus.NOT_INITIALIZED, null, null);

    public final AppConnectStatus status;
    public final String accountId;
    public final String connection;

    public SdkState(AppConnectStatus status, String accountId, String connection) {
        this.status = status;
        this.accountId = accountId;
        this.connection = connection;
    }
}
