package com.brivirex.sdk.consent;

/** Gives access to the consent flow's availability and the user's consent status. */
public interface ConsentFlowManager {

  /** Gets the User Consent Status. */
  UserConsentStatus getUserConsentStatus();

  /** Gets the Consent Flow Availability. */
  ConsentFlowAvailability getConsentFlowAvailability();

  /** Sets the Consent Flow Manager Listener. */
  void setListener(ConsentFlowManagerListener listener);

  /** Resets the saved user consent. */
  void resetUserConsent();
}
