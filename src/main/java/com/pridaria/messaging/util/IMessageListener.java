package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessage;

/**
 * Listener interface for messages received from HTTP Server.
 *
 */
public interface IMessageListener {

  /**
   * Receives message from HTTP Server.
   *
   * @param message message descriptor
   */
  public void update(IMessage message);

}
