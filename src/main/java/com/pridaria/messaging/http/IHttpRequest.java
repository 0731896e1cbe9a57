/*
 * Declares the operations each HTTP request implementation offers: send with or without a body,
 * add request headers, then read the status, response headers and the body as a stream or as
 * bytes. The integer flags are bits combined with OR and passed to HttpConnection.openRequest.
 */
package com.pridaria.messaging.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP request interface
 */
public interface IHttpRequest {

	static final public String METHOD_POST = "POST";
	static final public String METHOD_GET = "GET";

	static final int DEFAULT_INITIAL_BUFFER_SIZE = 32768;

	/* internet flags */
	static final int INTERNET_FLAG_DONT_CACHE = 0x00000001;
	static final int INTERNET_FLAG_KEEP_CONNECTION = 0x00000002;
	static final int INTERNET_FLAG_NO_CACHE_WRITE = 0x00000004;
	static final int INTERNET_FLAG_TRANSFER_BINARY = 0x00000008;
	static final int INTERNET_FLAG_IGNORE_CERT_CN_INVALID = 0x00000010;
	static final int INTERNET_FLAG_IGNORE_CERT_DATE_INVALID = 0x00000020;
	/**
	 * HttpConnection checks this bit to default the authenticator port to 443 instead of 80.
	 */
	static final int INTERNET_FLAG_SECURE = 0x00000040;

	public void send() throws IOException;

	public void send(byte[] aPostData, int offset, int size)
		throws IOException;

	public void close();

	public void addReqHeader(String aName, String aValue);

	public String getRespHeader(String aIndex);

	public int getSuccessStatus();

	public int getErrorStatus();

	public InputStream getInputStream() throws IOException;

	/**
	 * Method getResponseBody.
	 * @return byte[]
	 */
	public byte[] getResponseBody() throws IOException;

	/**
	 * Method getImplementation.
	 * @return String
	 */
	public String getImplementation();
}
