package com.brivirex.sdk.consent;

/** The current user consent status. */
public enum UserConsentStatus {

  /** Consent status is unknown. */
  UNKNOWN(1),
  /** User has accepted the consent flow. */
  ACCEPTED(2),
  /** User has declined the consent flow. */
  DECLINED(3);

  /**
   * Numeric code for each constant, from 1 to 3; it is not the same as ordinal(), which starts at
   * 0.
   */
  public final int value;

  private UserConsentStatus(int value) {
    this.value = value;
  }
}
