package com.pridaria.messaging.util;

/**
 * <code>CommunicationSessionExpiredException</code> is thrown
 * if the communication session expired.
 */
public class CommunicationSessionExpiredException extends CommunicationException {

	/**
	 * constructor with message
	 */
	public CommunicationSessionExpiredException (String message) {
		// A CommunicationException, so handlers for the base type catch it too.
		super(message);
	}

}
