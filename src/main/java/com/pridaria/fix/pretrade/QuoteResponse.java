/*
 * Maps a Quote Response between its fields and a FIX message. fill reads tags 693, 117 and 694
 * from an incoming field group after the superclass has read its own. toMessage writes the same
 * tags onto the message the superclass builds, leaving out any field that is null.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IQuoteRespType;
import com.pridaria.fix.QuoteRespTypeFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Quote Response (AJ): the user's answer (QuoteRespType 694, under QuoteRespID 693) to a Quote (QuoteID 117).
 */
public class QuoteResponse extends ATradeTransportable {

    public static final ICode OBJ_TYPE = new QuoteResponseType();

    protected String mQuoteRespID;
    protected String mQuoteID;
    protected IQuoteRespType mQuoteRespType;

    public QuoteResponse() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        // The request ID is this response's own QuoteRespID, not the QuoteID of the quote it
        // answers.
        return getQuoteRespID();
    }

    public boolean isValid() {
        // QuoteRespID is optional here; a response without a QuoteID or a response type is
        // invalid.
        return mQuoteID != null && mQuoteRespType != null;
    }

    public void reset() {
        // The superclass clears its own state first, then the three fields of this class are
        // cleared.
        super.reset();
        mQuoteRespID = null;
        mQuoteID = null;
        mQuoteRespType = null;
    }

    public boolean fill(IFieldGroup message) {
        // The superclass result is not used; validity comes only from isValid at the end.
        super.fill(message);
        setQuoteRespID(message.getValueString("693"));
        setQuoteID(message.getValueString("117"));
        // Tag 694 is converted only when present; when it is absent the type is not assigned here
        // and keeps any earlier value unless something cleared it.
        if (message.getValueString("694") != null) {
            setQuoteRespType(QuoteRespTypeFactory.toCode(message.getValueInt("694")));
        }
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // Null fields are left out of the message rather than written empty.
        if (mQuoteRespID != null) message.setValue("693", mQuoteRespID);
        if (mQuoteID != null) message.setValue("117", mQuoteID);
        if (mQuoteRespType != null) message.setValue("694", mQuoteRespType.getCode());
        return message;
    }

    public String getQuoteRespID() {
        return mQuoteRespID;
    }

    public void setQuoteRespID(String theQuoteRespID) {
        mQuoteRespID = theQuoteRespID;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String theQuoteID) {
        mQuoteID = theQuoteID;
    }

    public IQuoteRespType getQuoteRespType() {
        return mQuoteRespType;
    }

    public void setQuoteRespType(IQuoteRespType theQuoteRespType) {
        mQuoteRespType = theQuoteRespType;
    }

    public String toString() {
        return new StringBuffer().append("QuoteResponse").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mQuoteRespID=").append(mQuoteRespID).append(", mQuoteID=").append(mQuoteID).append(", mQuoteRespType=").append(mQuoteRespType).append('}').toString();
    }

    /**
     * Type code "AJ", shared by every instance through OBJ_TYPE.
     */
    public static class QuoteResponseType extends ACode {
        public QuoteResponseType() {
            super("AJ", "QuoteResponseType", "");
        }
    }
}
