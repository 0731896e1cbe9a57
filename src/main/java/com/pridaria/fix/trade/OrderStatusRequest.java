/*
 * Builds and parses an order status request (type code H) on top of ATradeTransportable, which
 * handles the shared order identifiers. This class adds the status request ID under tag 790 and a
 * link ID under tag 583. A request counts as valid when it names the order by either client order
 * ID or order ID.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * OrderStatusRequest.java
 * <br>Tag 35 = H
 */
public class OrderStatusRequest extends ATradeTransportable {
    /**
     * Shared type code with code string H, returned by getType.
     */
    public static final ICode OBJ_TYPE = new OrderStatusRequestType();
    /**
     * @see #getClOrdLinkID()
     * @see #setClOrdLinkID(String)
     */
    private String mClOrdLinkID;
    /**
     * @see #getOrderStatusReqID()
     * @see #setOrderStatusReqID(String)
     */
    private String mOrderStatusReqID;
    /**
     * Wall-clock milliseconds at construction; reset does not change it.
     */
    private long mMakingTime = System.currentTimeMillis();

    public OrderStatusRequest() {
    }

    public boolean fill(IMessage msg) {
        // The superclass fills the shared identifiers first. Its result is ignored, and validity
        // is judged by this class's isValid.
        super.fill(msg);
        this.setOrderStatusReqID(msg.getValueString("790"));
        this.setClOrdLinkID(msg.getValueString("583"));

        return isValid();
    }

    public String getClOrdID() {
        // Delegates to the superclass unchanged, as do the other identifier getters and setters
        // below.
        return super.getClOrdID();
    }

    public String getClOrdLinkID() {
        return this.mClOrdLinkID;
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public String getOrderID() {
        return super.getOrderID();
    }

    public String getOrderStatusReqID() {
        return this.mOrderStatusReqID;
    }

    public String getRequestID() {
        return this.getOrderStatusReqID();
    }

    public String getSecondaryClOrdID() {
        return super.getSecondaryClOrdID();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        // Either identifier is enough: a request with only an order ID is valid, and one with
        // neither is not. The status request ID is not required.
        return this.getClOrdID() != null || this.getOrderID() != null;
    }

    public void reset() {
        // Clears the status request ID after the superclass reset; the link ID and making time are
        // left as they were.
        super.reset();
        this.setOrderStatusReqID(null);
    }

    public void setClOrdID(String pClOrdID) {
        super.setClOrdID(pClOrdID);
    }

    public void setClOrdLinkID(String pClOrdLinkID) {
        this.mClOrdLinkID = pClOrdLinkID;
    }

    public void setOrderID(String pOrderID) {
        super.setOrderID(pOrderID);
    }

    public void setOrderStatusReqID(String pOrderStatusReqID) {
        this.mOrderStatusReqID = pOrderStatusReqID;
    }

    public void setSecondaryClOrdID(String pSecondaryClOrdID) {
        super.setSecondaryClOrdID(pSecondaryClOrdID);
    }

    public IMessage toMessage(String d, String tradingSessionID, String tradingSessionSubID, String reqID, int seqNo, IMessageFactory f) {
        IMessage tOut = super.toMessage(d, tradingSessionID, tradingSessionSubID, reqID, seqNo, f);
        // A non-null reqID replaces the stored status request ID for this message only, without
        // changing the stored field. Tag 583 is written even when null.
        tOut.setValue("790", reqID == null ? this.getOrderStatusReqID() : reqID);
        tOut.setValue("583", this.getClOrdLinkID());
        return tOut;
    }

    public String toString() {
        return (new StringBuffer()).append("OrderStatusRequest").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{mClOrdLinkID='").append(this.mClOrdLinkID).append('\'').append(", mOrderStatusReqID='").append(this.mOrderStatusReqID).append('\'').append('}').toString();
    }

    /**
     * Type code with code string H, returned through OBJ_TYPE.
     */
    public static class OrderStatusRequestType extends ACode {
        public OrderStatusRequestType() {
            super("H", "OrderStatusRequestType", "");
        }
    }
} // OrderStatusRequest
