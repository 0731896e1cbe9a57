/*
 * Represents one order and maps it to and from message fields, either as a standalone order (type
 * code D) or as one entry of the order group that OrderList sends and reads. ATradeTransportable
 * handles the shared fields, such as the instrument, transact time and client order ID. This class
 * adds the order-specific tags on top. fill reads them from a field group after the superclass has
 * filled its part, and toMessage writes them onto the message the superclass builds. Some tags are
 * skipped when their value is null or zero, while others are always written.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * OrderSingle
 *
 * @see ATradeTransportable
 */
public class OrderSingle extends ATradeTransportable {
    /**
     * Shared type code with code string D, returned by getType.
     */
    public static final ICode OBJ_TYPE = new OrderSingleType();
    /**
     * @see #getClOrdLinkID()
     * @see #setClOrdLinkID(String)
     */
    protected String mClOrdLinkID;
    /**
     * @see #getCurrency()
     * @see #setCurrency(String)
     */
    protected String mCurrency;
    /**
     * @see #getExecInstruction()
     * @see #setExecInstruction(String)
     */
    protected String mExecInstruction;
    /**
     * @see #getExpireDate()
     * @see #setExpireDate(UTCDate)
     */
    protected UTCDate mExpireDate;
    /**
     * @see #getExpireTime()
     * @see #setExpireTime(UTCTimestamp)
     */
    protected UTCTimestamp mExpireTime;
    /**
     * @see #getFXCMPosID()
     * @see #setFXCMPosID(String)
     */
    protected String mFXCMPosID;
    /**
     * @see #getListSeqNo()
     * @see #setListSeqNo(int)
     */
    protected int mListSeqNo;
    /**
     * @see #getOrderPercent()
     * @see #setOrderPercent(double)
     */
    protected double mOrderPercent;
    /**
     * @see #getOrderQty()
     * @see #setOrderQty(double)
     */
    protected double mOrderQty;
    /**
     * @see #getOrdType()
     * @see #setOrdType(IOrdType)
     */
    protected IOrdType mOrdType;
    /**
     * @see #getPegInstructions()
     * @see #setPegInstructions(PegInstruction)
     */
    protected PegInstruction mPegInstructions;
    /**
     * @see #getPrevClosePx()
     * @see #setPrevClosePx(double)
     */
    protected double mPrevClosePx;
    /**
     * @see #getPrice()
     * @see #setPrice(double)
     */
    protected double mPrice;
    /**
     * @see #getQuoteID()
     * @see #setQuoteID(String)
     */
    protected String mQuoteID;
    /**
     * @see #getSide()
     * @see #setSide(ISide)
     */
    protected ISide mSide;
    /**
     * @see #getStopPx()
     * @see #setStopPx(double)
     */
    protected double mStopPx;
    /**
     * @see #getTimeInForce()
     * @see #setTimeInForce(ITimeInForce)
     */
    protected ITimeInForce mTimeInForce;

    public boolean fill(IMessage msg) {
        // An IMessage is read as a field group, so a whole message and a group entry in a list are
        // parsed by the same method.
        return fill((IFieldGroup) msg);
    }

    public boolean fill(IFieldGroup pMessage) {
        // The superclass reads the shared fields first. Its result is ignored, and the return
        // value comes from this class's isValid.
        super.fill(pMessage);

        // FXCM Position Identification
        this.setFXCMPosID(pMessage.getValueString("9041"));

        // OrdType
        this.setOrdType(OrdTypeFactory.toCode(pMessage.getValueString("40")));
        // Order Quantity
        this.setOrderQty(pMessage.getValueDouble("38"));

        // PegInstruction
        this.setPegInstructions(new PegInstruction());
        // A new PegInstruction is created on every fill, even when no peg tags are present. After
        // a fill getPegInstructions is therefore never null, and toMessage will write all five peg
        // tags.
        this.getPegInstructions().setPegPriceType(pMessage.getValueInt("1094"));
        this.getPegInstructions().setPegOffsetValue(pMessage.getValueDouble("211"));
        this.getPegInstructions().setPegMoveType(pMessage.getValueInt("835"));
        this.getPegInstructions().setPegOffsetType(pMessage.getValueInt("836"));
        this.getPegInstructions().setFXCMPegFluctuatePts(pMessage.getValueInt("9061"));
        // Stop Price
        this.setStopPx(pMessage.getValueDouble("99"));
        //Price
        this.setPrice(pMessage.getValueDouble("44"));

        //Quote ID
        this.setQuoteID(pMessage.getValueString("117"));

        // Side
        this.setSide(SideFactory.toCode(pMessage.getValueString("54")));

        // Time In Force
        String tIf = pMessage.getValueString("59");
        // Time in force is only replaced when tag 59 is present; otherwise it keeps the value it
        // had before this fill.
        if (tIf != null) {
            this.setTimeInForce(TimeInForceFactory.toCode(tIf));
        }

        // Currency
        this.setCurrency(pMessage.getValueString("15"));

        // List Sequence Number
        this.setListSeqNo(pMessage.getValueInt("67"));

        // Cancel Linkage ID
        this.setClOrdLinkID(pMessage.getValueString("583"));

        //Expire Time
        String tValue = pMessage.getValueString("126");
        // Expire time and expire date follow the same rule: each is parsed only when its tag is
        // present, otherwise the previous value stays.
        if (tValue != null) {
            this.setExpireTime(new UTCTimestamp(tValue));
        }

        // Expire Date
        tValue = pMessage.getValueString("432");
        if (tValue != null) {
            this.setExpireDate(new UTCDate(tValue));
        }

        // Order Percent
        this.setOrderPercent(pMessage.getValueDouble("516"));

        // Execution Instruction
        this.setExecInstruction(pMessage.getValueString("18"));

        this.setPrevClosePx(pMessage.getValueDouble("140"));

        return isValid();
    }

    /**
     * Reads only the first entry of the tag 386 group and ignores any further entries. A missing
     * or empty group leaves both session IDs unchanged.
     */
    public void fillTradingSessionIDs(IFieldGroup pMessage) {
        IFieldGroupList trdSessionIDs = pMessage.getValueList("386");
        if (trdSessionIDs != null && !trdSessionIDs.getFields().isEmpty()) {
            IFieldGroup firstTrdSession = (IFieldGroup) trdSessionIDs.getFields().get(0);
            if (firstTrdSession != null) {
                this.setTradingSessionID(firstTrdSession.getValueString("336"));
                this.setTradingSessionSubID(firstTrdSession.getValueString("625"));
            }
        }
    }

    public String getClOrdLinkID() {
        return this.mClOrdLinkID;
    }

    public String getCurrency() {
        return this.mCurrency;
    }

    public String getExecInstruction() {
        return this.mExecInstruction;
    }

    public UTCDate getExpireDate() {
        return this.mExpireDate;
    }

    public UTCTimestamp getExpireTime() {
        return this.mExpireTime;
    }

    public String getFXCMPosID() {
        return this.mFXCMPosID;
    }

    public int getListSeqNo() {
        return this.mListSeqNo;
    }

    public IOrdType getOrdType() {
        return this.mOrdType;
    }

    public double getOrderPercent() {
        return this.mOrderPercent;
    }

    public double getOrderQty() {
        return this.mOrderQty;
    }

    public PegInstruction getPegInstructions() {
        return this.mPegInstructions;
    }

    public double getPrevClosePx() {
        return this.mPrevClosePx;
    }

    public double getPrice() {
        return this.mPrice;
    }

    public String getQuoteID() {
        return this.mQuoteID;
    }

    public String getRequestID() {
        // For a single order the client order ID serves as the request ID.
        return this.getClOrdID();
    }

    public ISide getSide() {
        return this.mSide;
    }

    public double getStopPx() {
        return this.mStopPx;
    }

    public ITimeInForce getTimeInForce() {
        return this.mTimeInForce;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        // Requires the instrument, the transact time, a side and a price other than exactly 0.0.
        // An order with price 0.0 counts as invalid even if everything else is set.
        return mInstrument != null && mTransactTime != null && mPrice != 0.0d && mSide != null;
    }

    public void reset() {
        // Defaults after reset: order type PREVIOUSLY_QUOTED, time in force GOOD_TILL_CANCEL, no
        // peg instructions, zero for every numeric field and null for every other reference.
        super.reset();
        this.setFXCMPosID(null);
        this.setOrdType(OrdTypeFactory.PREVIOUSLY_QUOTED);
        this.setOrderQty(0.0d);
        this.setPegInstructions(null);
        this.setPrice(0.0d);
        this.setQuoteID(null);
        this.setSide(null);
        this.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
        this.setCurrency(null);
        this.setStopPx(0.0d);
        this.setListSeqNo(0);
        this.setClOrdLinkID(null);
        this.setExpireDate(null);
        this.setExpireTime(null);
        this.setOrderPercent(0.0d);
        this.setExecInstruction(null);
        this.setPrevClosePx(0.0d);
    }

    public void setClOrdLinkID(String pClOrdLinkID) {
        this.mClOrdLinkID = pClOrdLinkID;
    }

    public void setCurrency(String pCurrency) {
        this.mCurrency = pCurrency;
    }

    public void setExecInstruction(String pExecInstruction) {
        this.mExecInstruction = pExecInstruction;
    }

    public void setExpireDate(UTCDate pExpireDate) {
        this.mExpireDate = pExpireDate;
    }

    public void setExpireTime(UTCTimestamp pExpireTime) {
        this.mExpireTime = pExpireTime;
    }

    public void setFXCMPosID(String pFXCMPosID) {
        this.mFXCMPosID = pFXCMPosID;
    }

    public void setListSeqNo(int pListSeqNo) {
        this.mListSeqNo = pListSeqNo;
    }

    public void setOrdType(IOrdType pOrdType) {
        this.mOrdType = pOrdType;
    }

    public void setOrderPercent(double pOrderPercent) {
        this.mOrderPercent = pOrderPercent;
    }

    public void setOrderQty(double pOrderQty) {
        this.mOrderQty = pOrderQty;
    }

    public void setPegInstructions(PegInstruction pPegInstructions) {
        this.mPegInstructions = pPegInstructions;
    }

    public void setPrevClosePx(double pPrevClosePx) {
        this.mPrevClosePx = pPrevClosePx;
    }

    public void setPrice(double pPrice) {
        this.mPrice = pPrice;
    }

    public void setQuoteID(String pQuoteID) {
        this.mQuoteID = pQuoteID;
    }

    public void setSide(ISide pSide) {
        this.mSide = pSide;
    }

    public void setStopPx(double pStopPx) {
        this.mStopPx = pStopPx;
    }

    public void setTimeInForce(ITimeInForce pTimeInForce) {
        this.mTimeInForce = pTimeInForce;
    }

    public IMessage toMessage(String d, String tradingSessionID, String tradingSessionSubID, String reqID, int seqNo, IMessageFactory f) {
        // The superclass builds the message and writes its shared fields; the order tags are then
        // added to that same message.
        IMessage tOut = super.toMessage(d, tradingSessionID, tradingSessionSubID, reqID, seqNo, f);


        // Position ID, quantity and quote ID are always set, even when null or 0.0.
        tOut.setValue("9041", getFXCMPosID());
        // Contract
        tOut.setValue("38", getOrderQty());
        // QuoteID
        tOut.setValue("117", getQuoteID());
        // Order Type
        if (getOrdType() != null) {
            tOut.setValue("40", getOrdType().getCode());
        }
        //Peg Instructions:
        if (getPegInstructions() != null) {
            // All five peg tags are written together whenever a PegInstruction is present, which
            // after fill is always the case.
            tOut.setValue("1094", getPegInstructions().getPegPriceType());
            tOut.setValue("211", getPegInstructions().getPegOffsetValue());
            tOut.setValue("835", getPegInstructions().getPegMoveType());
            tOut.setValue("836", getPegInstructions().getPegOffsetType());
            tOut.setValue("9061", getPegInstructions().getFXCMPegFluctuatePts());
        }

        // Price
        if (getPrice() != 0.0D) {
            // Prices are formatted by the instrument, so mInstrument must be set whenever price or
            // stop price is nonzero. A value of exactly 0.0 is not sent at all.
            tOut.setValue("44", mInstrument.priceToString(getPrice()));
        }

        // Stop Price
        if (getStopPx() != 0.0d) {
            tOut.setValue("99", mInstrument.priceToString(getStopPx()));
        }

        // Side
        if (getSide() != null) {
            tOut.setValue("54", getSide().getCode());
        }

        // Time In Force
        if (getTimeInForce() != null) {
            tOut.setValue("59", getTimeInForce().getCode());
        }

        // Currency
        if (getCurrency() != null) {
            tOut.setValue("15", getCurrency());
        }

        // List Sequence Number
        if (getListSeqNo() != 0) {
            // The reset value 0 is omitted. OrderList numbers its orders from 1 before converting
            // them, so list entries always carry tag 67.
            tOut.setValue("67", getListSeqNo());
        }

        // Expire Date
        if (getExpireDate() != null) {
            tOut.setValue("432", getExpireDate().toString());
        }

        //Expire Time
        if (getExpireTime() != null) {
            tOut.setValue("126", getExpireTime().toString());
        }

        // Order Percent
        if (getOrderPercent() != 0.0d) {
            tOut.setValue("516", getOrderPercent());
        }

        // Cancel Linkage
        tOut.setValue("583", this.getClOrdLinkID());

        // Execution Instruction
        tOut.setValue("18", this.getExecInstruction());

        // Previous close price is always written, even at 0.0, like tags 583 and 18 above, which
        // are sent even when null.
        tOut.setValue("140", this.getPrevClosePx());

        return tOut;
    }

    /**
     * Adds a tag 386 group with one entry holding both session IDs, but only when tradingSessionID
     * is non-null; the sub ID may be null inside that entry. fillTradingSessionIDs reads back just
     * that first entry.
     */
    public void toMessageTradingSessionIDs(IMessage pMessage, String tradingSessionID, String tradingSessionSubID, IMessageFactory pFactory) {
        if (tradingSessionID != null) {
            IFieldGroupList trdSessionIDs = pFactory.createFieldGroupList();
            IFieldGroup trdSession = pFactory.createFieldGroup();
            trdSession.setValue("336", tradingSessionID);
            trdSession.setValue("625", tradingSessionSubID);
            trdSessionIDs.put(trdSession);
            pMessage.setValue("386", trdSessionIDs);
        }
    }

    public String toString() {
        // Prints the superclass fields between begin and end markers, then the fields of this
        // class.
        return (new StringBuffer()).append("OrderSingle").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{mClOrdLinkID='").append(this.mClOrdLinkID).append('\'').append(", mCurrency='").append(this.mCurrency).append('\'').append(", mExecInstruction='").append(this.mExecInstruction).append('\'').append(", mExpireDate=").append(this.mExpireDate).append(", mExpireTime=").append(this.mExpireTime).append(", mFXCMPosID='").append(this.mFXCMPosID).append('\'').append(", mListSeqNo=").append(this.mListSeqNo).append(", mOrderPercent=").append(this.mOrderPercent).append(", mOrderQty=").append(this.mOrderQty).append(", mOrdType=").append(this.mOrdType).append(", mPegInstructions=").append(this.mPegInstructions).append(", mPrice=").append(this.mPrice).append(", mQuoteID='").append(this.mQuoteID).append('\'').append(", mSide=").append(this.mSide).append(", mStopPx=").append(this.mStopPx).append(", mTimeInForce=").append(this.mTimeInForce).append(", mPrevClosePx=").append(this.mPrevClosePx).append('}').toString();
    }

    /**
     * Type code with code string D, matching OBJ_TYPE.
     */
    public static class OrderSingleType extends ACode {
        public OrderSingleType() {
            super("D", "OrderSingleType", "");
        }
    }
} // OrderSingle
