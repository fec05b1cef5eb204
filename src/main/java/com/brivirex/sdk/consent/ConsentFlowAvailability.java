package com.brivirex.sdk.consent;

public enum ConsentFlowAvailability {

  /** Availability is not determined yet. */
  NOT_DETERMINED(1),
  AVAILABLE(2),
  /** The flow is not available to the end user. */
  NOT_AVAILABLE(3);

  /**
   * Numeric code for each constant, from 1 to 3; it is not the same as ordinal(), which starts at
   * 0.
   */
  public final int value;

  private ConsentFlowAvailability(int value) {
    this.value = value;
  }
}
