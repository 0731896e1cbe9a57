/*
 * Declares a CommunicationException subtype that carries only a message text.
 */
package com.pridaria.messaging.util;

public class SessionTimeOutException extends CommunicationException {

  public SessionTimeOutException(String text) {
    super(text);
  }
}
