/*
 * Holds a U52 reject as plain fields and converts it both ways. fill reads an IMessage into the
 * fields, and toMessage builds a new message from them through the given factory. fill always
 * calls reset first, so no value from an earlier message survives, and update is the same call.
 * The rejected request's parameters are kept in a map from name (9017) to value (9018), which is
 * read from and written back to the repeating group 9016. isValid accepts every state, so fill
 * returns true for any non-null message.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's reject of an FXCMRequest (U52): the request (TestReqID 112, FXCMCommandID 9028, the referenced
 * message type 372 and the request's parameters, group 9016), the reject reason (FXCMRequestRejectReason 9025),
 * the error details (FXCMErrorDetails 9029) and the text (58).
 */
public class FXCMRequestReject implements ITransportable, IFixDefs {

    /**
     * One shared type instance for all rejects, returned by getType.
     */
    public static final ICode OBJ_TYPE = new FXCMRequestRejectType();

    /**
     * Set once when the object is built. reset does not change it, so a reused instance keeps its
     * first creation time.
     */
    private final long mMakingTime = System.currentTimeMillis();
    private String mSessionID;
    private String mTestReqID;
    private String mTradingSessionID;
    private String mTradingSessionSubID;
    private int mFXCMCommandID;
    private int mRequestReject;
    private String mErrorDetails;
    private String mText;
    private String mRefMsgType;
    private Map mParams = new HashMap();

    public FXCMRequestReject() {
        reset();
    }

    public void reset() {
        mSessionID = null;
        mTestReqID = null;
        // Defaults are the session "FXCM" and an empty sub ID. fill overwrites both with what the
        // message holds, even when that is null.
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
        mFXCMCommandID = 0;
        mRequestReject = 0;
        mErrorDetails = null;
        mText = null;
        mRefMsgType = null;
        // A new map, not a clear, so a map taken earlier from getParams keeps its old entries.
        mParams = new HashMap();
    }

    public boolean fill(IMessage theMessage) {
        // A null message returns false and leaves the current values untouched.
        if (theMessage == null) {
            return false;
        }
        // Clearing first means fields missing from this message do not keep values from the
        // previous one.
        reset();
        mSessionID = theMessage.getSessionID();
        setTestReqID(theMessage.getValueString("112"));
        setTradingSessionID(theMessage.getValueString("336"));
        setTradingSessionSubID(theMessage.getValueString("625"));
        setFXCMCommandID(theMessage.getValueInt("9028"));
        setRequestReject(theMessage.getValueInt("9025"));
        setErrorDetails(theMessage.getValueString("9029"));
        setText(theMessage.getValueString("58"));
        setRefMsgType(theMessage.getValueString("372"));
        IFieldGroupList theParams = theMessage.getValueList("9016");
        if (theParams != null) {
            List theFields = theParams.getFields();
            // A parameter without a name is skipped, and a repeated name keeps the last value. The
            // value may be null.
            for (int i = 0; i < theFields.size(); i++) {
                IFieldGroup theParam = (IFieldGroup) theFields.get(i);
                if (theParam.getValueString("9017") != null) {
                    mParams.put(theParam.getValueString("9017"), theParam.getValueString("9018"));
                }
            }
        }
        return isValid();
    }

    public boolean update(IMessage theMessage) {
        return fill(theMessage);
    }

    public IMessage toMessage(String theSession, IMessageFactory theFactory) {
        // Passes no overrides, so the stored request and session IDs are used.
        return toMessage(theSession, null, null, null, 0, theFactory);
    }

    public IMessage toMessage(String theSession, String theTradingSessionID, String theTradingSessionSubID,
                              String theRequestID, int theOptions, IMessageFactory theFactory) {
        IMessage message = theFactory.createMessage(theSession, "U52");
        // A non-null argument wins over the stored value. Example: argument "R2" with stored "R1"
        // sends 112=R2; a null argument with a null stored value leaves 112 out.
        String reqID = theRequestID != null ? theRequestID : getTestReqID();
        if (reqID != null) message.setValue("112", reqID);
        String sesID = theTradingSessionID != null ? theTradingSessionID : getTradingSessionID();
        if (sesID != null) message.setValue("336", sesID);
        String subID = theTradingSessionSubID != null ? theTradingSessionSubID : getTradingSessionSubID();
        if (subID != null) message.setValue("625", subID);
        // Command ID and reject reason are always written, even when they are 0.
        message.setValue("9028", mFXCMCommandID);
        message.setValue("9025", mRequestReject);
        if (mErrorDetails != null) message.setValue("9029", mErrorDetails);
        if (mText != null) message.setValue("58", mText);
        if (mRefMsgType != null) message.setValue("372", mRefMsgType);
        // The group is added only when there is at least one parameter. A parameter with a null
        // value is sent with its name only.
        if (!mParams.isEmpty()) {
            IFieldGroupList theParams = theFactory.createFieldGroupList();
            for (Iterator i = mParams.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                IFieldGroup theParam = theFactory.createFieldGroup();
                theParam.setValue("9017", (String) entry.getKey());
                if (entry.getValue() != null) theParam.setValue("9018", (String) entry.getValue());
                theParams.put(theParam);
            }
            message.setValue("9016", theParams);
        }
        return message;
    }

    public boolean isValid() {
        // No check is made, so every state counts as valid.
        return true;
    }

    public ICode getType() { return OBJ_TYPE; }
    public long getMakingTime() { return mMakingTime; }
    /**
     * The request ID is the TestReqID (112).
     */
    public String getRequestID() { return getTestReqID(); }
    public String getSessionID() { return mSessionID; }
    public String getTestReqID() { return mTestReqID; }
    public void setTestReqID(String theID) { mTestReqID = theID; }
    public String getTradingSessionID() { return mTradingSessionID; }
    public void setTradingSessionID(String theID) { mTradingSessionID = theID; }
    public String getTradingSessionSubID() { return mTradingSessionSubID; }
    public void setTradingSessionSubID(String theID) { mTradingSessionSubID = theID; }
    /** the FXCMCommandType code of the rejected request */
    public int getFXCMCommandID() { return mFXCMCommandID; }
    public void setFXCMCommandID(int theID) { mFXCMCommandID = theID; }
    /** the FXCMRequestRejectReason */
    public int getRequestReject() { return mRequestReject; }
    public void setRequestReject(int theReason) { mRequestReject = theReason; }
    public String getErrorDetails() { return mErrorDetails; }
    public void setErrorDetails(String theDetails) { mErrorDetails = theDetails; }
    public String getText() { return mText; }
    public void setText(String theText) { mText = theText; }
    public String getRefMsgType() { return mRefMsgType; }
    public void setRefMsgType(String theType) { mRefMsgType = theType; }

    /** a parameter of the rejected request */
    public String getParam(String theName) {
        // A null name returns null without a lookup.
        return theName != null ? (String) mParams.get(theName) : null;
    }

    /**
     * Returns the live map, so changes made through it show up in toMessage until reset replaces
     * it.
     */
    public Map getParams() {
        return mParams;
    }

    public void setParam(String theName, String theValue) {
        mParams.put(theName, theValue);
    }

    public String toString() {
        return new StringBuffer().append("FXCMRequestReject{mTestReqID='").append(mTestReqID)
            .append("', mFXCMCommandID=").append(mFXCMCommandID)
            .append(", mRequestReject=").append(mRequestReject)
            .append(", mErrorDetails='").append(mErrorDetails)
            .append("', mText='").append(mText)
            .append("', mRefMsgType='").append(mRefMsgType)
            .append("', mParams=").append(mParams)
            .append('}').toString();
    }

    /**
     * Type code U52 with an empty description.
     */
    public static class FXCMRequestRejectType extends ACode {
        public FXCMRequestRejectType() {
            super("U52", "FXCMRequestReject", "");
        }
    }
}
