/*
 * Integer codes for session states; sessionEmpty and sessionInitializing share 0, so a state of 0
 * does not tell them apart.
 */
package com.pridaria.messaging.util.pdas.session;

public class SessionState {

	public static final int sessionEmpty = 0;
	public static final int sessionInitializing = 0;
	public static final int sessionLoggingIn = 1;
	public static final int sessionLoggedIn = 2;
	public static final int sessionLoggingOut = 3;
	public static final int sessionLoggedOut = 4;
	public static final int sessionUnInitializing = 5;

	public SessionState() {

	}
}
