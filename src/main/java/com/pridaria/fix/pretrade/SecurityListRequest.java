/*
 * Maps a Security List Request between its fields and a FIX message on top of the superclass. fill
 * reads tag 320 and the int tag 559, and toMessage writes them onto the superclass message.
 * Validity needs only the request ID, which getRequestID also returns, so a SecurityList answer
 * can be matched by the same 320 value.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Security List Request (x): the request (SecurityReqID 320) for the list of securities of a type (SecurityListRequestType 559).
 */
public class SecurityListRequest extends ATradeTransportable {

    public static final ICode OBJ_TYPE = new SecurityListRequestType();

    protected String mSecurityReqID;
    protected int mSecurityListRequestType;

    public SecurityListRequest() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        return getSecurityReqID();
    }

    /**
     * The request type is not checked, so the 0 left by reset is accepted.
     */
    public boolean isValid() {
        return mSecurityReqID != null;
    }

    public void reset() {
        super.reset();
        mSecurityReqID = null;
        // 0 is the reset value of the request type and is what toMessage sends if nothing else is
        // set.
        mSecurityListRequestType = 0;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        setSecurityReqID(message.getValueString("320"));
        // Read without a presence check; the value stored for an absent tag is whatever
        // getValueInt returns.
        setSecurityListRequestType(message.getValueInt("559"));
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // Only the ID is skipped when null; the int type at 559 is always written.
        if (mSecurityReqID != null) message.setValue("320", mSecurityReqID);
        message.setValue("559", mSecurityListRequestType);
        return message;
    }

    public String getSecurityReqID() {
        return mSecurityReqID;
    }

    public void setSecurityReqID(String theSecurityReqID) {
        mSecurityReqID = theSecurityReqID;
    }

    public int getSecurityListRequestType() {
        return mSecurityListRequestType;
    }

    public void setSecurityListRequestType(int theSecurityListRequestType) {
        mSecurityListRequestType = theSecurityListRequestType;
    }

    public String toString() {
        return new StringBuffer().append("SecurityListRequest").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mSecurityReqID=").append(mSecurityReqID).append(", mSecurityListRequestType=").append(mSecurityListRequestType).append('}').toString();
    }

    /**
     * Type code "x", exposed as OBJ_TYPE.
     */
    public static class SecurityListRequestType extends ACode {
        public SecurityListRequestType() {
            super("x", "SecurityListRequestType", "");
        }
    }
}
