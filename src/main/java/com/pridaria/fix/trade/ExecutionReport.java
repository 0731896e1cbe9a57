/*
 * Holds one execution report as plain fields and converts it both ways, between an incoming field
 * group and an outgoing message. fill lets the superclass read the shared trade fields first, then
 * reads this class's tags, turning coded tags into typed values through the factory classes, and
 * answers whether the result is valid. toMessage starts from the superclass's message and adds
 * this class's tags. reset returns every field to the state of a new object so an instance can be
 * reused, and getRequestID picks which identifier the report answers. Each field appears in reset,
 * fill, toMessage and toString, so a new field must be added to all four to survive a round trip.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IExecType;
import com.pridaria.fix.IFXCMOrdStatus;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdRejReason;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.OrdRejReasonFactory;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX ExecutionReport (35=8): the state of an order after a request, a fill or a status inquiry. Beside the
 * shared trade fields of ATradeTransportable it carries the order's execution (ExecID 17, ExecType 150,
 * OrdStatus 39, LastPx 31, LastQty 32, CumQty 14, LeavesQty 151), its terms (Side 54, OrdType 40, OrderQty 38,
 * Price 44, StopPx 99, TimeInForce 59, ExpireTime 126, peg instructions), the FXCM order type and status
 * (9050, 9051), the position (FXCMPosID 9041), the contingency (ContingencyType 1385, FXCMContingencyID 9079)
 * and the answers to status requests (OrdStatusReqID 790, MassStatusReqID 584, TotNumReports 911,
 * LastRptRequested 912) and rejects (OrdRejReason 103, FXCMRequestRejectReason 9025, FXCMErrorDetails 9029).
 */
public class ExecutionReport extends ATradeTransportable {

    /**
     * Shared by every instance and returned by getType; its code "8" is the FIX MsgType value of
     * an execution report.
     */
    public static final ICode OBJ_TYPE = new ExecutionReportType();

    /**
     * String fields hold tag text as fill read it; toMessage writes each one only when it is
     * non-null.
     */
    protected String mExecID;
    protected String mOrigClOrdID;
    protected String mListID;
    protected String mText;
    protected String mCurrency;
    protected String mFXCMPosID;
    protected String mFXCMContingencyID;
    protected String mSecondaryOrderID;
    protected String mOrdStatusReqID;
    protected String mMassStatusReqID;
    protected String mFXCMErrorDetails;
    protected String mClOrdLinkID;
    /**
     * Numeric fields default to 0 and, unlike the strings, toMessage always writes them.
     */
    protected double mPrice;
    protected double mStopPx;
    protected double mLastPx;
    protected double mLastQty;
    protected double mOrderQty;
    protected double mCumQty;
    /**
     * Stored as received: no relation to mOrderQty and mCumQty is checked or computed here, so 100
     * ordered with 40 filled does not become 60 unless tag 151 says so.
     */
    protected double mLeavesQty;
    protected double mOrderPercent;
    protected int mTotNumReports;
    protected int mFXCMRequestRejectReason;
    /**
     * Carried in tag 912 as "Y" or "N".
     */
    protected boolean mLastRptRequested;
    /**
     * Typed codes that the factories produce in fill; null means the tag has not been seen since
     * the last reset.
     */
    protected IOrdStatus mOrdStatus;
    protected IExecType mExecType;
    protected ISide mSide;
    protected IOrdType mOrdType;
    protected IFXCMOrdStatus mFXCMOrdStatus;
    protected IFXCMOrdType mFXCMOrdType;
    protected IOrdRejReason mOrdRejReason;
    protected ITimeInForce mTimeInForce;
    protected IContingencyType mContingencyType;
    /**
     * Parsed from tag text in fill and written back as text with toString in toMessage.
     */
    protected UTCTimestamp mExpireTime;
    protected UTCTimestamp mEffectiveTime;
    /**
     * Built in fill only when a peg price type or offset is present; when non-null, toMessage
     * writes all five peg tags.
     */
    protected PegInstruction mPegInstructions;

    /**
     * Fields start at Java defaults, the same state reset produces.
     */
    public ExecutionReport() {
        super();
    }

    public ICode getType() {
        // Always the same static instance, whatever the state of the report.
        return OBJ_TYPE;
    }

    /** The request that the report answers: the status request, the mass status request or the order. */
    public String getRequestID() {
        // The order of checks sets the precedence: a report carrying both 790 and 584 returns the
        // 790 value; with neither, the order's ClOrdID from the superclass is returned, which may
        // itself be null.
        if (mOrdStatusReqID != null) {
            return mOrdStatusReqID;
        }
        if (mMassStatusReqID != null) {
            return mMassStatusReqID;
        }
        return getClOrdID();
    }

    /** A report is valid when it names its execution and the order's status. */
    public boolean isValid() {
        // fill returns this result, so a message without tag 17 or tag 39 counts as not filled
        // even though every other field it carried is kept; mOrdStatus also stays unset if
        // OrdStatusFactory.toCode gives back null.
        return mExecID != null && mOrdStatus != null;
    }

    public void reset() {
        // Superclass state is cleared first, then every field of this class goes back to its Java
        // default of null, 0 or false. Reset before filling a reused instance, because fill leaves
        // coded, timestamp and peg fields untouched when their tags are absent.
        super.reset();
        mExecID = null;
        mOrigClOrdID = null;
        mListID = null;
        mText = null;
        mCurrency = null;
        mFXCMPosID = null;
        mFXCMContingencyID = null;
        mSecondaryOrderID = null;
        mOrdStatusReqID = null;
        mMassStatusReqID = null;
        mFXCMErrorDetails = null;
        mClOrdLinkID = null;
        mPrice = 0;
        mStopPx = 0;
        mLastPx = 0;
        mLastQty = 0;
        mOrderQty = 0;
        mCumQty = 0;
        mLeavesQty = 0;
        mOrderPercent = 0;
        mTotNumReports = 0;
        mFXCMRequestRejectReason = 0;
        mLastRptRequested = false;
        mOrdStatus = null;
        mExecType = null;
        mSide = null;
        mOrdType = null;
        mFXCMOrdStatus = null;
        mFXCMOrdType = null;
        mOrdRejReason = null;
        mTimeInForce = null;
        mContingencyType = null;
        mExpireTime = null;
        mEffectiveTime = null;
        mPegInstructions = null;
    }

    public boolean fill(IFieldGroup message) {
        // Shared trade fields are read first; the result of super.fill is ignored, and only
        // isValid decides what this method returns.
        super.fill(message);
        // String tags are copied as read, so an absent tag stores whatever getValueString returns
        // for it.
        setExecID(message.getValueString("17"));
        setOrigClOrdID(message.getValueString("41"));
        setListID(message.getValueString("66"));
        setText(message.getValueString("58"));
        setCurrency(message.getValueString("15"));
        setFXCMPosID(message.getValueString("9041"));
        setFXCMContingencyID(message.getValueString("9079"));
        setSecondaryOrderID(message.getValueString("198"));
        setOrdStatusReqID(message.getValueString("790"));
        setMassStatusReqID(message.getValueString("584"));
        setFXCMErrorDetails(message.getValueString("9029"));
        setClOrdLinkID(message.getValueString("583"));
        // Numeric tags are assigned with no presence check, so for a missing tag the value that
        // getValueDouble or getValueInt returns replaces any earlier value.
        setPrice(message.getValueDouble("44"));
        setStopPx(message.getValueDouble("99"));
        setLastPx(message.getValueDouble("31"));
        setLastQty(message.getValueDouble("32"));
        setOrderQty(message.getValueDouble("38"));
        setCumQty(message.getValueDouble("14"));
        setLeavesQty(message.getValueDouble("151"));
        setOrderPercent(message.getValueDouble("516"));
        setTotNumReports(message.getValueInt("911"));
        setFXCMRequestRejectReason(message.getValueInt("9025"));
        // Only the exact string "Y" gives true; "N", any other text or an absent tag gives false.
        setLastRptRequested("Y".equals(message.getValueString("912")));
        // Each coded tag is read once to test presence and again to convert; when the tag is
        // absent the field keeps its previous value instead of being cleared.
        if (message.getValueString("39") != null) {
            setOrdStatus(OrdStatusFactory.toCode(message.getValueString("39")));
        }
        if (message.getValueString("150") != null) {
            setExecType(ExecTypeFactory.toCode(message.getValueString("150")));
        }
        if (message.getValueString("54") != null) {
            setSide(SideFactory.toCode(message.getValueString("54")));
        }
        if (message.getValueString("40") != null) {
            setOrdType(OrdTypeFactory.toCode(message.getValueString("40")));
        }
        if (message.getValueString("9051") != null) {
            setFXCMOrdStatus(FXCMOrdStatusFactory.toCode(message.getValueString("9051")));
        }
        if (message.getValueString("9050") != null) {
            setFXCMOrdType(FXCMOrdTypeFactory.toCode(message.getValueString("9050")));
        }
        if (message.getValueString("103") != null) {
            setOrdRejReason(OrdRejReasonFactory.toCode(message.getValueString("103")));
        }
        if (message.getValueString("59") != null) {
            setTimeInForce(TimeInForceFactory.toCode(message.getValueString("59")));
        }
        if (message.getValueString("1385") != null) {
            setContingencyType(ContingencyTypeFactory.toCode(message.getValueString("1385")));
        }
        // A new UTCTimestamp is parsed from the tag text each time the tag is present.
        if (message.getValueString("126") != null) {
            setExpireTime(new UTCTimestamp(message.getValueString("126")));
        }
        if (message.getValueString("168") != null) {
            setEffectiveTime(new UTCTimestamp(message.getValueString("168")));
        }
        // The group is built when either 1094 or 211 is present; tags 835, 836 and 9061 are then
        // read whether or not they were sent. If neither 1094 nor 211 is present, no
        // PegInstruction is built, even when the other three tags are.
        if (message.getValueString("1094") != null || message.getValueString("211") != null) {
            PegInstruction peg = new PegInstruction();
            peg.setPegPriceType(message.getValueInt("1094"));
            peg.setPegOffsetValue(message.getValueDouble("211"));
            peg.setPegMoveType(message.getValueInt("835"));
            peg.setPegOffsetType(message.getValueInt("836"));
            peg.setFXCMPegFluctuatePts(message.getValueInt("9061"));
            setPegInstructions(peg);
        }
        // True only when tags 17 and 39 were both present and converted, whatever else the message
        // lacked.
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        // Starts from the message the superclass builds from the session arguments, request ID and
        // sequence; this method only adds this class's tags to it.
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // Null strings are left out rather than written as empty values.
        if (mExecID != null) message.setValue("17", mExecID);
        if (mOrigClOrdID != null) message.setValue("41", mOrigClOrdID);
        if (mListID != null) message.setValue("66", mListID);
        if (mText != null) message.setValue("58", mText);
        if (mCurrency != null) message.setValue("15", mCurrency);
        if (mFXCMPosID != null) message.setValue("9041", mFXCMPosID);
        if (mFXCMContingencyID != null) message.setValue("9079", mFXCMContingencyID);
        if (mSecondaryOrderID != null) message.setValue("198", mSecondaryOrderID);
        if (mOrdStatusReqID != null) message.setValue("790", mOrdStatusReqID);
        if (mMassStatusReqID != null) message.setValue("584", mMassStatusReqID);
        if (mFXCMErrorDetails != null) message.setValue("9029", mFXCMErrorDetails);
        if (mClOrdLinkID != null) message.setValue("583", mClOrdLinkID);
        // Numbers are written unconditionally, so a field that was never set goes out as 0 and a
        // report filled without tag 44 still sends 44.
        message.setValue("44", mPrice);
        message.setValue("99", mStopPx);
        message.setValue("31", mLastPx);
        message.setValue("32", mLastQty);
        message.setValue("38", mOrderQty);
        message.setValue("14", mCumQty);
        message.setValue("151", mLeavesQty);
        message.setValue("516", mOrderPercent);
        message.setValue("911", mTotNumReports);
        message.setValue("9025", mFXCMRequestRejectReason);
        // Tag 912 is always sent: false becomes "N", so an incoming report without 912 is written
        // back with 912=N.
        message.setValue("912", mLastRptRequested ? "Y" : "N");
        // Coded values go out as the text that getCode returns, and only when they are set.
        if (mOrdStatus != null) message.setValue("39", mOrdStatus.getCode());
        if (mExecType != null) message.setValue("150", mExecType.getCode());
        if (mSide != null) message.setValue("54", mSide.getCode());
        if (mOrdType != null) message.setValue("40", mOrdType.getCode());
        if (mFXCMOrdStatus != null) message.setValue("9051", mFXCMOrdStatus.getCode());
        if (mFXCMOrdType != null) message.setValue("9050", mFXCMOrdType.getCode());
        if (mOrdRejReason != null) message.setValue("103", mOrdRejReason.getCode());
        if (mTimeInForce != null) message.setValue("59", mTimeInForce.getCode());
        if (mContingencyType != null) message.setValue("1385", mContingencyType.getCode());
        if (mExpireTime != null) message.setValue("126", mExpireTime.toString());
        if (mEffectiveTime != null) message.setValue("168", mEffectiveTime.toString());
        // All five peg tags are written together, including any that were absent when filled and
        // so hold the getters' defaults.
        if (mPegInstructions != null) {
            message.setValue("1094", mPegInstructions.getPegPriceType());
            message.setValue("211", mPegInstructions.getPegOffsetValue());
            message.setValue("835", mPegInstructions.getPegMoveType());
            message.setValue("836", mPegInstructions.getPegOffsetType());
            message.setValue("9061", mPegInstructions.getFXCMPegFluctuatePts());
        }
        return message;
    }

    public String getExecID() {
        return mExecID;
    }

    /**
     * Together with setOrdStatus, this decides isValid.
     */
    public void setExecID(String theExecID) {
        mExecID = theExecID;
    }

    public String getOrigClOrdID() {
        return mOrigClOrdID;
    }

    public void setOrigClOrdID(String theOrigClOrdID) {
        mOrigClOrdID = theOrigClOrdID;
    }

    public String getListID() {
        return mListID;
    }

    public void setListID(String theListID) {
        mListID = theListID;
    }

    public String getText() {
        return mText;
    }

    public void setText(String theText) {
        mText = theText;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String theCurrency) {
        mCurrency = theCurrency;
    }

    public String getFXCMPosID() {
        return mFXCMPosID;
    }

    public void setFXCMPosID(String theFXCMPosID) {
        mFXCMPosID = theFXCMPosID;
    }

    public String getFXCMContingencyID() {
        return mFXCMContingencyID;
    }

    public void setFXCMContingencyID(String theFXCMContingencyID) {
        mFXCMContingencyID = theFXCMContingencyID;
    }

    public String getSecondaryOrderID() {
        return mSecondaryOrderID;
    }

    public void setSecondaryOrderID(String theSecondaryOrderID) {
        mSecondaryOrderID = theSecondaryOrderID;
    }

    public String getOrdStatusReqID() {
        return mOrdStatusReqID;
    }

    /**
     * A non-null value here takes priority over every other identifier in getRequestID.
     */
    public void setOrdStatusReqID(String theOrdStatusReqID) {
        mOrdStatusReqID = theOrdStatusReqID;
    }

    public String getMassStatusReqID() {
        return mMassStatusReqID;
    }

    /**
     * getRequestID uses this only when mOrdStatusReqID is null.
     */
    public void setMassStatusReqID(String theMassStatusReqID) {
        mMassStatusReqID = theMassStatusReqID;
    }

    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    public void setFXCMErrorDetails(String theFXCMErrorDetails) {
        mFXCMErrorDetails = theFXCMErrorDetails;
    }

    public String getClOrdLinkID() {
        return mClOrdLinkID;
    }

    public void setClOrdLinkID(String theClOrdLinkID) {
        mClOrdLinkID = theClOrdLinkID;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double thePrice) {
        mPrice = thePrice;
    }

    public double getStopPx() {
        return mStopPx;
    }

    public void setStopPx(double theStopPx) {
        mStopPx = theStopPx;
    }

    public double getLastPx() {
        return mLastPx;
    }

    public void setLastPx(double theLastPx) {
        mLastPx = theLastPx;
    }

    public double getLastQty() {
        return mLastQty;
    }

    public void setLastQty(double theLastQty) {
        mLastQty = theLastQty;
    }

    public double getOrderQty() {
        return mOrderQty;
    }

    public void setOrderQty(double theOrderQty) {
        mOrderQty = theOrderQty;
    }

    public double getCumQty() {
        return mCumQty;
    }

    public void setCumQty(double theCumQty) {
        mCumQty = theCumQty;
    }

    public double getLeavesQty() {
        // As received in tag 151; never derived from the order and cumulative quantities.
        return mLeavesQty;
    }

    public void setLeavesQty(double theLeavesQty) {
        mLeavesQty = theLeavesQty;
    }

    public double getOrderPercent() {
        return mOrderPercent;
    }

    public void setOrderPercent(double theOrderPercent) {
        mOrderPercent = theOrderPercent;
    }

    public int getTotNumReports() {
        return mTotNumReports;
    }

    public void setTotNumReports(int theTotNumReports) {
        mTotNumReports = theTotNumReports;
    }

    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    public void setFXCMRequestRejectReason(int theFXCMRequestRejectReason) {
        mFXCMRequestRejectReason = theFXCMRequestRejectReason;
    }

    public boolean isLastRptRequested() {
        return mLastRptRequested;
    }

    /**
     * toMessage writes this as "Y" or "N" in tag 912.
     */
    public void setLastRptRequested(boolean theLastRptRequested) {
        mLastRptRequested = theLastRptRequested;
    }

    public IOrdStatus getOrdStatus() {
        return mOrdStatus;
    }

    /**
     * Setting null makes isValid false and leaves tag 39 out of toMessage.
     */
    public void setOrdStatus(IOrdStatus theOrdStatus) {
        mOrdStatus = theOrdStatus;
    }

    public IExecType getExecType() {
        return mExecType;
    }

    public void setExecType(IExecType theExecType) {
        mExecType = theExecType;
    }

    public ISide getSide() {
        return mSide;
    }

    public void setSide(ISide theSide) {
        mSide = theSide;
    }

    public IOrdType getOrdType() {
        return mOrdType;
    }

    public void setOrdType(IOrdType theOrdType) {
        mOrdType = theOrdType;
    }

    public IFXCMOrdStatus getFXCMOrdStatus() {
        return mFXCMOrdStatus;
    }

    public void setFXCMOrdStatus(IFXCMOrdStatus theFXCMOrdStatus) {
        mFXCMOrdStatus = theFXCMOrdStatus;
    }

    public IFXCMOrdType getFXCMOrdType() {
        return mFXCMOrdType;
    }

    public void setFXCMOrdType(IFXCMOrdType theFXCMOrdType) {
        mFXCMOrdType = theFXCMOrdType;
    }

    public IOrdRejReason getOrdRejReason() {
        return mOrdRejReason;
    }

    public void setOrdRejReason(IOrdRejReason theOrdRejReason) {
        mOrdRejReason = theOrdRejReason;
    }

    public ITimeInForce getTimeInForce() {
        return mTimeInForce;
    }

    public void setTimeInForce(ITimeInForce theTimeInForce) {
        mTimeInForce = theTimeInForce;
    }

    public IContingencyType getContingencyType() {
        return mContingencyType;
    }

    public void setContingencyType(IContingencyType theContingencyType) {
        mContingencyType = theContingencyType;
    }

    public UTCTimestamp getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(UTCTimestamp theExpireTime) {
        mExpireTime = theExpireTime;
    }

    public UTCTimestamp getEffectiveTime() {
        return mEffectiveTime;
    }

    public void setEffectiveTime(UTCTimestamp theEffectiveTime) {
        mEffectiveTime = theEffectiveTime;
    }

    public PegInstruction getPegInstructions() {
        return mPegInstructions;
    }

    /**
     * A non-null instance makes toMessage write all five peg tags; null leaves all of them out.
     */
    public void setPegInstructions(PegInstruction thePegInstructions) {
        mPegInstructions = thePegInstructions;
    }

    public String toString() {
        // The superclass's toString is embedded between begin and end markers, then every field of
        // this class is listed by its member name; coded, timestamp and peg fields print through
        // their own toString.
        return new StringBuffer().append("ExecutionReport").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{")
            .append(", mExecID=").append(mExecID) .append(", mOrigClOrdID=").append(mOrigClOrdID) .append(", mListID=").append(mListID) .append(", mText=").append(mText) .append(", mCurrency=").append(mCurrency) .append(", mFXCMPosID=").append(mFXCMPosID) .append(", mFXCMContingencyID=").append(mFXCMContingencyID) .append(", mSecondaryOrderID=").append(mSecondaryOrderID) .append(", mOrdStatusReqID=").append(mOrdStatusReqID) .append(", mMassStatusReqID=").append(mMassStatusReqID) .append(", mFXCMErrorDetails=").append(mFXCMErrorDetails) .append(", mClOrdLinkID=").append(mClOrdLinkID) .append(", mPrice=").append(mPrice) .append(", mStopPx=").append(mStopPx) .append(", mLastPx=").append(mLastPx) .append(", mLastQty=").append(mLastQty) .append(", mOrderQty=").append(mOrderQty) .append(", mCumQty=").append(mCumQty) .append(", mLeavesQty=").append(mLeavesQty) .append(", mOrderPercent=").append(mOrderPercent) .append(", mTotNumReports=").append(mTotNumReports) .append(", mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason) .append(", mLastRptRequested=").append(mLastRptRequested) .append(", mOrdStatus=").append(mOrdStatus) .append(", mExecType=").append(mExecType) .append(", mSide=").append(mSide) .append(", mOrdType=").append(mOrdType) .append(", mFXCMOrdStatus=").append(mFXCMOrdStatus) .append(", mFXCMOrdType=").append(mFXCMOrdType) .append(", mOrdRejReason=").append(mOrdRejReason) .append(", mTimeInForce=").append(mTimeInForce) .append(", mContingencyType=").append(mContingencyType) .append(", mExpireTime=").append(mExpireTime) .append(", mEffectiveTime=").append(mEffectiveTime)
            .append(", mPegInstructions=").append(mPegInstructions).append('}').toString();
    }

    /**
     * Concrete code naming this message type, built here for OBJ_TYPE.
     */
    public static class ExecutionReportType extends ACode {
        public ExecutionReportType() {
            // Passes "8", the FIX MsgType of an execution report, as the code together with the
            // class name.
            super("8", "ExecutionReportType", "");
        }
    }
}
