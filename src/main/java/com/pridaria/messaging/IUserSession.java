package com.pridaria.messaging;

import com.pridaria.GenericException;

/**
 * Interface which defines the session with server.
 * Each session corresponds to the single IUserSession object.
 * One UserSession object holds one login to the server.
 *
 * @see IUserTransportableListener
 * @see IUserMessageListener
 */
public interface IUserSession {
	/**
	 * Key name constant for the PIN value. getSessionID returns null until the server supplies an
	 * ID, and ConnectionManagerEx.getUserSession cannot find a session before then.
	 * ConnectionManagerEx calls isClosed whenever it registers a new session and drops closed
	 * sessions from its registry. The setMessageListener and removeMessageListener overloads
	 * differ only by listener type, so passing a bare null literal is ambiguous and will not
	 * compile without a cast. ConnectionManagerEx.cleanup catches a GenericException from close,
	 * logging or printing it, and still unregisters the session.
	 */
	public static final String PIN = "PIN";
	
	/**
	 * Attaches the session to the created earlier session.
	 *
	 * @param session id.
	 * @param strPin user pin.
	 * 
	 * @exception GenericException if attach fails.
	 */
	public void attach(String session, String strPin) throws GenericException;

	/**
	 * Closes this session.
	 */
	public void close() throws GenericException;

	/**
	 * Forces re-login with the server.
	 */
	public void force();

	/**
	 * Gets the current server session status.
	 *
	 * @return ISessionStatus return the server session status.
	 */
	public ISessionStatus getCurrentStatus();

	/**
	 * Returns current host specific value.
	 *
	 * @param strName name of the host parameter.
	 *
	 * @return String with requested value.
	 */
	public String getHostParamValue(String strName);

	/**
	 * Returns the message factory which is used to create messages and other probes.
	 *
	 * @return IMessageFactory the message factory.
	 */
	public IMessageFactory getMessageFactory();

	/**
	 * Get the next generated request id in current unique request id sequency
	 * @throws GenericException 
	 */
	public String getNextRequestID() throws GenericException;

	/**
	 * Get custom object that was attached to this session by setParameter API
	 * @param name
	 * @return
	 */
	public Object getParameter(String name);
	
	/**
	 * Returns the size of client requests queue to be sent to the server for execution.
	 *
	 * @return int representing the size of pending client messages queue.
	 */
	public int getQueueSize();

	/**
	 * Returns the unique identifier for this login for this session or null if not received yet.
	 *
	 * @return String unique identifier if it was received already or null otherwise.
	 */
	public String getSessionID();

	/**
	 * Returns current station specific value.
	 *
	 * @param stationKey String
	 *
	 * @return String String with corresponding value taken from station descriptor.
	 */
	public String getStationParamValue(String stationKey);

	/**
	 * Returns the trading session object assigned to this session.
	 *
	 * @return The trading session object.
	 */
	public TradingSessionDesc getTradingSession();

	/**
	 * Gets the user ID assigned to this session.
	 *
	 * @return int with this user id.
	 */
	public int getUserID();

	/**
	 * Returns type of this user.
	 *
	 * @return int representing the type of user.
	 */
	public int getUserKind();

	/**
	 * Checks if this session is currently closed.
	 *
	 * @return True, if closed, otherwise false.
	 */
	public boolean isClosed();

	/**
	 * Checks if this session is currently valid and can send client messages to the server.
	 *
	 * @return True if this session is currently valid and can send client messages to the server, otherwise false.
	 */
	public boolean isValid();

	/**
	 * Loads the station descriptor.
	 *
	 * @return True if station descriptor was received, false - otherwise.
	 * @exception GenericException of type GenericException error.
	 */
	public boolean loadStationDescriptor() throws GenericException;

	/**
	 * Opens this session to the server.
	 *
	 * @return True if open was successful, false - otherwise.
	 * @exception GenericException if open fails.
	 */
	public boolean open() throws GenericException ;

	/**
	 * Opens this session to the server.
	 *
	 * @param strPin client`s pin.
	 * 
	 * @return True if open was successful.
	 * 
	 * @exception GenericException if open fails.
	 */
	public boolean open(String strPin) throws GenericException;

	/**
	 * Removes message listener from this session.
	 *
	 * @param listener the message listener to be removed.
	 */
	public void removeMessageListener(IUserMessageListener listener);

	/**
	 * Removes transportable listener from this session.
	 *
	 * @param listener the transportable listener to be removed.
	 */
	public void removeMessageListener(IUserTransportableListener listener);
	
	/**
	 * Removes session status listener from this session.
	 *
	 * @param listener the session status listener to be removed.
	 */
	public void removeSessionStatusListener(IUserSessionStatusListener listener);

	/**
	 * Retrieves list of availble trading sessions for this user.
	 *
	 * @return Trading sessions descriptions.
	 * 
	 * @exception GenericException of type GenericException error.
	 */
	public TradingSessionDesc[] retrieveTradingSessions() throws GenericException;

	/**
	 * Sends a message to the server.
	 *
	 * @param iMessage to be sent to the server.
	 *
	 * @return String session id of the sending session.
	 * 
	 * @exception GenericException if sending fails. 
	 */
	public String send(IMessage iMessage) throws GenericException;
	
	/**
	 * Sets message listener for this session.
	 *
	 * @param listener the message listener to be set.
	 *
	 * @return boolean that indicates that listener is set.
	 */
	public boolean setMessageListener(IUserMessageListener listener);

	/**
	 * Sets transportable listener for this session.
	 *
	 * @param listener the transportable listener to be set.
	 *
	 * @return boolean that indicates that listener is set.
	 */
	public boolean setMessageListener(IUserTransportableListener listener);
	
	/**
	 * Sets flags that are passed to the server.
	 * There are flags that permit to receive information just on time orders (UTC fields)
	 *
	 * @param flags A bit mask composed from :
	 * IMFLG_AUTO_PRICE_UTC  Means all the autostop/autolimit fields are assigned
	 *	IMFLG_IMPORT_ORDER_FIELDS_TO_UTC  Means all the importedorder is encoded in UTC format.
	 *	IMFLG_NATIVE_INFO_IN_UTC  Means all the delivered data is converted to UTC fields.
	 */
	public void setMsgFlags(long flags);
	
	/**
	 * Set custom object to this session
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, String value);

	/**
	 * Sets the session status listener to obtain corresponding notifications on session status changes
	 *
	 * @return boolean true if applied successfully, false if not.
	 */
	public boolean setSessionStatusListener(IUserSessionStatusListener listener);

	/**
	 * Sets the trading session for subsequent all trading operations. 
	 */
	public void setTradingSession(TradingSessionDesc session);
}
