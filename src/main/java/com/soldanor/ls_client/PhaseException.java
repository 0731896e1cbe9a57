package com.soldanor.ls_client;

/**
  Thrown internally when a session operation cannot be performed because
  the session has been closed.
 */
class PhaseException extends Exception {

  /**
   * Carries no message; callers turn it into a SubscrException reporting a closed connection.
   */
  public PhaseException() {
  }
}
