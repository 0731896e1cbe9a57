package com.pridaria.messaging;

import com.pridaria.entity.ICode;

/**
 * Interface of objects that can be converted to and filled from messages.
 */
public interface ITransportable {
	
	 /**
	 * Method returns true if object was fit by data properly and it is valid
	 */
	public boolean isValid();
	/**
	 * Method return message`s making time
	 */
	public long getMakingTime();
	
	/**
	 * Returns transportable-specific request id
	 */
	public String getRequestID();
	
	/**
	 * Returns transportable-specific session id
	 */
	public String getTradingSessionID();
	
	/**
	 * Returns transportable-specific sub session id
	 */
	public String getTradingSessionSubID();
	
	/**
	 * Returns transportable type code
	 */
	
	public ICode getType();
	
	/**
	 * Fills the object with the messages data.
	 *
	 * @param message of type IMessage.
	 * 
	 * @return true if message holds enough data to fill the object, false otherwise.
	 */
	public boolean fill(IMessage message);
	
	/**
	 * Updates transportable with specified message
	 *
	 * @param message
	 * @return true if update performed, false otherwise
	 */
	public boolean update(IMessage message);
	
	/**
	 * Converts transportable object to message
	 * @param requestId
	 * @param messageFactory
	 * @return
	 */
	public IMessage toMessage(String requestId, IMessageFactory messageFactory);
	
	/**
	 * @param requestId
	 * @param sessionId
	 * @param subSessionId
	 * @param subject
	 * @param sequence
	 * @param messageFactory
	 * @return
	 */
	public IMessage toMessage(String requestId, String sessionId, String subSessionId, String subject, int sequence, IMessageFactory messageFactory);
	
	

}
