/*
 * Maps a collateral inquiry acknowledgment to and from a message, in the same order as its
 * siblings: the parent's fields first, then its own seven tags. fill turns tags 945 and 946 into
 * status and result codes through their factories and reports success only when a status was
 * obtained. getRequestID returns the inquiry ID from 909, the same tag CollateralInquiry uses, so
 * an ack and its inquiry share that value. reset clears every field so an instance can be
 * refilled.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.CollInquiryResultFactory;
import com.pridaria.fix.CollInquiryStatusFactory;
import com.pridaria.fix.ICollInquiryResult;
import com.pridaria.fix.ICollInquiryStatus;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Collateral Inquiry Acknowledgment (BG): the answer to a CollateralInquiry (CollInquiryID 909) before its reports: status (945), result (946), number of reports (TotNumReports 911), text (58) and the FXCM reject reason and details (9025, 9029).
 */
public class CollateralInquiryAck extends ATradeTransportable {

    /**
     * One shared type object, returned by every instance's getType.
     */
    public static final ICode OBJ_TYPE = new CollateralInquiryAckType();

    protected String mCollInquiryID;
    protected ICollInquiryStatus mCollInquiryStatus;
    protected ICollInquiryResult mCollInquiryResult;
    protected int mTotNumReports;
    protected String mText;
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public CollateralInquiryAck() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        return getCollInquiryID();
    }

    /**
     * The status is the only required field; an ack with no 945 is invalid even if it has an ID
     * and a report count.
     */
    public boolean isValid() {
        return mCollInquiryStatus != null;
    }

    public void reset() {
        super.reset();
        mCollInquiryID = null;
        mCollInquiryStatus = null;
        mCollInquiryResult = null;
        mTotNumReports = 0;
        mText = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        setCollInquiryID(message.getValueString("909"));
        // 945 is converted only when its string is present; otherwise the previous status stays.
        // For example, after reset a message with no 945 leaves the status null, and fill returns
        // false.
        if (message.getValueString("945") != null) {
            setCollInquiryStatus(CollInquiryStatusFactory.toCode(message.getValueInt("945")));
        }
        // The result follows the same presence rule as the status but does not affect validity.
        if (message.getValueString("946") != null) {
            setCollInquiryResult(CollInquiryResultFactory.toCode(message.getValueInt("946")));
        }
        // Read as an int without a presence check, like 9025 below; the string tags 58 and 9029
        // are also set unconditionally.
        setTotNumReports(message.getValueInt("911"));
        setText(message.getValueString("58"));
        setFXCMRequestRejectReason(message.getValueInt("9025"));
        setFXCMErrorDetails(message.getValueString("9029"));
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        if (mCollInquiryID != null) message.setValue("909", mCollInquiryID);
        // Status and result are written as the values of their getCode, and only when set.
        if (mCollInquiryStatus != null) message.setValue("945", mCollInquiryStatus.getCode());
        if (mCollInquiryResult != null) message.setValue("946", mCollInquiryResult.getCode());
        // The report count and reject reason are always written, so a reset ack sends 0 for 911
        // and 9025; null strings are omitted.
        message.setValue("911", mTotNumReports);
        if (mText != null) message.setValue("58", mText);
        message.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) message.setValue("9029", mFXCMErrorDetails);
        return message;
    }

    public String getCollInquiryID() {
        return mCollInquiryID;
    }

    public void setCollInquiryID(String theCollInquiryID) {
        mCollInquiryID = theCollInquiryID;
    }

    public ICollInquiryStatus getCollInquiryStatus() {
        return mCollInquiryStatus;
    }

    public void setCollInquiryStatus(ICollInquiryStatus theCollInquiryStatus) {
        mCollInquiryStatus = theCollInquiryStatus;
    }

    public ICollInquiryResult getCollInquiryResult() {
        return mCollInquiryResult;
    }

    public void setCollInquiryResult(ICollInquiryResult theCollInquiryResult) {
        mCollInquiryResult = theCollInquiryResult;
    }

    public int getTotNumReports() {
        return mTotNumReports;
    }

    public void setTotNumReports(int theTotNumReports) {
        mTotNumReports = theTotNumReports;
    }

    public String getText() {
        return mText;
    }

    public void setText(String theText) {
        mText = theText;
    }

    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    public void setFXCMRequestRejectReason(int theFXCMRequestRejectReason) {
        mFXCMRequestRejectReason = theFXCMRequestRejectReason;
    }

    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    public void setFXCMErrorDetails(String theFXCMErrorDetails) {
        mFXCMErrorDetails = theFXCMErrorDetails;
    }

    public String toString() {
        // The parent's toString wrapped in begin and end markers, then the seven fields in braces.
        return new StringBuffer().append("CollateralInquiryAck").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mCollInquiryID=").append(mCollInquiryID).append(", mCollInquiryStatus=").append(mCollInquiryStatus).append(", mCollInquiryResult=").append(mCollInquiryResult).append(", mTotNumReports=").append(mTotNumReports).append(", mText=").append(mText).append(", mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason).append(", mFXCMErrorDetails=").append(mFXCMErrorDetails).append('}').toString();
    }

    /**
     * Code BG; getType returns the shared instance held in OBJ_TYPE.
     */
    public static class CollateralInquiryAckType extends ACode {
        public CollateralInquiryAckType() {
            super("BG", "CollateralInquiryAckType", "");
        }
    }
}
