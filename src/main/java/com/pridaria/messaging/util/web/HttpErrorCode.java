/*
 * Named integer codes matching the literal codes HttpContentGetter puts into HttpException;
 * CANT_CONNECT and FILE_READ_ERROR share the value 5.
 */
package com.pridaria.messaging.util.web;

public class HttpErrorCode {

	public static final int INVALID_URL = 2;
	public static final int CANT_CONNECT = 5;
	public static final int UNKNOWN_ERROR = 1;
	public static final int FILE_NOT_EXIST_ERROR = 4;
	public static final int FILE_READ_ERROR = 5;
	public static final int UNSUPPORTED_PROTOCOL = 3;

	public static final int SUCCESS = 0;

	public HttpErrorCode() {
	}
}
