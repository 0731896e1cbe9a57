package com.pridaria.messaging.util;

import com.pridaria.GenericException;

/**
 * <code>AuthenticationException</code> is a thrown if 
 * session is not authorized to perform requested action.
 */
public class AuthenticationException extends GenericException {
	
	/**
	 * constructor with message
	 */
	public AuthenticationException (String message) {
		// Carries only a message and no cause.
		super(message);
	}
}
