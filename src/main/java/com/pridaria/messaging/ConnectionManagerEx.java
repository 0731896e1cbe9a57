package com.pridaria.messaging;

import com.pridaria.GenericException;
import com.pridaria.messaging.util.ConnectionManagerDummy;
import com.pridaria.messaging.util.IConnectionManager;
import com.pridaria.messaging.util.TransportProviderFactory;
import com.pridaria.messaging.util.versioning.FXCMVersion;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * ConnectionManagerEx is an API to create FXCM trading sessions. Currently, it uses FIX protocol implementation.
 */
public class ConnectionManagerEx {
	
	
	/**
	 * Shared logger; load and config failures are written here instead of being thrown to callers.
	 */
	private static final Log moLogger = Utils.getLog(ConnectionManagerEx.class);
	
	
	/**
	 * Starts as a dummy so resetStatic always has an instance whose class name it can compare; it
	 * is replaced by the class named in the ClassName property.
	 */
	private static IConnectionManager cConnectionManager = new ConnectionManagerDummy();
	/**
	 * Registry of sessions made through this class. Every read and write synchronizes on the
	 * vector itself, so a scan never runs while another thread adds or purges.
	 */
	private static final Vector cUserSessions = new Vector();
	/**
	 * One properties object shared by all setters. createUserSession passes it to the connection
	 * manager each time, so setter changes reach the manager no later than the next session
	 * creation.
	 */
	private static Properties cProperties;
	

	// loading the properties
	static {
		try {
			// If the file cannot be loaded, the error is logged and an empty set is used, so the
			// defaults below supply every key.
			cProperties = Util.loadProperties("fxmsg.properties");
		} catch (Exception e) {
			moLogger.error("", e);
			cProperties = new Properties();
		}
		// Defaults must be filled before resetStatic, which calls equals on the ClassName value
		// and would throw on null.
		fillDefaultProperties(cProperties);
		resetStatic();
	}
	
	/**
	 * Closes all the sessions currently open.
	 */
	public static void cleanup() {
		// One failing close is logged and does not stop the remaining sessions from being closed.
		synchronized (cUserSessions) {
			for (Enumeration i = cUserSessions.elements(); i.hasMoreElements();) {
				try {
					((IUserSession)i.nextElement()).close();
				} 
				catch (Exception e) {
					moLogger.error("", e);
				}
			}

			cUserSessions.clear();
		}

		// Manager and transport cleanup run only after the registry has been emptied.
		cConnectionManager.cleanup();
		TransportProviderFactory.cleanup();
	}
	
	/**
	 * Closes the session.
	 *
	 * @param iUserSession session to be closed.
	 */
	public static void cleanup(IUserSession iUserSession) {
		// A GenericException from close is only printed; the session is still removed and the
		// manager cleanup still runs, whether or not other sessions remain open. A null session
		// throws NullPointerException here.
		try {
			iUserSession.close();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		synchronized (cUserSessions) {
			cUserSessions.remove(iUserSession);
		}

		cConnectionManager.cleanup();
	}


	/**
	 * Creates trading session object.
	 *
	 * @param strLogin 7 character user ID.
	 * @param strPassword Password of the user
	 * @param strTerminal The terminal ID the account is sitting behind
	 * @param strAccountID Account number to trade for
	 * @param strPin The user PIN to login to the server.
	 * @param strServerURL Trading Server url
	 *
	 * @return IUserSession object
	 */
	public static IUserSession createUserSession(String strLogin, String strPassword,
										String strTerminal, String strAccountID,
										String strPin, String strServerURL) {
		// Uses whichever manager is current at call time; after init switches ClassName, new
		// sessions come from the new manager.
		return createUserSession(strLogin, strPassword, strTerminal, strAccountID, strPin, strServerURL, cConnectionManager);
	}

	/**
	 * Creates trading session object, using the password as the terminal.
	 *
	 * @param strLogin 7 character user ID.
	 * @param strPassword Password of the user
	 * @param strAccountID Account number to trade for
	 * @param strPin The user PIN to login to the server.
	 * @param strServerURL Trading Server url
	 *
	 * @return IUserSession object
	 */
	public static IUserSession createUserSession(String strLogin, String strPassword,
										String strAccountID,
										String strPin, String strServerURL) {
		// The password is passed as the terminal. The seven-argument overload falls back to the
		// password for a null terminal anyway, so this matches passing null.
		return createUserSession(strLogin, strPassword, strPassword, strAccountID, strPin, strServerURL);
	}

	/**
	 * Creates trading session object using an open token.
	 *
	 * @param strUserName 7 character user ID.
	 * @param strPassword Password of the user.
	 * @param strOpenToken open token.
	 * @param strTerminal terminal.
	 * @param strAccountID account id.
	 * @param strServerURL Trading Server url.
	 *
	 * @return IUserSession object - a new trading session object.
	 */
	public static IUserSession createUserSessionOpenToken(String strUserName, String strPassword,
	                                        String strOpenToken, String strTerminal,
	                                     	String strAccountID, String strServerURL) {
		return createUserSessionOpenToken(strUserName, strPassword, strOpenToken, strTerminal, strAccountID, strServerURL, cConnectionManager);
	}

	/**
	 * Creates price stream session object.
	 *
	 * @param parentSession -- parent session.
	 *
	 * @return IUserSession object
	 */
	public static IUserSession createPriceSession(IUserSession parentSession) {
		IUserSession priceSession = cConnectionManager.createPriceChannelSession(parentSession);

		// Only a non-null price session is registered.
		if (priceSession == null)
			return null;

		addSession(priceSession);
		return priceSession;
	}
	


	/**
	 * Creates message factory.
	 *
	 * @return IMessageFactory 
	 */
	public static IMessageFactory getMessageFactory() {
		return cConnectionManager.getMessageFactory();
	}
	
	
	/**
	 * Retrieves the session specified by the ID. Note: it does not check if such user has currently opened session.
	 *
	 * @param userID -- user ID of the sought session.
	 *
	 * @return IUserSession with given ID or null if there was no session created by this user.
	 */
	public static IUserSession getUserSession(String userID) {
		// Matches on getSessionID, not on the login name. A session whose ID has not been received
		// yet never matches, and the first match in creation order wins.
		if (userID == null)
			return null;

		synchronized (cUserSessions) {
			for (Enumeration i = cUserSessions.elements(); i.hasMoreElements();) {
				IUserSession ses = (IUserSession) i.nextElement();

				if (userID.equals(ses.getSessionID()))
					return ses;
			}
		}

		return null;
	}

	/**
	 * Retrieves the sessions specified by the user id. Note: it does not check if such user has currently opened session.
	 *
	 * @param userID User ID of the sought sessions.
	 *
	 * @return Enumeration of IUserSession objects with given user id, or null if the given id is null.
	 */
	public static Enumeration getUserSessions(String userID) {
		if (userID == null)
			return null;

		synchronized (cUserSessions) {
			// Results are copied under the lock, so the returned enumeration is not affected by
			// later adds or purges.
			Vector res = new Vector();

			for (Enumeration i = cUserSessions.elements(); i.hasMoreElements();) {
				IUserSession ses = (IUserSession) i.nextElement();
				if (userID.equals(ses.getSessionID()))
					res.add(ses);
			}

			return res.elements();
		}
	}


	/**
	 * Gets the version number.
	 *
	 * @return String representing version.
	 */
	public static String getVersion() {
		FXCMVersion ver = new FXCMVersion();

		return ver.toString();
	}

	/**
	 * Sets if the responses to be obtained asynchronously.
	 *
	 * @param asynchronous if the responses are to be retrieved asynchronously.
	 */
	public static void setAsync(boolean asynchronous) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.AsyncPreferable", String.valueOf(asynchronous));
	}

	/**
	 * Sets preemptive Authorization for the Proxy basic Authorization
	 *
	 * @param userID Proxy user ID.
	 * @param pass Proxy password.
	 */
	public static void setBasicProxyAuthorization(String userID, String pass) {
		// A null userID clears both user and password. For a non-null userID, pass must be
		// non-null, because Properties rejects null values with NullPointerException.
		if (userID == null) {
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyUserID");
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyPassword");
		} else {
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID", userID);
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword", pass);
		}
	}
	
	/**
	 * BatchSize (integer) - Size of a messages batch that server packs to one response to the client request. 
	 * Parameter is set by default to 20.
	 *
	 * @param batchSize - batchSize.
	 */
	public static void setBatchSize(int batchSize) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.BatchSize", String.valueOf(batchSize));
	}

	/**
	 * Does nothing but print a deprecation notice; use commons-logging instead.
	 *
	 * @param message ignored.
	 * 
	 * @deprecated
	 */
	public static void setDebug(boolean message) {
		System.out.println("ConnectionManagerEx.setDebug: setDebug is deprecated and empty.  Use commons-logging");
	}

	/**
	 * Sets the http timeout.
	 *
	 * @param timeout - http timeout.
	 */
	public static void setHttpTimeout(int timeout) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.HttpTimeout", String.valueOf(timeout));
	}

	/**
	 * Sets the interval between polls.
	 *
	 * @param interval between two messages polls from the server.
	 */
	public static void setInterval(long interval) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.PollInterval", String.valueOf(interval));
	}

	/**
	 * Sets whether to listen for admin messages
	 *
	 * @param listen - listen for admin messages.
	 */
	public static void setListenAdminMessages(boolean listen) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.AdminMessages", String.valueOf(listen));
	}
	
	/**
	 * Sets flags that are passed to the server.
	 * There are flags that permit to receive information just on time orders (UTC fields)
	 *
	 * @param flags A bit mask composed from :
	 * 
	 * <ul>
     * <li>IMFLG_AUTO_PRICE_UTC  - Means that autostop/autolimit fields are assigned
     * <li>IMFLG_IMPORT_ORDER_FIELDS_TO_UTC - Means that order on import is encoded in UTC format.
     * <li>IMFLG_NATIVE_INFO_IN_UTC - Means all the delivered data is converted to UTC fields.
     * </ul>
	 *
	 */
	public static void setMsgFlags(long flags) {
		// This key has no "com.pridaria.messaging.IConnectionManager." prefix, unlike the other
		// settings; its default is "0".
		cProperties.setProperty("MessageFlags", String.valueOf(flags));
	}

	/**
	 * Sets count of attempts to reconnect after the connection losing; negative values are ignored.
	 */
	public static void setNoReconnectAttempts(int nm) {
		// Zero is accepted. A negative value leaves the previous setting unchanged.
		if (nm >= 0)
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.NoReconnectAttempts", String.valueOf(nm));
	}

	/**
	 * Sets count of attempts to relogin to server in case of losing connection; negative values are ignored.
	 */
	public static void setNoReloginAttempts(int nm) {
		if (nm >= 0)
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.NoReloginAttempts", String.valueOf(nm));
	}

	/**
	 * Sets the realm for the proxy Authorization
	 *
	 * @param realm the proxy realm.
	 */
	public static void setProxyAuthenticationRealm(String realm) {
		if (realm == null) {
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyRealm");
		} else {
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyRealm", realm);
		}
	}

	/**
	 *
	 * @param http11 if defined - use 1.1 over http. Otherwise - use 1.0.
	 */
	public static void setProxyOverHTTP11(boolean http11) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", String.valueOf(http11));
	}

	/**
	 * Sets the proxy server.
	 *
	 * @param name the proxy server DNS name.
	 * @param nm proxy server port number.
	 */
	public static void setProxyServer(String name, int nm) {
		if (name == null) {
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyServer");
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyPort");
		} else {
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyServer", name);
			// The port is stored only together with a non-null name.
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", String.valueOf(nm));
		}
	}

	/**
	 * Sets the type of proxy
	 *
	 * @param type type of proxy.
	 */
	public static void setProxyType(String type) {
		if (type == null) {
			cProperties.remove("com.pridaria.messaging.IConnectionManager.ProxyType");
		} else {
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ProxyType", type);
		}
	}

	/**
	 * Sets the timeout for the reconnect.
	 */
	public static void setReconnectTimeout(int nm) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ReconnectTimeout", String.valueOf(nm));
	}

	/**
	 * Sets the timeout for the relogin.
	 *
	 * @param nm timeout for relogin; only values above 3000 are applied.
	 */
	public static void setReloginTimeout(int nm) {
		// Values of 3000 or less are ignored, including the 2000 default. For example, 3000 keeps
		// the old value and 3001 is stored. A lower value can still arrive through init.
		if (nm > 3000)
			cProperties.setProperty("com.pridaria.messaging.IConnectionManager.ReloginTimeout", String.valueOf(nm));
	}

	/**
	 * Sets secure protocol parameter.
	 *
	 * @param flag - if true, then ssl data transfer is obtained.
	 */
	public static void setSecurePreferable(boolean flag) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.SecurePreferable", String.valueOf(flag));
	}

	/**
	 * Sets tcp timeout.
	 *
	 * @param tcpTimeout - tcp timeout.
	 */
	public static void setTcpTimeout(int tcpTimeout) {
		cProperties.setProperty("com.pridaria.messaging.IConnectionManager.TcpTimeout", String.valueOf(tcpTimeout));
	}
	

	/**
	 * Initializes the settings from the given properties file.
	 * 
	 * @param configFileName of type string
	 *
	 */
	public static void init(String configFileName) {
		Properties props = null;
		if (configFileName != null) {
			try {
				// A load failure is swallowed and treated like a null argument, so init only
				// re-evaluates the manager class.
				props = Util.loadProperties(configFileName);
			} catch (Exception e) {
				props = null;
			}
		}
		
		init(props);
	}
	
	/**
	 * Initializes the settings from the given properties and copies the resulting settings back into them.
	 * @param props
	 */
	public static void init(Properties props) {
		// Null or empty props merge nothing. fillDefaultProperties only adds missing keys, so
		// values set earlier survive unless props overrides them.
		if (props != null && !props.isEmpty()) {
			fillDefaultProperties(cProperties);	// non-destructively reset properties before filling them from the given config
			for (Enumeration i = props.keys(); i.hasMoreElements();) {
				String strKey = (String)i.nextElement();
				// Keys and values are cast to String; any other type in props throws
				// ClassCastException and aborts the rest of the merge.
				cProperties.setProperty(strKey, (String)props.get(strKey));
			}
		}
		// Any non-null props, even an empty one, receives every effective setting, including
		// defaults. A failing put is logged and the copy goes on.
		if (props != null) {
			for (Enumeration i = cProperties.keys(); i.hasMoreElements();) {
				Object key = i.nextElement();
				Object value = cProperties.get(key);
				if (key != null && value != null) {
					try {
						props.put(key, value);
					} catch (Exception e) {
						moLogger.error("", e);
					}
				}
			}
		}
		// Runs last so a ClassName supplied in props takes effect.
		resetStatic();
	}
	
	
	
	private static void addSession(IUserSession newSession) {
		synchronized (cUserSessions) {
			// purge closed sessions
			for (int k = cUserSessions.size(); k > 0; --k) {
				if (((IUserSession)cUserSessions.get(k-1)).isClosed()) {
					cUserSessions.remove(k-1);
				}
			}
			// add the new session
			cUserSessions.add(newSession);
		}
	}
	
	/**
	 * Creates trading session object.
	 *
	 * @param strLogin
	 * @param strPassword Password of the user
	 * @param strTerminal The terminal ID the account is sitting behind
	 * @param strAccountID Account number to trade for
	 * @param strPin
	 * @param strServerURL
	 * @param connectionManager
	 *
	 * @return a new trading session object.
	 */
	public static IUserSession createUserSession(String strLogin, String strPassword, String strTerminal, String strAccountID,
			String strPin, String strServerURL, IConnectionManager connectionManager) {
		// A null terminal falls back to the password. If both are null, the authority id and
		// account stay null.
		if (strTerminal == null) {
			strTerminal = strPassword;
		}

		String authorityId = null;
		String authorityAccount = null;

		if (strTerminal != null) {
			authorityId = "FXCM";
			authorityAccount = strTerminal;
		} 

		// Pushes the current settings before every creation so setter calls made since the last
		// session take effect.
		connectionManager.setProperties(cProperties);
		IUserSession iUserSession = connectionManager.createUserSession(strLogin,
			strPassword,
			strTerminal,
			authorityId,
			authorityAccount,
			strAccountID,
			strPin,
			strServerURL);

		// Registered so cleanup() closes it and getUserSession can find it.
		addSession(iUserSession);
		return iUserSession;
	}
	
	/**
	 * Creates trading session object using an open token.
	 *
	 * @param strUserName
	 * @param strPassword Password of the user.
	 * @param strOpenToken
	 * @param strTerminal - terminal; the open token is used when null.
	 * @param strAccountID account id.
	 * @param strServerURL
	 * @param connectionManager
	 *
	 * @return a new trading session object.
	 */
	public static IUserSession createUserSessionOpenToken(String strUserName, String strPassword,
        String strOpenToken, String strTerminal,
     	String strAccountID, String strServerURL,
     	IConnectionManager connectionManager) {
		if (strTerminal == null) {
			// Here the fallback for a null terminal is the open token, not the password.
			strTerminal = strOpenToken;
		}
		
		String authorityId = null;
		String authorityAccount = null;

		if (strTerminal != null) {
			authorityId = "FXCM";
			authorityAccount = strTerminal;
		} 
		
		connectionManager.setProperties(cProperties);
		IUserSession iUserSession = connectionManager.createUserSessionOpenToken(strUserName,
			strPassword,
			strOpenToken,
			strTerminal,
			authorityId,
			authorityAccount,
			strAccountID,
			strServerURL);

		addSession(iUserSession);
		return iUserSession;
	}
	
	
	/**
	 * Each default applies only when the key is absent. The ClassName default selects the FIX
	 * connection manager.
	 */
	private static void fillDefaultProperties(Properties props) {
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.NoReloginAttempts", "3");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.ReloginTimeout", "2000");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.NoReconnectAttempts", "3");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.ReconnectTimeout", "2000");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.PollInterval", "2000");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.BatchSize", "20");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.TcpTimeout", "180000");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.HttpTimeout", "180000");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.AdminMessages", "false");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.SecurePreferable", "true");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.AsyncPreferable", "true");
		fillDefaultProperty(props, "com.pridaria.messaging.IConnectionManager.ClassName", "com.pridaria.messaging.util.fix.FIXConnectionManager");
		fillDefaultProperty(props, "MessageFlags", "0");
	}
	
	private static void fillDefaultProperty(Properties props, String key, String value) {
		// containsKey keeps values from the file, setters or init; only missing keys get a
		// default.
		if (!props.containsKey(key))
			props.setProperty(key, value);
	}
	
	
	private static void resetStatic() {
		// Never null here, because ClassName always receives a default before this runs.
		String className = cProperties.getProperty("com.pridaria.messaging.IConnectionManager.ClassName");
		String currClassName = cConnectionManager.getClass().getName();
		// The manager is replaced only when the class name differs, so repeated init calls with
		// the same class keep the existing instance.
		if (!className.equals(currClassName)) {
			try {
				Class clazz = Class.forName(className);
				// newInstance needs a public no-argument constructor. Any failure is logged at
				// error level, and the previous manager, possibly the dummy, stays in use.
				cConnectionManager = (IConnectionManager)clazz.newInstance();
				// Properties are pushed only to a newly created manager; an unchanged manager gets
				// them at the next session creation.
				cConnectionManager.setProperties(cProperties);
			} catch (Exception e) {
				moLogger.error("", e);
			}
		}
	}
}
