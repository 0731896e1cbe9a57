/*
 * Creates HTTP requests that share one HttpOrProxyAuthenticator holding server and proxy
 * credentials. httpConnect builds the connection and installs that authenticator as the JVM-wide
 * default through Authenticator.setDefault, so it answers credential challenges for URL
 * connections anywhere in the process until close clears it. setProxyOptions can be called
 * afterwards to add proxy credentials; openRequest then passes the same authenticator to either
 * the Apache-based or the standard request implementation.
 */
package com.pridaria.messaging.http;

import com.pridaria.messaging.http.apache.HttpRequest;

import java.io.IOException;
import java.net.Authenticator;

/**
 * HTTP connection
 */
public class HttpConnection {

	private HttpOrProxyAuthenticator mAuthenticator;

	private HttpConnection(String aHostName, int aPort,
			String anHttpUid, String anHttpPwd) {
		mAuthenticator = new HttpOrProxyAuthenticator();
		// The default is process-wide, so creating a second connection replaces the first one's
		// authenticator.
		Authenticator.setDefault(mAuthenticator);
		initAuthenticator(aHostName, aPort, anHttpUid, anHttpPwd);
	}

	/**
	 * Creates a connection and installs its authenticator as the default one.
	 * @param aHostName
	 * @param aHttpPort
	 * @param anHttpUserName
	 * @param anHttpPassword
	 */
	public static HttpConnection httpConnect(String aHostName, int aHttpPort,
			String anHttpUserName, String anHttpPassword) {

		HttpConnection oClient =
			new HttpConnection(
				aHostName,
				aHttpPort,
				anHttpUserName,
				anHttpPassword);
		return oClient;
	}

	private void initAuthenticator(
		String aHostName,
		int aHttpPort,
		String anHttpUserName,
		String anHttpPassword) {
		mAuthenticator.setHost(aHostName);
		mAuthenticator.setPort(aHttpPort);
		mAuthenticator.setHttpUid(anHttpUserName);
		mAuthenticator.setHttpPwd(anHttpPassword);
	}

	private void initAuthenticatorProxy(
		String aProxyHostName,
		int aProxyPort,
		String anProxyUserName,
		String anProxyPassword) {
		mAuthenticator.setProxyHost(aProxyHostName);
		mAuthenticator.setProxyPort(aProxyPort);
		mAuthenticator.setProxyUid(anProxyUserName);
		mAuthenticator.setProxyPwd(anProxyPassword);
	}

	public void close() {
		if (mAuthenticator != null) {
			mAuthenticator = null;
			// Clears the global default as well, so later requests in the process get no automatic
			// credentials until a new connection is made.
			Authenticator.setDefault(null);
		}
	}

	/**
	 * Method openRequest open request to HTTP server by the open
	 * request parameters
	 * @param verb
	 * @param aServerName
	 * @param anObjectName
	 * @param aFlags
	 * @param anImpl
	 * @param aTimeoutSec
	 * @return IHttpRequest
	 * @exception IOException
	 */
	public IHttpRequest openRequest(
		String verb,
		String aServerName,
		String anObjectName,
		int aFlags,
		String anImpl,
		int aTimeoutSec)
		throws IOException {

		// Only the name "Apache", in any letter case, selects the Apache-based request; null or
		// any other name gets the standard one.
		if (anImpl!=null && anImpl.equalsIgnoreCase("Apache"))
			return new	HttpRequest(
					verb,
					aServerName,
					anObjectName,
					aFlags,
					mAuthenticator,
					aTimeoutSec);
		else
			return new com.pridaria.messaging.http.standard.HttpRequest(
					verb,
					aServerName,
					anObjectName,
					aFlags,
					mAuthenticator,
					aTimeoutSec);
	}
	
	public IHttpRequest openRequest(
			String verb,
			String aServerName,
			String anObjectName,
			int aFlags,
			String anUserAgent,
			String anImpl,
			int aTimeoutSec)
			throws IOException {
		
		// A port left at 0 is filled from the flags: with INTERNET_FLAG_SECURE (0x40) set it
		// becomes 443, otherwise 80, so the authenticator can match the requesting port. The
		// overload without a user agent does not do this.
		if (mAuthenticator != null)
			if (mAuthenticator.getPort() == 0)
				mAuthenticator.setPort(
						(aFlags & IHttpRequest.INTERNET_FLAG_SECURE)==0
							? 80
							: 443);

		if (anImpl!=null && anImpl.equalsIgnoreCase("Apache"))
			return new HttpRequest(
					verb,
					aServerName,
					anObjectName,
					aFlags,
					anUserAgent,
					mAuthenticator,
					aTimeoutSec);
		else
			return new com.pridaria.messaging.http.standard.HttpRequest(
					verb,
					aServerName,
					anObjectName,
					aFlags,
					anUserAgent,
					mAuthenticator,
					aTimeoutSec);
		
	}

	public void setProxyOptions(
		String aProxyHostName,
		int aProxyPort,
		String anProxyUserName,
		String anProxyPassword) {
		initAuthenticatorProxy(
			aProxyHostName,
			aProxyPort,
			anProxyUserName,
			anProxyPassword);
	}
}
