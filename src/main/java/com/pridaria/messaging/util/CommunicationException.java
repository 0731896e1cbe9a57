package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * <code>CommunicationException</code> is a base exception
 * used in communication module
 */
public class CommunicationException extends GenericException {

	/**
	 * constructor with message
	 */
	public CommunicationException (String message) {
		// Base type for the communication failures declared here.
		super(message);
	}

}
