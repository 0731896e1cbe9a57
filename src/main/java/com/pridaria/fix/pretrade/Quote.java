/*
 * Carries a quote's identifiers, type, side, bid and offer prices, quantity, currency and expiry,
 * and maps them to and from tagged message fields. fill lets the superclass read first, then
 * converts tags 537, 54 and 62 through factories or UTCTimestamp only when those tags are present,
 * and copies the rest directly. A quote is valid once it has a QuoteID (117), which is also what
 * getRequestID returns. toMessage mirrors fill: it skips null object fields but always writes the
 * three double fields, so unset prices go out as 0.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IQuoteType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Quote (S): the answer to a QuoteRequest (QuoteReqID 131) or to a requote: QuoteID (117), QuoteRespID (693), QuoteType (537), Side (54), BidPx (132), OfferPx (133), OrderQty (38), Currency (15) and ValidUntilTime (62).
 */
public class Quote extends ATradeTransportable {

    /**
     * One instance shared by every quote; getType returns it.
     */
    public static final ICode OBJ_TYPE = new QuoteType();

    protected String mQuoteReqID;
    protected String mQuoteID;
    protected String mQuoteRespID;
    protected IQuoteType mQuoteType;
    protected ISide mSide;
    /**
     * 0 means unset after reset, but toMessage still sends it, so a quote holding only a bid sends
     * OfferPx 0.
     */
    protected double mBidPx;
    protected double mOfferPx;
    protected double mOrderQty;
    protected String mCurrency;
    protected UTCTimestamp mValidUntilTime;

    public Quote() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Returns the quote's own ID (117), not the QuoteReqID (131) that names the request it
     * answers.
     */
    public String getRequestID() {
        return getQuoteID();
    }

    public boolean isValid() {
        // QuoteID is the only requirement, so a quote with no prices, side or type still counts as
        // valid.
        return mQuoteID != null;
    }

    public void reset() {
        // Superclass fields are cleared first; the doubles go back to 0, the same value toMessage
        // writes for an unset price.
        super.reset();
        mQuoteReqID = null;
        mQuoteID = null;
        mQuoteRespID = null;
        mQuoteType = null;
        mSide = null;
        mBidPx = 0;
        mOfferPx = 0;
        mOrderQty = 0;
        mCurrency = null;
        mValidUntilTime = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        setQuoteReqID(message.getValueString("131"));
        setQuoteID(message.getValueString("117"));
        setQuoteRespID(message.getValueString("693"));
        // The tag is checked as a string, then read as an int for QuoteTypeFactory. If it is
        // absent the setter is skipped and the earlier type stays.
        if (message.getValueString("537") != null) {
            setQuoteType(QuoteTypeFactory.toCode(message.getValueInt("537")));
        }
        // Side is passed to SideFactory as a string, unlike the int that the quote type uses.
        if (message.getValueString("54") != null) {
            setSide(SideFactory.toCode(message.getValueString("54")));
        }
        // Prices and quantity are read without a presence check, so whatever getValueDouble gives
        // for a missing tag is stored as is.
        setBidPx(message.getValueDouble("132"));
        setOfferPx(message.getValueDouble("133"));
        setOrderQty(message.getValueDouble("38"));
        setCurrency(message.getValueString("15"));
        // Parsed only when present, so a quote without tag 62 keeps its earlier expiry, which is
        // null after reset.
        if (message.getValueString("62") != null) {
            setValidUntilTime(new UTCTimestamp(message.getValueString("62")));
        }
        // For example, a message carrying 117 returns true even if 132 and 133 are missing.
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        if (mQuoteReqID != null) message.setValue("131", mQuoteReqID);
        if (mQuoteID != null) message.setValue("117", mQuoteID);
        if (mQuoteRespID != null) message.setValue("693", mQuoteRespID);
        // getCode gives back the tag value that the factory converted in fill; type and side are
        // written only when set.
        if (mQuoteType != null) message.setValue("537", mQuoteType.getCode());
        if (mSide != null) message.setValue("54", mSide.getCode());
        // The three doubles have no null state, so they are always written, even when they are 0.
        message.setValue("132", mBidPx);
        message.setValue("133", mOfferPx);
        message.setValue("38", mOrderQty);
        if (mCurrency != null) message.setValue("15", mCurrency);
        if (mValidUntilTime != null) message.setValue("62", mValidUntilTime.toString());
        return message;
    }

    public String getQuoteReqID() {
        return mQuoteReqID;
    }

    public void setQuoteReqID(String theQuoteReqID) {
        mQuoteReqID = theQuoteReqID;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String theQuoteID) {
        mQuoteID = theQuoteID;
    }

    public String getQuoteRespID() {
        return mQuoteRespID;
    }

    public void setQuoteRespID(String theQuoteRespID) {
        mQuoteRespID = theQuoteRespID;
    }

    public IQuoteType getQuoteType() {
        return mQuoteType;
    }

    public void setQuoteType(IQuoteType theQuoteType) {
        mQuoteType = theQuoteType;
    }

    public ISide getSide() {
        return mSide;
    }

    public void setSide(ISide theSide) {
        mSide = theSide;
    }

    public double getBidPx() {
        return mBidPx;
    }

    public void setBidPx(double theBidPx) {
        mBidPx = theBidPx;
    }

    public double getOfferPx() {
        return mOfferPx;
    }

    public void setOfferPx(double theOfferPx) {
        mOfferPx = theOfferPx;
    }

    public double getOrderQty() {
        return mOrderQty;
    }

    public void setOrderQty(double theOrderQty) {
        mOrderQty = theOrderQty;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String theCurrency) {
        mCurrency = theCurrency;
    }

    public UTCTimestamp getValidUntilTime() {
        return mValidUntilTime;
    }

    public void setValidUntilTime(UTCTimestamp theValidUntilTime) {
        mValidUntilTime = theValidUntilTime;
    }

    public String toString() {
        return new StringBuffer().append("Quote").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mQuoteReqID=").append(mQuoteReqID).append(", mQuoteID=").append(mQuoteID).append(", mQuoteRespID=").append(mQuoteRespID).append(", mQuoteType=").append(mQuoteType).append(", mSide=").append(mSide).append(", mBidPx=").append(mBidPx).append(", mOfferPx=").append(mOfferPx).append(", mOrderQty=").append(mOrderQty).append(", mCurrency=").append(mCurrency).append(", mValidUntilTime=").append(mValidUntilTime).append('}').toString();
    }

    /**
     * Holds the code that OBJ_TYPE and getType return for this message.
     */
    public static class QuoteType extends ACode {
        public QuoteType() {
            super("S", "QuoteType", "");
        }
    }
}
