package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.TradingSessionDesc;

/**
 * Transport session interface.
 *
 */
public interface ITransportSession {

  /**
   * Adds message listener for messages received from HTTP Server.
   *
   * @param listener message listener
   * @return true if listener was added
   */
  public boolean addMessageListener(IMessageListener listener);

  /**
   * Removes message listener.
   *
   * @param listener message listener
   */
  public void removeMessageListener(IMessageListener listener);

  /**
   * Adds session status listener.
   *
   * @param listener session status listener
   * @return true if listener was added
   */
  public boolean addSessionStatusListener(ISessionStatusListener listener);

  /**
   * Removes session status listener.
   *
   * @param listener session status listener
   */
  public void removeSessionStatusListener(ISessionStatusListener listener);

  /**
   * Retrieve TradingSessions for login and password.
   *
   * @param login currently must be a USER ID in the system
   * @param password password
   * @param host HOST as URL string
   * @return TradingSessionDesc[] list of accounts and desks
   */
  public TradingSessionDesc[] retrieveTradingSessions(String login, String password,
      String host) throws GenericException;

  /**
   * Logon to session service using login and HOST.
   *
   * @param login user login
   * @param password password
   * @param host HOST
   * @param trdSessionId trading session ID
   * @param trdSessionSubId trading session sub ID
   * @param roleId role ID
   * @return session id
   * @throws GenericException
   */
  public String logon(String login, String password, String host, String trdSessionId,
      String trdSessionSubId, String roleId)
      throws GenericException;

  /**
   * Logon to session service using java class name
   * @param login user id
   * @param password user password
   * @param javaClass java class name
   * @param trdSessionId trading session ID
   * @param trdSessionSubId trading session sub ID
   * @param pin user pin
   * @param roleId role ID
   * @return String session
   */
  public String logon(String login, String password, String javaClass, String trdSessionId,
      String trdSessionSubId, String pin, String roleId) throws GenericException;

  /**
   * Logon to session service using OpenToken.
   * @param token OpenToken
   * @param host HOST
   * @param trdSessionId trading session ID
   * @param trdSessionSubId trading session sub ID
   * @param roleId role ID
   * @return session id
   */
  public String logonOpenToken(String token, String host, String trdSessionId,
      String trdSessionSubId, String roleId) throws GenericException;

  /**
   * Logon to session service using OpenToken and pin.
   * @param token our internal OpenToken
   * @param host HOST
   * @param trdSessionId user session identification
   * @param trdSessionSubId user sub session identification
   * @param pin real mode Pin
   * @param roleId role ID
   * @return session id (server response)
   */
  public String logonOpenToken(String token, String host, String trdSessionId,
      String trdSessionSubId, String pin, String roleId) throws GenericException;

  /**
   * Logout session service.
   * @throws GenericException
   */
  public void logout() throws GenericException;

  /**
   * Checks the session for usage
   * @return true if the session is not used
   */
  public boolean isValid();

  /**
   * Posts message to HTTP Server.
   *
   * @param message message descriptor
   * @return String response from HTTP Server
   * @throws GenericException if failed to send message
   */
  public String postMessage(IMessage message) throws GenericException;

  /**
   * Closes transport session.
   *
   * @throws GenericException if can't close transport session
   */
  public void close() throws GenericException;

  /**
   * @return true if transport session is closed
   */
  public boolean isClosed();

  /**
   * Returns transport parameter.
   *
   * @param name parameter name
   * @return value of transport parameter
   */
  public String getParameter(String name);

  /**
   * Sets transport parameter.
   *
   * @param name transport parameter name
   * @param value transport parameter value
   */
  public void setParameter(String name, String value);

  /**
   * Returns next generated request id.
   *
   * @return next generated request id
   * @throws GenericException if failed to generate request id
   */
  public String getNextRequestID() throws GenericException;

  /**
   * Returns current session status.
   *
   * @return current session status
   */
  public ISessionStatus getCurrentStatus();

  /**
   * Returns user ID response received.
   *
   * @return user ID response received
   */
  public abstract int getUserID();

  /**
   * Returns user kind received during logon response.
   * @return user kind received during logon response
   */
  public abstract int getUserKind();

  /**
   * Returns message factory.
   *
   * @return IMessageFactory
   */
  public IMessageFactory getMessageFactory();

  /**
   * Returns the connection parameters
   * @return ConParams
   */
  public ConParams getConParams();

  /**
   * Returns incoming message queue size
   * @return int incoming message queue
   */
  public int getQueueSize();

  /**
   * Returns transport provider
   * @return transport provider
   */
  public ITransportProvider getTransportProvider();

  /**
   * Returns the identifier of the session on the server side.
   */
  public String getSessionID();

  /**
   * Forces session close
   */
  public void force();

}
