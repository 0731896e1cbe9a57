/*
 * Maps a request for positions to and from a message: the parent's fields first, then the request
 * ID in 710 and the request type in 724. getRequestID returns the 710 value. The request is valid
 * only once a request type has been decoded by PosReqTypeFactory.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqType;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Request For Positions (AN): the request (PosReqID 710) for the open positions (PosReqType 724 POSITIONS) or the closed trades (TRADES) of the parties or the account.
 */
public class RequestForPositions extends ATradeTransportable {

    public static final ICode OBJ_TYPE = new RequestForPositionsType();

    protected String mPosReqID;
    protected IPosReqType mPosReqType;

    public RequestForPositions() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        return getPosReqID();
    }

    /**
     * PosReqID may stay null; only the type is required. For example, a reset request filled from
     * a message with 710 but no 724 keeps a null type, and fill returns false.
     */
    public boolean isValid() {
        return mPosReqType != null;
    }

    public void reset() {
        super.reset();
        mPosReqID = null;
        mPosReqType = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        // Set without a presence check, so the value returned for an absent 710 replaces any
        // earlier ID.
        setPosReqID(message.getValueString("710"));
        // 724 is decoded only when present; an absent tag leaves the previous type in place.
        if (message.getValueString("724") != null) {
            setPosReqType(PosReqTypeFactory.toCode(message.getValueInt("724")));
        }
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        if (mPosReqID != null) message.setValue("710", mPosReqID);
        // Null fields are omitted, and the type is written as its getCode value.
        if (mPosReqType != null) message.setValue("724", mPosReqType.getCode());
        return message;
    }

    public String getPosReqID() {
        return mPosReqID;
    }

    public void setPosReqID(String thePosReqID) {
        mPosReqID = thePosReqID;
    }

    public IPosReqType getPosReqType() {
        return mPosReqType;
    }

    public void setPosReqType(IPosReqType thePosReqType) {
        mPosReqType = thePosReqType;
    }

    public String toString() {
        // The parent's toString wrapped in begin and end markers, then the ID and type in braces.
        return new StringBuffer().append("RequestForPositions").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mPosReqID=").append(mPosReqID).append(", mPosReqType=").append(mPosReqType).append('}').toString();
    }

    /**
     * Code AN, the message type for this request.
     */
    public static class RequestForPositionsType extends ACode {
        public RequestForPositionsType() {
            super("AN", "RequestForPositionsType", "");
        }
    }
}
