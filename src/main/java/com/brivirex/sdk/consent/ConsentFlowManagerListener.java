package com.brivirex.sdk.consent;

/** Consent Flow Listener, keeps track of the consent flow status. */
public interface ConsentFlowManagerListener {

  /** Consent Flow has been finished. */
  void onConsentFlowFinished();
}
