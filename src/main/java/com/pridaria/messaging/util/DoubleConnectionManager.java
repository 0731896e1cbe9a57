/*
 * A connection manager whose session factories create DoubleUserSession objects with the inherited
 * mProperties and keep the newest one in mLastUserSession.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IUserSession;

public class DoubleConnectionManager extends UniversalConnectionManager{
	/**
	 * Synchronized so that concurrent calls cannot interleave the write to mLastUserSession with
	 * its return.
	 */
	public synchronized IUserSession createUserSession(String guid, String protocol, String host, String script, String app, String userName, String password, String sProxyAddr, String httpUserName, String httpPassword) {
		mLastUserSession = new DoubleUserSession(guid, protocol, host, script, app, userName, password, sProxyAddr, httpUserName, httpPassword, mProperties);
		return mLastUserSession;
	}
	@Override
	public synchronized IUserSession createUserSession(String guid, String host, String script, String app, String userName, String password, String sProxyAddr, String httpUserName) {
		// This overload takes no protocol argument and passes null for it.
		mLastUserSession = new DoubleUserSession(guid, null, host, script, app, userName, password, sProxyAddr, null, httpUserName, mProperties);
		return mLastUserSession;
	}

}
