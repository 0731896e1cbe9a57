/*
 * Holds the fields of a FIX order-cancel-reject reply and converts them both ways. toMessage
 * writes each set field under its FIX tag into a message built by the supplied factory. fill, and
 * update which only calls it, first clears the object with reset and then reads the same tags
 * back. reset sets the defaults the rest of the class relies on: a default session ID literal, an
 * empty sub ID, the current transact time, and -1 for the tag 9025 reason, which toMessage treats
 * as absent. isValid then decides whether a filled object is usable.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.CxlRejReasonFactory;
import com.pridaria.fix.CxlRejResponseToFactory;
import com.pridaria.fix.ICxlRejReason;
import com.pridaria.fix.ICxlRejResponseTo;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Class to represent a FIX OrderCancelReject message.
 */
public class OrderCancelReject implements ITransportable, IFixDefs {

    /**
     * Shared type code "9", the FIX MsgType for this reply; getType returns it and toMessage
     * passes its code to the factory when creating the message.
     */
    public static final ICode OBJ_TYPE = new OrderCancelRejectAckType();
    // fields
    protected String mAccount;
    protected String mClOrdID;
    private ICxlRejReason mCxlRejReason;
    private ICxlRejResponseTo mCxlRejResponseTo;
    private String mFXCMErrorDetails;
    /**
     * Integer reason for tag 9025; a negative value means unset, and reset stores -1 for that.
     */
    private int mFXCMRequestRejectReason;
    private IOrdStatus mOrdStatus;
    protected String mOrderID;
    private String mOrigClOrdID;
    protected String mSecondaryClOrdID;
    private String mText;
    protected String mTradingSessionID;
    protected String mTradingSessionSubID;
    protected UTCTimestamp mTransactTime;
    /**
     * Stamped once when the object is constructed; reset and fill leave it alone, so after reuse
     * it still reflects creation time.
     */
    private long mMakingTime = System.currentTimeMillis();

    /**
     *
     * @see com.pridaria.messaging.ITransportable
     * @param msgType String
     * @param factory IMessageFactory
     * @return IMessage
     */
    @Override
    public IMessage toMessage(String msgType, IMessageFactory factory) {
        // Delegates with no session IDs, account or sender, so the session tags come from this
        // object's own fields.
        return toMessage(msgType, null, null, null, 0, factory);
    }

    /*
     * =================================================================== >>>>>>>>>>>>>>>> GENERIC ITransportable INTERFACE
     * <<<<<<<<<<<<<<< ===================================================================
     */
    /**
     * This method will create a FIX OrderCancelReject message from all non-null elements of this object.
     * <p>
     * 
     *@see com.pridaria.messaging.ITransportable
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
        // Step #1: Handle trading session ids.
        if (tradingSessionID == null) {
            // A null argument falls back to the stored session ID, which is never null after reset
            // or fill, because both reset and the setter substitute a default literal for null.
            tradingSessionID = getTradingSessionID();
        }
        if (tradingSessionSubID == null) {
            tradingSessionSubID = getTradingSessionSubID();
        }
        // Step #2: Create message.
        IMessage result = factory.createMessage(msgType, getType().getCode());
        // Step #3: Fill the message.
        try {
            // Any exception thrown by setValue below jumps to the empty catch, so the caller gets
            // a message holding only the tags written before the failure.
            if (getAccount() != null) {
                result.setValue("1", getAccount());
            }
            if (getOrderID() != null) {
                result.setValue("37", getOrderID());
            }
            if (getClOrdID() != null) {
                result.setValue("11", getClOrdID());
            }
            if (getSecondaryClOrdID() != null) {
                result.setValue("526", getSecondaryClOrdID());
            }
            // Tags 336 and 625 travel as a pair, and only when a session ID is known; the sub ID
            // may be the empty string that reset supplies.
            if (tradingSessionID != null) {
                result.setValue("336", tradingSessionID);
                result.setValue("625", tradingSessionSubID);
            }
            if (mTransactTime != null) {
                // Written as the timestamp's string form, the same text that fill later hands back
                // to the UTCTimestamp constructor.
                result.setValue("60", getTransactTime().toString());
            }
            if (getCxlRejReason() != null) {
                result.setValue("102", getCxlRejReason().getCode());
            }
            if (getCxlRejResponseTo() != null) {
                result.setValue("434", getCxlRejResponseTo().getCode());
            }
            if (getOrdStatus() != null) {
                result.setValue("39", getOrdStatus().getCode());
            }

            // Zero is a real reason and is sent; only negative values, such as the -1 from reset,
            // suppress tag 9025. An object never reset or filled holds the int default 0, so it
            // sends 9025 with value 0.
            if (getFXCMRequestRejectReason() >= 0) {
                result.setValue("9025", getFXCMRequestRejectReason());
            }
            if (getFXCMErrorDetails() != null) {
                result.setValue("9029", getFXCMErrorDetails());
            }
            // Tags 41 and 58 are passed to setValue without a null check, unlike the optional tags
            // above.
            result.setValue("41", getOrigClOrdID());
            result.setValue("58", getText());
        } catch (Exception e) {
            // no op
        }
        // Step #4: Return the result.
        return result;
    }

    /**
     * Fill method should update this and return true if this was successful.
     *
     * @param iMessage IMessage
     * @return boolean
     */
    @Override
    public boolean fill(IMessage iMessage) {
        // Step #1: Clean up.
        reset();
        // Step #2: Fill.
        if (iMessage.getValueString("60") != null) {
            // When tag 60 is missing, the fresh timestamp that reset created stays in place.
            setTransactTime(new UTCTimestamp(iMessage.getValueString("60")));
        }
        // The setters turn null into the defaults, so a message without 336 or 625 still yields
        // the default session ID and an empty sub ID.
        setTradingSessionID(iMessage.getValueString("336"));
        setTradingSessionSubID(iMessage.getValueString("625"));
        setOrderID(iMessage.getValueString("37"));
        setClOrdID(iMessage.getValueString("11"));
        setSecondaryClOrdID(iMessage.getValueString("526"));
        setAccount(iMessage.getValueString("1"));
        // The reject reason is read as an int before its factory maps it, while the response-to
        // and status codes are read as strings.
        setCxlRejReason(CxlRejReasonFactory.toCode(iMessage.getValueInt("102")));
        setCxlRejResponseTo(CxlRejResponseToFactory.toCode(iMessage.getValueString("434")));

        setFXCMErrorDetails(iMessage.getValueString("9029"));
        setFXCMRequestRejectReason(iMessage.getValueInt("9025"));
        setOrdStatus(OrdStatusFactory.toCode(iMessage.getValueString("39")));
        setOrigClOrdID(iMessage.getValueString("41"));
        setText(iMessage.getValueString("58"));
        // Step #3: Return result.
        return isValid();
    }

    // >>>>>>>>>>>>>>>> GETTERS <<<<<<<<<<<<<<<<
    public String getAccount() {
        return mAccount;
    }

    public String getClOrdID() {
        return mClOrdID;
    }

    public ICxlRejReason getCxlRejReason() {
        return mCxlRejReason;
    }

    public ICxlRejResponseTo getCxlRejResponseTo() {
        return mCxlRejResponseTo;
    }

    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    /**
     *
     * @see com.pridaria.messaging.ITransportable
     * @return long
     */
    @Override
    public long getMakingTime() {
        return mMakingTime;
    }

    public IOrdStatus getOrdStatus() {
        return mOrdStatus;
    }

    public String getOrderID() {
        return mOrderID;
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
        // No separate request ID is stored; the client order ID from tag 11 serves as it.
        return getClOrdID();
    }

    public String getSecondaryClOrdID() {
        return mSecondaryClOrdID;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    @Override
    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return mTransactTime;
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
     * @return boolean 
     */
    @Override
    public boolean isValid() {
        // Account, text, secondary ID and the 9025/9029 fields are optional; fill returns false
        // when any of these five is null.
        return mCxlRejReason != null && mOrdStatus != null
                && mOrigClOrdID != null && mClOrdID != null
                && mOrderID != null;
    }

    /**
     * Resets the instance into its initial state.
     */
    public void reset() {
        // Provides the values fill relies on for absent tags; mMakingTime is deliberately not
        // touched.
        mAccount = null;
        mOrderID = null;
        mClOrdID = null;
        mSecondaryClOrdID = null;
        // Same literal that setTradingSessionID substitutes for null, so reset and the setter
        // agree on the default.
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
        mTransactTime = new UTCTimestamp();
        mCxlRejReason = null;
        mCxlRejResponseTo = null;
        mFXCMErrorDetails = null;
        // -1 marks the tag 9025 reason as unset, so toMessage omits it.
        mFXCMRequestRejectReason = -1;
        mOrdStatus = null;
        mOrigClOrdID = null;
        mText = null;
    }

    // >>>>>>>>>>>>>>>> SETTERS <<<<<<<<<<<<<<<<
    public void setAccount(String account) {
        mAccount = account;
    }

    public void setClOrdID(String clOrdID) {
        mClOrdID = clOrdID;
    }

    public void setCxlRejReason(ICxlRejReason cxlRejReason) {
        mCxlRejReason = cxlRejReason;
    }

    public void setCxlRejResponseTo(ICxlRejResponseTo cxlRejResponseTo) {
        mCxlRejResponseTo = cxlRejResponseTo;
    }

    public void setFXCMErrorDetails(String FXCMErrorDetails) {
        mFXCMErrorDetails = FXCMErrorDetails;
    }

    public void setFXCMRequestRejectReason(int FXCMRequestRejectReason) {
        mFXCMRequestRejectReason = FXCMRequestRejectReason;
    }

    public void setOrdStatus(IOrdStatus ordStatus) {
        mOrdStatus = ordStatus;
    }

    public void setOrderID(String orderID) {
        mOrderID = orderID;
    }

    public void setOrigClOrdID(String origClOrdID) {
        mOrigClOrdID = origClOrdID;
    }

    public void setSecondaryClOrdID(String secondaryClOrdID) {
        mSecondaryClOrdID = secondaryClOrdID;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Null is replaced by the default session literal, so after this call the field is never null.
     */
    public void setTradingSessionID(String tradingSessionID) {
        if (tradingSessionID != null) {
            mTradingSessionID = tradingSessionID;
        } else {
            mTradingSessionID = "FXCM";
        }
    }

    public void setTradingSessionSubID(String tradingSessionSubID) {
        if (tradingSessionSubID != null) {
            mTradingSessionSubID = tradingSessionSubID;
        } else {
            mTradingSessionSubID = "";
        }
    }

    /**
     * Null is replaced by a new timestamp, so fill always leaves a transact time.
     */
    public void setTransactTime(UTCTimestamp transactTime) {
        if (transactTime != null) {
            mTransactTime = transactTime;
        } else {
            mTransactTime = new UTCTimestamp();
        }
    }

    /**
     *
     * @return String
     */
    @Override
    public String toString() {
        // Lists every field except mMakingTime, in the order reset clears them.
        StringBuffer result = new StringBuffer();
        result.append("OrderCancelReject");
        result.append(" mAccount=");
        result.append(mAccount);
        result.append(",mOrderID=");
        result.append(mOrderID);
        result.append(",mClOrdID=");
        result.append(mClOrdID);
        result.append(",mSecondaryClOrdID=");
        result.append(mSecondaryClOrdID);
        result.append(",mTradingSessionID=");
        result.append(mTradingSessionID);
        result.append(",mTradingSessionSubID=");
        result.append(mTradingSessionSubID);
        result.append(",mTransactTime=");
        result.append(mTransactTime);
        result.append(",mCxlRejReason=");
        result.append(mCxlRejReason);
        result.append(",mCxlRejResponseTo=");
        result.append(mCxlRejResponseTo);
        result.append(",mFXCMErrorDetails=");
        result.append(mFXCMErrorDetails);
        result.append(",mFXCMRequestRejectReason=");
        result.append(mFXCMRequestRejectReason);
        result.append(",mOrdStatus=");
        result.append(mOrdStatus);
        result.append(",mOrigClOrdID=");
        result.append(mOrigClOrdID);
        result.append(",mText=");
        result.append(mText);
        return result.toString();
    }

    /**
     *
     * @see com.pridaria.messaging.ITransportable
     * @param iMessage IMessage
     * @return boolean
     */
    @Override
    public boolean update(IMessage iMessage) {
        // Replaces the whole state rather than merging, because fill starts with reset.
        return fill(iMessage);
    }

    // >>>>>>>>>>>>>>>> INNER CLASSES <<<<<<<<<<<<<<<<
    public static class OrderCancelRejectAckType extends ACode {

        public OrderCancelRejectAckType() {
            // Code "9" is the value toMessage passes to the factory as the message type code.
            super("9", "OrderCancelRejectAckType", "");
        }
    }
}
