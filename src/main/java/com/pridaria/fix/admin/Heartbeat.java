/*
 * Represents a message of type "0" that may carry an optional test request ID in field 112, and
 * converts between that object and an IMessage. toMessage builds the outgoing message through the
 * supplied factory. fill and update clear the ID and read it back from a received message. The
 * constructors record the creation time in milliseconds, which getMakingTime returns.
 */
package com.pridaria.fix.admin;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class Heartbeat implements ITransportable, IFixDefs {

    /**
	 * Signature for the ICode
	 */
	public static final ICode OBJ_TYPE = new HeartbeatType();

    /**
     * Wall-clock milliseconds at construction; being private, it is assigned only by the two
     * constructors and never changes afterwards.
     */
    private long mMakingTime;
    protected String mTestReqID;

    public Heartbeat() {
        mMakingTime = System.currentTimeMillis();
        reset();
    }

    public IMessage toMessage(String sessionId, IMessageFactory factory) {
        return toMessage(sessionId, null, null, null, 0, factory);
    }
    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int opts, IMessageFactory factory) {
        // An explicit requestID wins over the stored ID; when both are null, field 112 is left out
        // entirely, so the message carries no ID.
        String testReqId = requestID != null ? requestID : getTestReqID();
        IMessage message = factory.createMessage(sessionID, "0");
        if (testReqId != null) {
            message.setValue("112", testReqId);
        }
        return message;
    }

    public Heartbeat(String testReqID) {
        mMakingTime = System.currentTimeMillis();
        setTestReqID(testReqID);
    }

    /**
     * Clearing first means a null message, or one without field 112, leaves the ID null instead of
     * keeping an earlier value; the result is always true because isValid is.
     */
    public boolean fill(IMessage message) {
        reset();
        if (message != null) {
            setTestReqID(message.getValueString("112"));
        }
        return isValid();
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public String getRequestID() {
        return getTestReqID();
    }

    public String getTestReqID() {
        return mTestReqID;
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

    public void reset() {
        setTestReqID(null);
    }

    public void setTestReqID(String testReqID) {
        mTestReqID = testReqID;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Heartbeat");
        sb.append("{mTestReqID='").append(mTestReqID).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public boolean update(IMessage message) {
    	return fill(message);
    }

	/**
	 * Class for the signature
	 */
	public static class HeartbeatType extends ACode
	{
		/** Create the code */
		public HeartbeatType() {
			super("0", "HeartbeatType", "");
		}
	}
}
