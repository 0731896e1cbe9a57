/*
 * Checked exception carrying an integer code (an error constant or a non-200 HTTP status) and a
 * text, which is empty from the one-argument constructor.
 */
package com.pridaria.messaging.util.web;

public class HttpException extends Exception {

	private String msResponse;
	private int miCode;

	public HttpException(int errorCode) {
		msResponse = "";
		miCode = errorCode;
	}

	public HttpException(int errorCode, String response) {
		miCode = errorCode;
		msResponse = response;
	}

	public int getErrorCode() {
		return miCode;
	}

	public String getResponse() {
		return msResponse;
	}
}
