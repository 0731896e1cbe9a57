/*
 * Stands in as an IConnectionManager that builds messages but opens no session: each session
 * factory method returns null, and setProperties only stores what it is given. The message factory
 * is one UniversalMessageFactory made with the object.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.IUserSession;

import java.util.Properties;

/**
 * The connection manager in place until ConnectionManagerEx has loaded the configured one: it keeps the
 * properties and builds messages, but opens no session.
 */
public class ConnectionManagerDummy implements IConnectionManager {

    /**
     * Created once per instance, so repeated getMessageFactory calls on one object return the same
     * factory.
     */
    private final IMessageFactory mMessageFactory = new UniversalMessageFactory();

    private Properties mProperties = new Properties();

    /**
     * Ignores all its arguments; callers get null instead of a session or an exception.
     */
    public IUserSession createUserSession(String mUserType, String host, String address,
                                          String uSessID, String uSessSubID, String mPassword, String token,
                                          String aStationLocator) {
        return null;
    }

    public IUserSession createUserSessionOpenToken(String aUserID, String aUserIDPortal,
                                                   String host, String address, String aUserSessionID, String aUserSubSessionID,
                                                   String aToken, String aStationLocator) {
        return null;
    }

    public IUserSession createPriceChannelSession(IUserSession aTradingSession) {
        return null;
    }

    public IMessageFactory getMessageFactory() {
        return mMessageFactory;
    }

    public void setProperties(Properties aProperties) {
        // Stores the caller's own Properties object, null included, replacing the previous one.
        mProperties = aProperties;
    }

    /**
     * Holds nothing that needs releasing, so it does nothing.
     */
    public void cleanup() {
    }
}
