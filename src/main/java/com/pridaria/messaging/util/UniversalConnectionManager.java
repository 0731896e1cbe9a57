/*
 * Builds UniversalUserSession objects for direct and OpenToken logons, and price-channel sessions
 * derived from an existing trading session. Each session receives the properties reference held
 * when it is created, and the latest logon session supplies the message factory.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.TradingSessionDesc;

import java.util.Properties;

public class UniversalConnectionManager implements IConnectionManager {

  protected Properties mProperties;
  /**
   * Replaced by each createUserSession or createUserSessionOpenToken call but not by
   * createPriceChannelSession; getMessageFactory reads it under the same lock.
   */
  protected UniversalUserSession mLastUserSession;

  @Override
  public void cleanup() {
  }

  @Override
  public synchronized IUserSession createUserSession(String mUserType, String host, String address,
      String usSessID, String uSessSubID, String mPassword, String secToken, String aStationLocator) {
    mLastUserSession =
        new UniversalUserSession(mUserType, (String)null, host, address, usSessID, uSessSubID,
                         mPassword, secToken, null, aStationLocator, mProperties);
    return mLastUserSession;
  }

  @Override
  public synchronized IUserSession createUserSessionOpenToken(String aUserID, String aUserIDPortal,
      String host, String address, String aUserSessionID, String aUserSubSessionID, String aToken,
      String aStationLocator) {
    mLastUserSession =
        new UniversalUserSession(aUserID, aUserIDPortal, host, address, aUserSessionID, aUserSubSessionID,
                         null, null, aToken, aStationLocator, mProperties);
    return mLastUserSession;
  }

  @Override
  public IUserSession createPriceChannelSession(IUserSession aTradingSession) {
    // The cast requires a UniversalUserSession; any other IUserSession implementation throws
    // ClassCastException here.
    UniversalUserSession lTS = (UniversalUserSession)aTradingSession;
    TradingSessionDesc lPCSD = lTS.getPriceChannelSessionDesc();
    UniversalUserSession lPCS = null;
    // Without a price channel descriptor, the method returns null.
    if (lPCSD != null) {
      String lHostStr = lPCSD.getName();
      HostElement lHostElement = lTS.getHostElement(lHostStr);
      // The descriptor's name serves as the host string, and the trading session's service and
      // station names are reused. The host element is looked up on the trading session and then
      // assigned directly to the new session.
      lPCS = new UniversalUserSession(null, null, lHostStr, lTS.mServiceName,
                                   lPCSD.getID(), lPCSD.getSubID(),
                                   null, null, null, lTS.mStationName, mProperties);
      lPCS.mHost = lHostElement;
    }
    return lPCS;
  }

  @Override
  public synchronized IMessageFactory getMessageFactory() {
    return (mLastUserSession != null) ? mLastUserSession.getMessageFactory() : null;
  }

  @Override
  public void setProperties(Properties aProperties) {
    mProperties = aProperties;
  }
}
