/*
 * Holds session status values as strings in a Hashtable under the key constants, with the queue
 * size kept in a separate int. Integer values are stored as text and parsed back, and the string
 * setters skip null. Static helpers map status and message codes to fixed display texts.
 */
package com.pridaria.messaging.util;

import com.pridaria.messaging.ISessionStatus;

import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class GenericSessionStatus implements ISessionStatus {

	public static final String CONNECTION_NAME = "ConnectionName";
	public static final String PROTOCOL_NAME = "ProtocolName";
	public static final String SECURE_PROTOCOL_STRING = "SecureProtocolString";
	public static final String STATUS_CODE = "StatusCode";
	public static final String STATUS_MESSAGE = "StatusMessage";
	public static final String STATUS_MESSAGE_ID = "StatusMessageID";
	public static final String STATUS_NAME = "StatusName";

	/**
	 * Indexed by status code plus 2, so codes run from -2, Error, to 14, Unknown.
	 */
	private static final String STATUSNAMES[] = { "Error", "Disconnected",
    	"Ready", "Connecting", "Sending", "Receiving", "Processing",
    	"Disconnecting", "Logged in", "Waiting", "Expired", "Shutdown",
    	"Forced relogin", "Connected", "Logging in", "Attaching",
    	"Unknown" };

	/**
	 * Indexed directly by message code, 0 through 18; code 0 yields an empty string.
	 */
	private static final String MSGTEXTS[] = { "", "Sending request...",
			"Communication broken.", "Session timed out.", "Request failed.",
			"Request sent.", "Command failed.", "Restoring connection...",
			"Connection Restored.", "Connecting to the Server...",
			"Failed to connect to the server.", "Login failed.",
			"Connected to the Server.", "Disconnecting from the Server.",
			"Session closed.", "Connection not initiated",
			"Failed to create async receiver.", "Session expired.",
	        "Gap withing message sequence" };

    /**
     * Hashtable rejects null keys and values, which is why the string setters ignore null.
     */
    private final Hashtable mHashtable = new Hashtable();
    /**
     * Kept outside the table, so toString does not show it.
     */
    private int mQueueSize;


    /**
     * Copies every entry; a null table gives an empty status.
     */
    public GenericSessionStatus(Hashtable params) {
    	if (params != null) {
    		Enumeration keys = params.keys();
    		while (keys.hasMoreElements()) {
    			Object key = keys.nextElement();
    			mHashtable.put(key, params.get(key));
    		}
    	}
    }

    public GenericSessionStatus() {
    }

	public GenericSessionStatus(GenericSessionStatus status) {
   		// Reads the other object's table directly and also copies the queue size, which the
   		// Hashtable constructor cannot do.
   		Hashtable params = status.mHashtable;
    	if (params != null) {
    		Enumeration keys = params.keys();
    		while (keys.hasMoreElements()) {
    			Object key = keys.nextElement();
    			mHashtable.put(key, params.get(key));
    		}
    	}
    	setQueueSize( status.getQueueSize());
    }

    public static String getStatusMessage( int statusCode) {
		// There is no range check: a code outside 0 to 18 throws ArrayIndexOutOfBoundsException.
		return MSGTEXTS[statusCode];
	}

    public static String getStatusName( int statusCode) {
		// Shifted by 2, so -1 gives Disconnected and 0 gives Ready.
		return STATUSNAMES[statusCode + 2];
	}

	public String getStatusMessage() {
		return (String) mHashtable.get(STATUS_MESSAGE);
	}

	public String getStatusName() {
		return (String) mHashtable.get(STATUS_NAME);
	}

	public String getConnectionName() {
		return (String) mHashtable.get(CONNECTION_NAME);
	}

	public String getProtocolName() {
		return (String) mHashtable.get(PROTOCOL_NAME);
	}

	public int getQueueSize() {
		return mQueueSize;
	}

	public String getSecureProtocolString() {
		return (String) mHashtable.get(SECURE_PROTOCOL_STRING);
	}

	public int getStatusCode() {
    	// Returns -1 when no code was set, which looks the same as a stored -1.
    	String statusCode = (String) mHashtable.get(STATUS_CODE);
    	return (statusCode != null) ? Integer.parseInt(statusCode) : -1;
	}

	public int getStatusMessageID() {
    	String statusMessageID = (String) mHashtable.get(STATUS_MESSAGE_ID);
    	return (statusMessageID != null) ? Integer.parseInt(statusMessageID) : -1;
	}

	public void setConnectionName(String connectionName) {
		if (connectionName != null) {
	    	mHashtable.put(CONNECTION_NAME, connectionName);
		}
	}

	public void setProtocolName(String protocolName) {
		if (protocolName != null) {
			mHashtable.put(PROTOCOL_NAME, protocolName);
		}
	}

	public void setQueueSize(int queueSize) {
		mQueueSize = queueSize;
	}

	public void setSecureProtocolString(String secureProtocolString) {
		if (secureProtocolString != null) {
			mHashtable.put(SECURE_PROTOCOL_STRING, secureProtocolString);
		}
	}

	public void setStatusCode(int statusCode) {
		// Stored as text for getStatusCode to parse back.
		mHashtable.put(STATUS_CODE, String.valueOf(statusCode));
	}

	public void setStatusMessage(String statusMessage) {
		if (statusMessage != null) {
			mHashtable.put(STATUS_MESSAGE, statusMessage);
		}
	}

	public void setStatusMessageID(int statusMessageID) {
		mHashtable.put(STATUS_MESSAGE_ID, String.valueOf(statusMessageID));
	}

	public void setStatusName(String statusName) {
		if (statusName != null) {
			mHashtable.put(STATUS_NAME, statusName);
		}
	}

	public String toString(){
		StringBuffer sb = new StringBuffer("");
		// Prints each entry as {key}, a tab and {value} on its own line, in Hashtable iteration
		// order.
		Enumeration e = mHashtable.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = mHashtable.get(key);
			sb.append("{").append(key).append("}\t{").append(value)
					.append("}\n");
		}
		return sb.toString();
	}

}
