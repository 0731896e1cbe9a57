/*
 * Checked exception that only wraps an underlying cause.
 */
package com.veldefen.news.framework.exceptions;

public class EncodingException extends Exception {

	public EncodingException(Throwable cause) {
		super(cause);
	}
}
