package com.pridaria.messaging;

import java.io.PrintStream;

/**
 * Message interface.
 * It operates Message tag-value pairs of data and some other additional methods.
 */
public interface IMessage extends IFieldGroup  {
	/**
	 * Tag constant for ping messages; compare against this constant rather than repeating the
	 * literal.
	 */
	public static final String TAG_PING = "U21";
	/**
	 * Tag for the session ID in messages.
	 */
	public static final String TAG_SID = "SID";
	
	/**
	 * Tag name constant kept with the other message tags.
	 */
	public static final String TAG_IMESSAGE = "IMessage";
	
	
	
	/**
	 * Returns the message type.
	 *
	 * @return String containing the message type.
	 */
	public String getMsgType();

	/**
	 * Returns the message session id.
	 *
	 * @return String containing the message session id.
	 */
	public String getSessionID();

	/**
	 * Print state of the message.
	 *
	 * @param out stream to print the message in.
	 */
	public void printState(PrintStream out);

	/**
	 * Sets the message type tag value.
	 *
	 * @param newValue String.
	 * 
	 * @return boolean True if set is successful, False otherwise.
	 */
	public boolean setMsgType(String newValue);

	/**
	 * Sets the message session id.
	 *
	 * @param newValue of type String Session id string.
	 * 
	 * @return boolean true if set is successful, false otherwise.
	 */
	public boolean setSessionID(String newValue);
}
