/*
 * Holds the OTA update manager that SdkCore builds, reached through SdkCore.services.
 */
package com.brivirex.sdk.internal.core;

import com.brivirex.sdk.internal.ota.OtaUpdateManager;

/**
 * The SDK's background services.
 */
public class SdkServices {
    public final OtaUpdateManager otaUpdateManager;

    public SdkServices(OtaUpdateManager otaUpdateManager) {
        this.otaUpdateManager = otaUpdateManager;
    }
}
