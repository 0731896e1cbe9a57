/*
 * Takes reply messages that no job claimed, plus getters and setters for in and out activity
 * values.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.messaging.IMessage;

public interface IMessageReceiver {
	void receiveMessage(IMessage aMessage);
	long getLastInActivity();
  void setLastInActivity(long value);
	long getLastOutActivity();
  void setLastOutActivity(long value);
}
