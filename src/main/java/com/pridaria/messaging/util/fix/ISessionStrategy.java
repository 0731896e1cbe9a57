package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.Parameter;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.List;

/**
 * Any class implementing this interface must provide functionality needed to create and maintain state in a strategy design pattern.
 * 
 * @see IMessageFactory
 * @see ITransportable
 * @see List
 * @see Parameter
 */
public interface ISessionStrategy {

    /**
     * Implementation needs to return an instance of the {@link IMessageFactory}.
     * 
     * @return instance of {@link IMessageFactory}.
     */
    public IMessageFactory getMessageFactory();

    /**
     * Returns the session's message flags as a long. No meaning of individual bits is fixed by
     * this interface.
     */
    public long getMsgFlags();

    /**
     * Gets the next request id base on an internal mechanism.
     * 
     * @return '{@link String}' next id.
     * @throws GenericException
     */
    public String getNextRequestID() throws GenericException;

    /**
     * Returns the value of the system parameter whose name is pKey or null
     * 
     * @param pKey
     *            - the name of the system parameter whose value is required
     * 
     * @return the value of the system parameter whose name is pKey or null
     */
    public Object getParameter(String pKey);

    /**
     * Accessor method for the {@link FixFXMsgParser} parser.
     * 
     * @return the {@link FixFXMsgParser} parser.
     */
    public FixFXMsgParser getParser();

    /**
     * Implementation needs to return the session id.
     * 
     * @return '{@link String}' session id.
     */
    public String getSessionID();

    /**
     * Implementation needs to return the trading session id.
     * 
     * @return '{@link String}' trading session id.
     */
    public String getTradingSessionID();

    /**
     * Implementation needs to return the trading session status.
     * 
     * @return '{@link TradingSessionStatusAdj}'.
     */
    public TradingSessionStatusAdj getTradingSessionStatus();

    /**
     * Implementation needs to return the trading session sub id.
     * 
     * @return '{@link String}' trading session sub id.
     */
    public String getTradingSessionSubID();

    /**
     * Implementation needs to return the user id.
     * 
     * @return int user id
     */
    public int getUserID();

    /**
     * Implementation needs to return the user kind.
     * 
     * @return int user kind
     */
    public int getUserKind();

    /**
     * Indicates if the strategy connection is closed.
     * 
     * @return boolean true if connection is closed, otherwise false.
     */
    public boolean isClosed();

    /**
     * Send a message back to the requesting source.
     * 
     * @param pReturn
     *            '{@link IMessage}' to return to requesting source.
     */
    public void sendBackToUser(IMessage pReturn);

    /**
     * Send a list back to the requesting source.
     * 
     * @param pReturn
     *            '{@link List}' to return to requesting source.
     */
    public void sendBackToUser(List pReturn);

    /**
     * This is the third sendBackToUser overload. A bare null argument fits all three overloads, so
     * cast it to choose the one intended.
     */
    public void sendBackToUser(ITransportable pReturn);

    /**
     * Transmit '{@link ITransportable}' to the server.
     * 
     * @param pDas
     *            '{@link ITransportable}' to transmit to server.
     */
    public void sendToServer(ITransportable pDas) throws GenericException;

    /**
     * Name/value pair setter, associated with a session.
     * 
     * @param pKey
     *            The key name.
     * @param pValue
     *            The value to associate.
     */
    public void setParameter(String pKey, String pValue);

    /**
     * Attempts to update the pParam instance to the implementations configuration.
     * 
     * @param pParam
     *            The {@link Parameter} instance to attempt add or update to configuration.
     * @return true if the {@link Parameter} was added or updated, otherwise false.
     */
    public boolean updateParam(Parameter pParam);

}
