package com.pridaria.messaging;

/**
 * Interface of message listener
 */
public interface IUserMessageListener {
	/**
	 * Called when server sends a message without request
	 *
	 * @param session the current session.
	 * @param message the message that is sent without requesting from client.
	 */
	public void update(IUserSession session, IMessage message);
}
