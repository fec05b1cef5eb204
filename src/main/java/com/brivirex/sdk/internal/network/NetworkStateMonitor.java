/*
 * Looks up the system ConnectivityManager once and, on each call, reports whether the current
 * default network has the internet capability.
 */
package com.brivirex.sdk.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Tells whether the device can reach the internet.
 */
public class NetworkStateMonitor {
    private final ConnectivityManager connectivityManager;

    public NetworkStateMonitor(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // With no active network the capabilities are null and the result is false; the capability
        // says the network claims internet, not that it was validated.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
