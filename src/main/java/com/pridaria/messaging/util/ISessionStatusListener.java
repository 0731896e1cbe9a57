/*
 * Declares a single callback through which session status changes are delivered.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.ISessionStatus;

/**
 * Listener for session status.
 *
 */
public interface ISessionStatusListener {

  public void update(ISessionStatus aSessionStatus);
}
