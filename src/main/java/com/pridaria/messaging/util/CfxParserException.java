package com.pridaria.messaging.util;

/**
 * <code>CfxParserException</code> is thrown if parsing fails.
 */
public class CfxParserException extends RuntimeException {

	
	/**
	 * constructor with message
	 */
	public CfxParserException (String message) {
		// Unchecked, so parse methods need not declare it.
		super (message);
	}
}
