package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ISide;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SideFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * Class to represent a FIX OrderCancelRequest message.
 */
public class OrderCancelRequest extends ATradeTransportable {

    /**
     * Type code "F" is the FIX MsgType for OrderCancelRequest.
     */
    public static final ICode OBJ_TYPE = new OrderCancelRequestType();
    // fields
    protected double mOrderQty;
    protected String mOrigClOrdID;
    protected ISide mSide;

    /**
     * Method to fill this object from the given FIX message.
     * @param iMessage IMessage
     * @return boolean
     */
    @Override
    public boolean fill(IMessage iMessage) {
        // Fills the inherited fields first, then OrigClOrdID, quantity and side.
        super.fill(iMessage);

        setOrigClOrdID(iMessage.getValueString("41"));
        setOrderQty(iMessage.getValueDouble("38"));
        // SideFactory converts the tag 54 string to an ISide.
        setSide(SideFactory.toCode(iMessage.getValueString("54")));
        return isValid();
    }

    public double getOrderQty() {
        return mOrderQty;
    }

    public String getOrigClOrdID() {
        return mOrigClOrdID;
    }

    /**
     *
     * @see com.pridaria.messaging.ITransportable
     * @return String
     */
    @Override
    public String getRequestID() {
        return getClOrdID();
    }

    public ISide getSide() {
        return mSide;
    }

    /**
     *
     * @see com.pridaria.messaging.ITransportable
     * @return ICode
     */
    @Override
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Method to perform basic requirements checking.
     *
     * @return boolean true if valid iMessage
     */
    @Override
    public boolean isValid() {
        // Only the inherited OrderID is required. OrigClOrdID, quantity and side may keep their
        // reset defaults.
        return mOrderID != null;
    }

    /**
     * Resets the instance into its initial state.
     */
    @Override
    public void reset() {
        super.reset();

        // Placeholder values: OrigClOrdID "NONE", instrument "[N/A]", quantity 0 and side
        // UNDISCLOSED.
        mOrigClOrdID = "NONE";
        mInstrument = new Instrument("[N/A]");
        mOrderQty = 0;
        mSide = SideFactory.UNDISCLOSED;
    }

    public void setOrderQty(double orderQty) {
        mOrderQty = orderQty;
    }

    public void setOrigClOrdID(String origClOrdID) {
        mOrigClOrdID = origClOrdID;
    }

    public void setSide(ISide side) {
        mSide = side;
    }

    /**
     *
     * @param msgType String
     * @param tradingSessionID String
     * @param tradingSessionSubID String
     * @param accountID String
     * @param senderID int
     * @param factory IMessageFactory
     * @return IMessage
     */
    @Override
    public IMessage toMessage(String msgType, String tradingSessionID, String tradingSessionSubID, String accountID, int senderID, IMessageFactory factory) {
        IMessage result = super.toMessage(msgType, tradingSessionID, tradingSessionSubID, accountID, senderID, factory);
        // Tags 41 and 38 are always written, so an unset request sends "NONE" and 0.
        result.setValue("41", getOrigClOrdID());
        result.setValue("38", getOrderQty());
        if (getSide() != null) {
            result.setValue("54", getSide().getCode());
        }
        return result;
    }

    /**
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("OrderCancelRequest");
        result.append(" --- begin superclass toString ");
        result.append(super.toString());
        result.append(" --- end superclass toString ");
        result.append("{mOrigClOrdID='");
        result.append(mOrigClOrdID);
        result.append('\'');
        result.append(", mOrderQty=");
        result.append(ATradeTransportable.NUMBER_FORMATTER.format(mOrderQty));
        result.append(", mSide=");
        result.append(mSide);
        result.append('}');
        return result.toString();
    }

    // >>>>>>>>>>>>>>>> INNER CLASSES <<<<<<<<<<<<<<<<
    public static class OrderCancelRequestType extends ACode {

        public OrderCancelRequestType() {
            // "F" is the FIX MsgType for OrderCancelRequest.
            super("F", "OrderCancelRequestType", "");
        }
    }
}
