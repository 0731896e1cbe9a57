package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;

import java.util.Properties;

/**
 * Creates user and price-channel sessions and holds the properties handed to them.
 */
public interface IConnectionManager {

  /**
   * Property keys. Their string values are what is looked up, so changing a value invalidates
   * existing settings under the old key.
   */
  public static final String HTTP_IMPLEMENTATION = "com.pridaria.messaging.IConnectionManager.HttpImplementation";
  public static final String HTTP_TIMEOUT = "com.pridaria.messaging.IConnectionManager.HttpTimeout";
  public static final String TCP_TIMEOUT = "com.pridaria.messaging.IConnectionManager.TcpTimeout";
  public static final String ADMIN_MSG = "com.pridaria.messaging.IConnectionManager.AdminMessages";
  public static final String APP_INFO = "com.pridaria.messaging.IConnectionManager.AppInfo";
  public static final String CLASS_NAME = "com.pridaria.messaging.IConnectionManager.ClassName";
  public static final String LOG_FILE = "com.pridaria.messaging.IConnectionManager.LogFile";
  public static final String LOG_LEVEL = "com.pridaria.messaging.IConnectionManager.LogLevel";
  public static final String RELOGIN_TIMEOUT = "com.pridaria.messaging.IConnectionManager.ReloginTimeout";
  public static final String RECONNECT_TIMEOUT = "com.pridaria.messaging.IConnectionManager.ReconnectTimeout";
  public static final String NO_RELOGIN_ATTEMPTS = "com.pridaria.messaging.IConnectionManager.NoReloginAttempts";
  public static final String NO_RECONNECT_ATTEMPTS = "com.pridaria.messaging.IConnectionManager.NoReconnectAttempts";
  public static final String POLL_INTERVAL = "com.pridaria.messaging.IConnectionManager.PollInterval";
  public static final String BATCH_SIZE = "com.pridaria.messaging.IConnectionManager.BatchSize";
  public static final String PROXY_TYPE = "com.pridaria.messaging.IConnectionManager.ProxyType";
  public static final String PROXY_SERVER = "com.pridaria.messaging.IConnectionManager.ProxyServer";
  public static final String PROXY_PORT = "com.pridaria.messaging.IConnectionManager.ProxyPort";
  public static final String PROXY_UID = "com.pridaria.messaging.IConnectionManager.ProxyUserID";
  public static final String PROXY_PWD = "com.pridaria.messaging.IConnectionManager.ProxyPassword";
  public static final String PROXY_REALM = "com.pridaria.messaging.IConnectionManager.ProxyRealm";
  /**
   * Value is a boolean-like setting for HTTP 1.1 through the proxy.
   */
  public static final String PROXY_HTTP11 =
    "com.pridaria.messaging.IConnectionManager.ProxyHTTP11";
  public static final String SECURE_PREF = "com.pridaria.messaging.IConnectionManager.SecurePreferable";
  public static final String ASYNC_PREF = "com.pridaria.messaging.IConnectionManager.AsyncPreferable";
  public static final String USE_ORIGIN_RATE = "com.pridaria.messaging.IConnectionManager.UseOriginRate";
  public static final String AGENT = "com.pridaria.messaging.IConnectionManager.Agent";
  /**
   * Timeout for synchronous requests, kept under the same key prefix as the others.
   */
  public static final String MSG_SYNCREQUEST_TIMEOUT = "com.pridaria.messaging.IConnectionManager.SyncRequestTimeout";

  /**
   * Unlike the keys above, these names carry no prefix. DASONLY, FIXONLY, FIXDAS and DASHMD are
   * the defined values for FixSupport.
   */
  public static final String FIX_SUPPORT = "FixSupport";
  public static final String FIX_SUPPORT_DASONLY = "DASONLY";
  public static final String FIX_SUPPORT_FIXONLY = "FIXONLY";
  public static final String FIX_SUPPORT_FIXDAS = "FIXDAS";
  public static final String FIX_SUPPORT_DASHMD = "DASHMD";
  public static final String MSG_FLAGS = "MessageFlags";
  /**
   * "0" is the value for no instrument polling.
   */
  public static final String POLL_INSTRUMENT = "POLL_INSTRUMENT";
  public static final String POLL_INSTRUMENT_NONE = "0";

  /**
   * Creates user session
   * @param mUserType - user login type
   * @param host - host designation
   * @param address - http address of user list
   * @param uSessID - user session id
   * @param uSessSubID - user sub-session id
   * @param mPassword - user password
   * @return the created user session
   */
  public IUserSession createUserSession(String mUserType, String host, String address,
                                        String uSessID, String uSessSubID, String mPassword, String token,
                                        String aStationLocator);

  /**
   * Creates user session
   * @param aUserID user identification
   * @param aUserIDPortal user identification
   * @param host - host descriptor
   * @param address - address for host descriptor accessing
   * @param aUserSessionID user session identification
   * @param aUserSubSessionID user sub session identification
   * @param aToken OpenToken
   * @return the created user session
   */
  public IUserSession createUserSessionOpenToken(String aUserID, String aUserIDPortal,
      String host, String address, String aUserSessionID, String aUserSubSessionID,
      String aToken, String aStationLocator);

  /**
   * Derives a price-channel session from an existing trading session. UniversalConnectionManager
   * returns null when the trading session has no price-channel descriptor.
   */
  public IUserSession createPriceChannelSession(IUserSession aTradingSession);

  /**
   * Returns application message factory.
   *
   * @return IMessageFactory
   */
  public IMessageFactory getMessageFactory();

  /**
   * Sets connection manager properties
   * @param aProperties properties
   */
  public void setProperties(Properties aProperties);

  /**
   * Does cleanup
   */
  public void cleanup();
}
