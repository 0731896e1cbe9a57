package com.pridaria.messaging.http;

import java.net.URLConnection;
import java.security.GeneralSecurityException;

/**
 * https support
 */
public interface ITrustVerifier {

	/**
	 * Method bindToConnection.
	 * @param aVonnection
	 * @throws GeneralSecurityException
	 */
	void bindToConnection(URLConnection aVonnection) throws GeneralSecurityException;

	/**
	 * Method disableHostnameVerification.
	 * @param aVonnection
	 */
	void disableHostnameVerification(URLConnection aVonnection) throws GeneralSecurityException;

}
