package com.pridaria.messaging;

/**
 * Interface of transportable listener.
 */
public interface IUserTransportableListener {
	/**
	 * Called when server sends transportable without request and matched transportable was found
	 *
	 * @param session the current session.
	 * @param transportable transportable sent by server to the client without asking for it.
	 */
	public void update(IUserSession session, ITransportable transportable);
}
