/*
 * Supplies credentials when java.net asks for them, keeping one set for the target server and one
 * for the proxy. getPasswordAuthentication matches the requesting host and port against the server
 * pair first and then the proxy pair, and returns null when neither matches, so the request goes
 * on without credentials. The setters only store values, with the setX, setiX and setsX forms
 * writing the same fields; HttpConnection fills them in.
 */
package com.pridaria.messaging.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Used in PasswordAuthentication for URLConnection
*/
public class HttpOrProxyAuthenticator extends Authenticator {

	private int mPort;
	private String mHost;
	private String mHttpUid;
	private String mHttpPwd;

	private String mProxyHost;
	private int mProxyPort;
	private String mProxyUid;
	private String mProxyPwd;

	public String getHost() {
		return mHost;
	}

	public String getHttpPwd() {
		return mHttpPwd;
	}

	public String getHttpUid() {
		return mHttpUid;
	}

	/* (non-Javadoc)
	 * @see java.net.Authenticator#getPasswordAuthentication()
	 */
	@Override
	public PasswordAuthentication getPasswordAuthentication() {

		String lHost = getRequestingHost();

		if (lHost != null) {
			// The host match is exact and case-sensitive through equals, and mPort must be the
			// real port, e.g. 443 for a secure request, which HttpConnection fills in when it was
			// left at 0.
			if ((lHost.equals(mHost)) && getRequestingPort() == mPort) {
				PasswordAuthentication passwordAuthentication =
					new PasswordAuthentication(mHttpUid, mHttpPwd.toCharArray());
				return passwordAuthentication;
			}
			// Checked only after the server pair fails, so if server and proxy share host and port
			// the server credentials win.
			if ((lHost.equals(mProxyHost)) && (getRequestingPort() == mProxyPort)) {
				PasswordAuthentication passwordAuthentication =
					new PasswordAuthentication(mProxyUid, mProxyPwd.toCharArray());
				return passwordAuthentication;
			}
		}

		return null;

	}

	public int getPort() {
		return mPort;
	}

	public String getProxyHost() {
		return mProxyHost;
	}

	public int getProxyPort() {
		return mProxyPort;
	}

	public String getProxyPwd() {
		return mProxyPwd;
	}

	public String getProxyUid() {
		return mProxyUid;
	}

	/**
	 * @param aHost
	 */
	public void setHost(String aHost) {
		mHost = aHost;
	}

	/**
	 * @param aHttpPwd
	 */
	public void setHttpPwd(String aHttpPwd) {
		mHttpPwd = aHttpPwd;
	}

	/**
	 * @param aHttpUid
	 */
	public void setHttpUid(String aHttpUid) {
		mHttpUid = aHttpUid;
	}

	/**
	 * @param aPort
	 */
	public void setPort(int aPort) {
		mPort = aPort;
	}

	/**
	 * @param string
	 */
	public void setProxyHost(String string) {
		mProxyHost = string;
	}

	/**
	 * @param i
	 */
	public void setProxyPort(int i) {
		mProxyPort = i;
	}

	/**
	 * @param string
	 */
	public void setProxyPwd(String string) {
		mProxyPwd = string;
	}

	/**
	 * @param string
	 */
	public void setProxyUid(String string) {
		mProxyUid = string;
	}

	/**
	 * Writes the same field as setPort, under another name.
	 */
	public void setiPort(int i) {
		mPort = i;
	}

	public void setiProxyPort(int i) {
		mProxyPort = i;
	}

	/**
	 * @param aHostName
	 */
	public void setsHost(String aHostName) {
		mHost = aHostName;
	}

	/**
	 * @param aHttpPwd
	 */
	public void setsHttpPwd(String aHttpPwd) {
		mHttpPwd = aHttpPwd;
	}

	/**
	 * @param aHttpUid
	 */
	public void setsHttpUid(String aHttpUid) {
		mHttpUid = aHttpUid;
	}

	public void setsProxyHost(String aHostName) {
		mProxyHost = aHostName;
	}

	public void setsProxyPwd(String aProxyPwd) {
		mProxyPwd = aProxyPwd;
	}

	public void setsProxyUid(String aProxyUid) {
		mProxyUid = aProxyUid;
	}

}
