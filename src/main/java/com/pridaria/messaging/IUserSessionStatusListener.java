/*
 * Declares a single callback that receives a user session together with its status object.
 */
package com.pridaria.messaging;

public interface IUserSessionStatusListener {
	public void update(IUserSession iUserSession, ISessionStatus iSessionStatus);
}
