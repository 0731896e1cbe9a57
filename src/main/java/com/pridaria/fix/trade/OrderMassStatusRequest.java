/*
 * Builds and parses a mass order status request (type code AF) on top of ATradeTransportable,
 * which writes and reads the common fields first. This class then adds the request ID under tag
 * 584, a fixed value 7 under tag 585 and a tag 17 value that may be null. A request counts as
 * valid only once it carries a mass status request ID.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * OrderMassStatusRequest.java
 * <br>Tag 35 = AF
 */
public class OrderMassStatusRequest extends ATradeTransportable {
    public static final ICode OBJ_TYPE = new OrderMassStatuslRequestType();
    /**
     * @see #getExecID()
     * @see #setExecID(String)
     */
    private String mExecID;
    /**
     * @see #getMassStatusReqID()
     * @see #setMassStatusReqID(String)
     */
    private String mMassStatusReqID;


    public IMessage toMessage(String d, IMessageFactory f) {
        // Passes no session IDs, request ID or sequence number, so tag 584 comes from the stored
        // mass status request ID.
        return this.toMessage(d, null, null, null, 0, f);
    }

    public IMessage toMessage(String d, String tradingSessionID, String tradingSessionSubID, String reqID, int seqNo, IMessageFactory f) {
        IMessage tOut = super.toMessage(d, tradingSessionID, tradingSessionSubID, reqID, seqNo, f);
        // An explicit reqID wins over the stored one. With reqID R2 and stored ID R1, tag 584 is
        // sent as R2; only a null reqID falls back to R1, and the stored field is never changed
        // here.
        tOut.setValue("584", reqID == null ? this.getMassStatusReqID() : reqID);
        // All OrderStatus w/this trading session
        tOut.setValue("585", 7);

        // This can be null
        tOut.setValue("17", this.getExecID());
        return tOut;
    }

    public boolean fill(IMessage msg) {
        // The superclass fills the common fields first. Its return value is ignored, and the
        // result comes only from this class's isValid.
        super.fill(msg);
        this.setMassStatusReqID(msg.getValueString("584"));
        this.setExecID(msg.getValueString("17"));
        return isValid();
    }

    public String getExecID() {
        return this.mExecID;
    }

    public String getMassStatusReqID() {
        return this.mMassStatusReqID;
    }

    public String getRequestID() {
        return this.getMassStatusReqID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        // Only the request ID is checked; a missing tag 17 value does not make the request
        // invalid.
        return this.mMassStatusReqID != null;
    }

    public void reset() {
        // Clears superclass state first, then both fields of this class.
        super.reset();
        this.mExecID = null;
        this.mMassStatusReqID = null;
    }

    public void setExecID(String pExecID) {
        this.mExecID = pExecID;
    }

    public void setMassStatusReqID(String pMassStatusReqID) {
        this.mMassStatusReqID = pMassStatusReqID;
    }

    public String toString() {
        return (new StringBuffer()).append("OrderMassStatusRequest").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{mExecID='").append(this.mExecID).append('\'').append(", mMassStatusReqID='").append(this.mMassStatusReqID).append('\'').append('}').toString();
    }

    public boolean update(IMessage pMessage) {
        // Same as fill: every field is read again from pMessage.
        return this.fill(pMessage);
    }

    /**
     * Type code with code string AF, returned by getType for every instance.
     */
    public static class OrderMassStatuslRequestType extends ACode {
        public OrderMassStatuslRequestType() {
            super("AF", "OrderMassStatusRequestType", "");
        }
    }
} // OrderMassStatusRequest
