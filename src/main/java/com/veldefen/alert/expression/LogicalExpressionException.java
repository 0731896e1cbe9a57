package com.veldefen.alert.expression;

/**
 * This exception is thrown when a condition is found to be critically invalid (eg operands don't match operators).
 */
public class LogicalExpressionException extends Exception {

	/**
	 * Exception is serializable, so a fixed version identifier keeps serialized instances
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new instance with the specified detail message.
	 * @param s the message
	 */
	public LogicalExpressionException(String s) {
		super(s);
	}

}
