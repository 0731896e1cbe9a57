/*
 * Holds a position-request acknowledgement as plain fields and moves it to and from a tagged
 * message field group. fill lets the superclass read its own fields first, then copies each tag
 * into its field and reports validity, which here needs only a position request status. toMessage
 * works the other way on top of the superclass message: it skips null object fields but always
 * writes the two int fields. reset returns every field to null or 0, and getRequestID links the
 * ack back to its request through the position request ID.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqResult;
import com.pridaria.fix.IPosReqStatus;
import com.pridaria.fix.PosReqResultFactory;
import com.pridaria.fix.PosReqStatusFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Request For Positions Ack (AO): the answer to a RequestForPositions (PosReqID 710) before its reports: PosMaintRptID (721), TotalNumPosReports (727), PosReqResult (728), PosReqStatus (729), text (58) and the FXCM reject reason and details (9025, 9029).
 */
public class RequestForPositionsAck extends ATradeTransportable {

    /**
     * One instance shared by every ack; getType returns it.
     */
    public static final ICode OBJ_TYPE = new RequestForPositionsAckType();

    protected String mPosMaintRptID;
    protected String mPosReqID;
    /**
     * 0 after reset, and toMessage writes it even then, so an unset count goes out as 727=0.
     */
    protected int mTotalNumPosReports;
    /**
     * fill sets this only when tag 728 is present, so without that tag it keeps whatever value it
     * held before.
     */
    protected IPosReqResult mPosReqResult;
    protected IPosReqStatus mPosReqStatus;
    protected String mText;
    /**
     * Same convention as the report count: 0 after reset and always written by toMessage.
     */
    protected int mFXCMRequestRejectReason;
    protected String mFXCMErrorDetails;

    public RequestForPositionsAck() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Acks are matched to their request by PosReqID (710), so this is null until that tag is
     * filled or the setter is called.
     */
    public String getRequestID() {
        return getPosReqID();
    }

    /**
     * Only the status (729) decides validity, so an ack with every other field empty still counts
     * as valid once a status is set.
     */
    public boolean isValid() {
        return mPosReqStatus != null;
    }

    public void reset() {
        // Superclass fields are cleared first and then this class's own, the same order that fill
        // and toMessage use.
        super.reset();
        mPosMaintRptID = null;
        mPosReqID = null;
        mTotalNumPosReports = 0;
        mPosReqResult = null;
        mPosReqStatus = null;
        mText = null;
        mFXCMRequestRejectReason = 0;
        mFXCMErrorDetails = null;
    }

    public boolean fill(IFieldGroup message) {
        // The superclass reads its own fields first; its return value is ignored, so fill's result
        // depends only on isValid.
        super.fill(message);
        setPosMaintRptID(message.getValueString("721"));
        setPosReqID(message.getValueString("710"));
        // Read without a presence check, so whatever getValueInt gives for a missing tag is
        // stored.
        setTotalNumPosReports(message.getValueInt("727"));
        // Presence is tested as a string before the int is read and converted by the factory. If
        // the tag is absent the setter is not called, and because fill clears nothing first, the
        // field keeps its earlier value.
        if (message.getValueString("728") != null) {
            setPosReqResult(PosReqResultFactory.toCode(message.getValueInt("728")));
        }
        if (message.getValueString("729") != null) {
            setPosReqStatus(PosReqStatusFactory.toCode(message.getValueInt("729")));
        }
        setText(message.getValueString("58"));
        setFXCMRequestRejectReason(message.getValueInt("9025"));
        setFXCMErrorDetails(message.getValueString("9029"));
        // For example, a message with 729 gives true, while one without it gives false unless an
        // earlier status is still held.
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        // The superclass builds the header and returns the message that the lines below add to.
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        if (mPosMaintRptID != null) message.setValue("721", mPosMaintRptID);
        if (mPosReqID != null) message.setValue("710", mPosReqID);
        // Written unconditionally, unlike the object fields, so a freshly reset ack sends 727=0
        // and 9025=0.
        message.setValue("727", mTotalNumPosReports);
        // getCode turns the code object back into the tag value that the factory converted in
        // fill.
        if (mPosReqResult != null) message.setValue("728", mPosReqResult.getCode());
        if (mPosReqStatus != null) message.setValue("729", mPosReqStatus.getCode());
        if (mText != null) message.setValue("58", mText);
        message.setValue("9025", mFXCMRequestRejectReason);
        if (mFXCMErrorDetails != null) message.setValue("9029", mFXCMErrorDetails);
        return message;
    }

    public String getPosMaintRptID() {
        return mPosMaintRptID;
    }

    public void setPosMaintRptID(String thePosMaintRptID) {
        mPosMaintRptID = thePosMaintRptID;
    }

    public String getPosReqID() {
        return mPosReqID;
    }

    public void setPosReqID(String thePosReqID) {
        mPosReqID = thePosReqID;
    }

    public int getTotalNumPosReports() {
        return mTotalNumPosReports;
    }

    public void setTotalNumPosReports(int theTotalNumPosReports) {
        mTotalNumPosReports = theTotalNumPosReports;
    }

    public IPosReqResult getPosReqResult() {
        return mPosReqResult;
    }

    public void setPosReqResult(IPosReqResult thePosReqResult) {
        mPosReqResult = thePosReqResult;
    }

    public IPosReqStatus getPosReqStatus() {
        return mPosReqStatus;
    }

    public void setPosReqStatus(IPosReqStatus thePosReqStatus) {
        mPosReqStatus = thePosReqStatus;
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
        // The superclass text is wrapped between begin and end markers ahead of this class's own
        // fields.
        return new StringBuffer().append("RequestForPositionsAck").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mPosMaintRptID=").append(mPosMaintRptID).append(", mPosReqID=").append(mPosReqID).append(", mTotalNumPosReports=").append(mTotalNumPosReports).append(", mPosReqResult=").append(mPosReqResult).append(", mPosReqStatus=").append(mPosReqStatus).append(", mText=").append(mText).append(", mFXCMRequestRejectReason=").append(mFXCMRequestRejectReason).append(", mFXCMErrorDetails=").append(mFXCMErrorDetails).append('}').toString();
    }

    /**
     * Holds the code that OBJ_TYPE and getType return for this message.
     */
    public static class RequestForPositionsAckType extends ACode {
        public RequestForPositionsAckType() {
            super("AO", "RequestForPositionsAckType", "");
        }
    }
}
