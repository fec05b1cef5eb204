/*
 * Reads and clears the stored agreement flag and reports changes to it: getUserConsentStatus maps
 * the flag to ACCEPTED or UNKNOWN, and the preference-change callback, registered in the
 * constructor, tells the listener when the flag is written and now reads true. Availability
 * depends on the SDK's state from StateProvider and on a build flag.
 */
package com.brivirex.sdk.internal.consent;

import android.content.SharedPreferences;

import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.BuildConfig;
import com.brivirex.sdk.consent.ConsentFlowAvailability;
import com.brivirex.sdk.consent.ConsentFlowManager;
import com.brivirex.sdk.consent.ConsentFlowManagerListener;
import com.brivirex.sdk.consent.UserConsentStatus;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.state.StateProvider;

/**
 * The user's consent is the agreement to the terms of service and privacy policy kept in the SDK's
 * preferences. The flow finishes when that agreement is stored.
 */
public class SdkConsentFlowManager implements ConsentFlowManager, SharedPreferences.OnSharedPreferenceChangeListener {
    private final SdkPreferences preferences;
    private final StateProvider stateProvider;
    /**
     * Volatile so a listener set on one thread is seen by the change callback running on another.
     */
    private volatile ConsentFlowManagerListener listener;

    public SdkConsentFlowManager(SdkPreferences preferences, StateProvider stateProvider) {
        this.preferences = preferences;
        this.stateProvider = stateProvider;
        // Registered in the constructor, so every key change in these preferences reaches
        // onSharedPreferenceChanged, which filters for the agreement key.
        preferences.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public UserConsentStatus getUserConsentStatus() {
        return preferences.sharedPreferences.getBoolean(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP, false)
                ? UserConsentStatus.ACCEPTED
                : UserConsentStatus.UNKNOWN;
    }

    /**
     * Known once the SDK is initialized: the flow is available where the build shows the terms
     * dialog.
     */
    @Override
    public ConsentFlowAvailability getConsentFlowAvailability() {
        // Before initialization the answer is NOT_DETERMINED, whatever the build flag says.
        if (stateProvider.getState().status == AppConnectStatus.NOT_INITIALIZED) {
            return ConsentFlowAvailability.NOT_DETERMINED;
        }
        return BuildConfig.FEATURE_TOS_AND_PP_DIALOG_ENABLED
                ? ConsentFlowAvailability.AVAILABLE
                : ConsentFlowAvailability.NOT_AVAILABLE;
    }

    @Override
    public void setListener(ConsentFlowManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetUserConsent() {
        // Removing the key also fires the change callback, but the status then reads UNKNOWN, so
        // the listener is not told.
        preferences.sharedPreferences.edit().remove(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Read once into a local so a concurrent setListener cannot swap or null it between the
        // check and the call.
        ConsentFlowManagerListener current = listener;
        if (SdkPreferences.USER_AGREED_WITH_TOS_AND_PP.equals(key) && current != null
                && getUserConsentStatus() == UserConsentStatus.ACCEPTED) {
            current.onConsentFlowFinished();
        }
    }
}
