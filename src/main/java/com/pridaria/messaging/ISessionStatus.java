package com.pridaria.messaging;

/**
 * Interface of the session status object. Session status is passed to IUserSessionStatusListener when the session
 * status changes.
 */
public interface ISessionStatus {
	/**
	 * CONNECT_NONSECURE is a single space, not an empty string, so compare with these constants
	 * instead of testing for emptiness.
	 */
	public static final String CONNECT_NONSECURE = " ";
	public static final String CONNECT_SECURE    = "S";
	/**
	 * The MSGCODE and STATUSCODE constants below are separate int code spaces, so the same number
	 * means different things in each. MSGCODE runs 0 to 20. STATUSCODE runs 0 to 15, plus
	 * DISCONNECTED at -1 and ERROR at -2, so a status check cannot assume codes are non-negative.
	 */
	public static final String CONNECT_TCP       = "TCP";
	public static final String CONNECT_HTTP      = "HTTP";
	
	/** Constant for session/responses status message code. "None". */
	public static final int MSGCODE_NONE = 0;
	/** Constant for session/responses status message code. "Sending request". */
	public static final int MSGCODE_SENDINGREQUEST = 1;
	/**  Constant for session/responses status message code. "Connection aborted. Restoring". */
	public static final int MSGCODE_COMMBROKEN = 2;
	/**  Constant for session/responses status message code. "Connection timeout". */
	public static final int MSGCODE_TIMEOUT = 3;
	/**  Constant for session/responses status message code. "Request failed". */
	public static final int MSGCODE_REQFAILED = 4;
	/**  Constant for session/responses status message code. "Request sent". */
	public static final int MSGCODE_REQSENT = 5;
	/**  Constant for session/responses status message code. "Command failed". */
	public static final int MSGCODE_CMDFAILED = 6;
	/**  Constant for session/responses status message code. "Connection restoring.". */
	public static final int MSGCODE_COMMRESTORE = 7;
	/**  Constant for session/responses status message code. "Connection restored.". */
	public static final int MSGCODE_COMMRESTORED = 8;
	/**  Constant for session/responses status message code. "Connecting". */
	public static final int MSGCODE_CONNECTING = 9;
	/**  Constant for session/responses status message code . "Connection failed". */
	public static final int MSGCODE_CONNFAILED = 10;
	/**  Constant for session/responses status message code. "Login failed". */
	public static final int MSGCODE_LOGINFAILED = 11;
	/**  Constant for session/responses status message code. "Connected". */
	public static final int MSGCODE_CONNECTED = 12;
	/**  Constant for session/responses status message code. "Disconnecting". */
	public static final int MSGCODE_DISCONNECTING = 13;
	/**  Constant for session/responses status message code. "Session closed". */
	public static final int MSGCODE_SESSNCLOSED = 14;
	/**  Constant for session/responses status message code. "Connection is not initialized". */
	public static final int MSGCODE_COMMNOTINIT = 15;
	/**  Constant for session/responses status message code. "Asynchronous connection failed.".*/
	public static final int MSGCODE_ASYNCFAILD = 16;
	/**  Constant for session/responses status message code. "Session expired. Re-login is needed.".*/
	public static final int MSGCODE_SESSIONEXPIRED = 17;
	/**  Constant for session/responses status message code. "Wrong sequential number.".*/
	public static final int MSGCODE_WRONGSEQNO = 18;
	/**  Constant for session/responses status message code. "Additional authentication failed. Login is needed.".*/
	public static final int MSGCODE_EXTRA_AUTH_FAILED = 19;
	/**  Constant for session/responses status message code. "Additional authentication started. Please, wait.".*/
	public static final int MSGCODE_EXTRA_AUTH_STARTED = 20;
	
		/**  Constant for session status code. "Ready".*/
	public static final int STATUSCODE_READY = 0;
	/**  Constant for session status code. "Connecting".*/
	public static final int STATUSCODE_CONNECTING = 1;
	/**  Constant for session status code. "Sending".*/
	public static final int STATUSCODE_SENDING = 2;
	/**  Constant for session status code. "Receiving".*/
	public static final int STATUSCODE_RECIEVING = 3;
	/**  Constant for session status code. "Processing".*/
	public static final int STATUSCODE_PROCESSING = 4;
	/**  Constant for session status code. "Disconnecting".*/
	public static final int STATUSCODE_DISCONNECTING = 5;
	/**  Constant for session status code. "Logged in".*/
	public static final int STATUSCODE_LOGGEDIN = 6;
	/**  Constant for session status code. "Waiting".*/
	public static final int STATUSCODE_WAIT = 7;
	/**  Constant for session status code. "Expired".*/
	public static final int STATUSCODE_EXPIRED = 8;
	/**  Constant for session status code. "Shutting down".*/
	public static final int STATUSCODE_SHUTDOWN = 9;
	/**  Constant for session status code. "Forced relogin".*/
	public static final int STATUSCODE_FORCED_RELOGIN = 10;
	/**  Constant for session status code. "Connected".*/
	public static final int STATUSCODE_CONNECTED = 11;
	/**  Constant for session status code. "Logging in".*/
	public static final int STATUSCODE_LOGGINGIN = 12;
	/**  Constant for session status code. "Attaching to host".*/
	public static final int STATUSCODE_ATTACHING = 13;
	/**  Constant for session status code. "Additional authentication passed".*/
	public static final int STATUSCODE_EXTRA_AUTH_PASSED = 14;
	/**  Constant for session status code. "Critical error".*/
	public static final int STATUSCODE_CRITICAL_ERROR = 15;
	
	/**  Constant for session status code. "Disconnected".*/
	public static final int STATUSCODE_DISCONNECTED = -1;
	/**  Constant for session status code. "Error".*/
	public static final int STATUSCODE_ERROR = -2;
	
	

	/**
	 * Returns the user name of the current session.
	 */
	public String getConnectionName();

	/**
	 * Returns name of the server connectivity level protocol used.
	 */
	public String getProtocolName();

	/**
	 * Returns size of the request queue for current session.
	 */
	public int getQueueSize();

	/**
	 * Returns the secure protocol in string representation.
	 */
	public String getSecureProtocolString();

	/**
	 * Returns the status code of the session.
	 */
	public int getStatusCode();

	/**
	 * Returns the status message of the session.
	 */
	public String getStatusMessage();

	/**
	 * Returns the status message ID of the connection.
	 */
	public int getStatusMessageID();

	/**
	 * Returns the status name of the session.
	 */
	public String getStatusName();
}
