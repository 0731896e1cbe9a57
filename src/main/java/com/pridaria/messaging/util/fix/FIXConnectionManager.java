/*
 * Builds FIX user sessions for a connection manager. Each factory method constructs a
 * FIXUserSession from the caller's user, credential, branch, gateway, connection-type and profile
 * strings plus the manager's shared mProperties. It records the session in mLastUserSession,
 * replacing any earlier one, and returns it.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.util.UniversalConnectionManager;

/**
 * Creates FIXUserSession instances.
 */
public class FIXConnectionManager extends UniversalConnectionManager
{
    public synchronized IUserSession createUserSession(String userId, String password, String SessionStatusHostNameAndPort, String SessionStatusUserBranch,
            String orgBranch, String GWCode, String connectionType, String SessionStatusProfile, String sessionStatusId, String token)
    {
        // The ten-string overload forwards sessionStatusId and then token to the eleven-parameter
        // FIXUserSession constructor.
        return mLastUserSession = new FIXUserSession(userId, password, SessionStatusHostNameAndPort,  SessionStatusUserBranch, orgBranch, GWCode, connectionType, SessionStatusProfile, sessionStatusId, token, mProperties);
    }

    @Override
    public synchronized IUserSession createUserSession(String userId, String password, String SessionStatusHostNameAndPort,  String SessionStatusUserBranch, String orgBranch, String GWCode, String connectionType, String SessionStatusProfile)
    {
        // This overload takes no token or session status id, puts null in two argument positions,
        // and still hands over the manager's properties.
        return mLastUserSession = new FIXUserSession(userId, null, password, SessionStatusHostNameAndPort, SessionStatusUserBranch, orgBranch, GWCode, connectionType, null, SessionStatusProfile, mProperties);
    }

    @Override
    public IUserSession createUserSessionOpenToken(String userId, String password, String openToken, String SessionStatusUserBranch, String orgBranch, String GWCode, String connectionType, String SessionStatusProfile)
    {
        // The open token is passed as the third constructor argument, with nulls in two later
        // positions. Unlike the two factories above, this method does not take the manager's lock.
        return mLastUserSession = new FIXUserSession(userId, password, openToken, SessionStatusUserBranch, orgBranch, GWCode, null, null, connectionType, SessionStatusProfile, mProperties);
    }
}
