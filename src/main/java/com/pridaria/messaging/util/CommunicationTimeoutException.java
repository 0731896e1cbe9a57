package com.pridaria.messaging.util;

/**
 * <code>CommunicationTimeoutException</code> is thrown if 
 * communication does not complete within the timeout period.
 */
public class CommunicationTimeoutException extends CommunicationException {

	/**
	 * constructor with message
	 */
	public CommunicationTimeoutException (String message) {
		// A CommunicationException, so handlers for the base type catch it too.
		super(message);
	}

}
