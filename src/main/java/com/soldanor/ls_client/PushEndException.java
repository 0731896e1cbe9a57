package com.soldanor.ls_client;

/**
  Thrown internally when the push connection has been consumed;
  carries the end cause.
 */
class PushEndException extends Exception {
  private final int endCause;

  public PushEndException() {
    super("Connection consumed");

    // Zero marks that no end cause was given.
    this.endCause = 0;
  }

  public PushEndException(int cause) {
    super("Connection consumed");

    this.endCause = cause;
  }

  public int a() {
    return endCause;
  }
}
