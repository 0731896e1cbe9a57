/*
 * Carries a collateral inquiry whose only own field is the inquiry ID in tag 909. fill reads it
 * after the parent's fields, and toMessage writes it after the parent has built the message.
 * getRequestID returns that ID, so it serves as the request key.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Collateral Inquiry (BB): the request for the collateral (account) reports of the parties or the account, under CollInquiryID (909).
 */
public class CollateralInquiry extends ATradeTransportable {

    public static final ICode OBJ_TYPE = new CollateralInquiryType();

    protected String mCollInquiryID;

    public CollateralInquiry() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        return getCollInquiryID();
    }

    /**
     * Always true, so fill accepts a message even without tag 909.
     */
    public boolean isValid() {
        return true;
    }

    public void reset() {
        super.reset();
        mCollInquiryID = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        // Set unconditionally, so the value returned for an absent 909 replaces any earlier ID.
        setCollInquiryID(message.getValueString("909"));
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // A null ID is left out rather than written.
        if (mCollInquiryID != null) message.setValue("909", mCollInquiryID);
        return message;
    }

    public String getCollInquiryID() {
        return mCollInquiryID;
    }

    public void setCollInquiryID(String theCollInquiryID) {
        mCollInquiryID = theCollInquiryID;
    }

    public String toString() {
        // The parent's toString wrapped in begin and end markers, then the ID in braces.
        return new StringBuffer().append("CollateralInquiry").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mCollInquiryID=").append(mCollInquiryID).append('}').toString();
    }

    public static class CollateralInquiryType extends ACode {
        public CollateralInquiryType() {
            super("BB", "CollateralInquiryType", "");
        }
    }
}
