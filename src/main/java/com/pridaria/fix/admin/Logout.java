/*
 * Represents a message of type "5" whose only payload is a free-text field 58, and converts it to
 * and from an IMessage. toMessage writes the current text through the supplied factory. fill and
 * update clear the text and copy field 58 from a received message. The creation time in
 * milliseconds is captured when the object is built.
 */
package com.pridaria.fix.admin;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class Logout implements ITransportable, IFixDefs {

    /**
	 * Signature for the ICode
	 */
	public static final ICode OBJ_TYPE = new LogoutType();

    private long mMakingTime;
    private String mText;

    public Logout() {
        mMakingTime = System.currentTimeMillis();
        reset();
    }

    public IMessage toMessage(String sessionId, IMessageFactory factory) {
        return toMessage(sessionId, null, null, null, 0, factory);
    }
    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int opts, IMessageFactory factory) {
        // Field 58 is set on every call with whatever getText returns, including null.
        IMessage message = factory.createMessage(sessionID, "5");
        message.setValue("58", getText());
        return message;
    }

    public Logout(String text) {
        // Chaining to the no-argument constructor records the creation time and clears the text
        // before the given text is stored.
        this();
        mText = text;
    }

    private void reset() {
        mText = null;
    }
    /**
     * Expects a non-null message, because getValueString is called on it directly; the result is
     * always true.
     */
    public boolean fill(IMessage message) {
        reset();
        setText(message.getValueString("58"));
        return isValid();
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public String getRequestID() {
        return null;
    }

    public String getText() {
        return mText;
    }

    public String getTradingSessionID() {
        return null;
    }

    public String getTradingSessionSubID() {
        return null;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        return true;
    }

    public void setText(String text) {
        mText = text;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Logout");
        sb.append("{mText='").append(mText).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public boolean update(IMessage message) {
    	return fill(message);
    }

	/**
	 * Class for the signature
	 */
	public static class LogoutType extends ACode
	{
		/** Create the code */
		public LogoutType() {
			super("5", "LogoutType", "");
		}
	}
}
