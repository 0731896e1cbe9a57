package com.soldanor.ls_client;

/**
  Thrown internally when the push connection has been consumed;
  carries the holding time in milliseconds.
 */
class PushLengthException extends RuntimeException {
  private long holdingMillis;

  public PushLengthException(long millis) {
    super("Connection consumed");

    this.holdingMillis = millis;
  }

  /**
   * Returns the holding time in milliseconds given at construction.
   */
  public long a() {
    return holdingMillis;
  }
}
