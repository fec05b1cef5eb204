// Stand-in for the AppLovin ad SDK's settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
