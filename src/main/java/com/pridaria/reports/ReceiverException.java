/*
 * Exception whose message is a message ID, resolved through a resource bundle loaded once in the
 * static block; if the bundle is missing or lacks the key, getMessage returns the ID itself.
 */
package com.pridaria.reports;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base exception for report receiver. 
 */
public class ReceiverException extends Exception {
	private static String BASE_NAME = "com.pridaria.reports.resources.Messages";
	private static ResourceBundle moBundle = null;

	static {
		try {
			// A missing bundle is swallowed and leaves moBundle null, so getMessage falls back to
			// the raw ID.
			moBundle = ResourceBundle.getBundle(BASE_NAME);
		}
		catch (MissingResourceException e) {
		}
	}

	private String msMessageID = null;

	public ReceiverException(String asMessageID) {
		super(asMessageID);
		// A null ID is stored as "null" so that containsKey, which rejects null keys, is never
		// passed null.
		msMessageID = (asMessageID != null ? asMessageID : "null");
	}

	public String getMessage() {
		if (moBundle != null && moBundle.containsKey(msMessageID))
			return moBundle.getString(msMessageID);
		else
			return msMessageID;
	}
} // class ReceiverException
