/*
 * Maps a Security List between its fields and a FIX message, layered on the superclass. fill reads
 * tags 320, 322, 560 and 393 after the superclass fill, and toMessage adds them to the message the
 * superclass builds. The two string IDs are optional in the message, while the two int fields are
 * always read and always written, with 0 as their reset value.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX Security List (y): the answer (SecurityResponseID 322, SecurityRequestResult 560) to a SecurityListRequest (SecurityReqID 320), with the number of securities (TotNoRelatedSym 393).
 */
public class SecurityList extends ATradeTransportable {

    public static final ICode OBJ_TYPE = new SecurityListType();

    protected String mSecurityReqID;
    protected String mSecurityResponseID;
    protected int mSecurityRequestResult;
    protected int mTotNoRelatedSym;

    public SecurityList() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        // Returns the SecurityReqID copied from the request, so a list can be matched to the
        // SecurityListRequest it answers.
        return getSecurityReqID();
    }

    public boolean isValid() {
        // Only SecurityResponseID is required; a list with a null SecurityReqID still counts as
        // valid.
        return mSecurityResponseID != null;
    }

    public void reset() {
        super.reset();
        mSecurityReqID = null;
        mSecurityResponseID = null;
        // The ints reset to 0, which toMessage still writes, since they have no absent state.
        mSecurityRequestResult = 0;
        mTotNoRelatedSym = 0;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        setSecurityReqID(message.getValueString("320"));
        setSecurityResponseID(message.getValueString("322"));
        // Read without a presence check, so the value stored for an absent tag is whatever
        // getValueInt returns for it.
        setSecurityRequestResult(message.getValueInt("560"));
        setTotNoRelatedSym(message.getValueInt("393"));
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // The string IDs are written only when set.
        if (mSecurityReqID != null) message.setValue("320", mSecurityReqID);
        if (mSecurityResponseID != null) message.setValue("322", mSecurityResponseID);
        // Both ints are written even when 0, so a reset list still sends 560 and 393 with value 0.
        message.setValue("560", mSecurityRequestResult);
        message.setValue("393", mTotNoRelatedSym);
        return message;
    }

    public String getSecurityReqID() {
        return mSecurityReqID;
    }

    public void setSecurityReqID(String theSecurityReqID) {
        mSecurityReqID = theSecurityReqID;
    }

    public String getSecurityResponseID() {
        return mSecurityResponseID;
    }

    public void setSecurityResponseID(String theSecurityResponseID) {
        mSecurityResponseID = theSecurityResponseID;
    }

    public int getSecurityRequestResult() {
        return mSecurityRequestResult;
    }

    public void setSecurityRequestResult(int theSecurityRequestResult) {
        mSecurityRequestResult = theSecurityRequestResult;
    }

    public int getTotNoRelatedSym() {
        return mTotNoRelatedSym;
    }

    public void setTotNoRelatedSym(int theTotNoRelatedSym) {
        mTotNoRelatedSym = theTotNoRelatedSym;
    }

    public String toString() {
        return new StringBuffer().append("SecurityList").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mSecurityReqID=").append(mSecurityReqID).append(", mSecurityResponseID=").append(mSecurityResponseID).append(", mSecurityRequestResult=").append(mSecurityRequestResult).append(", mTotNoRelatedSym=").append(mTotNoRelatedSym).append('}').toString();
    }

    /**
     * Type code "y" for this message, exposed through OBJ_TYPE.
     */
    public static class SecurityListType extends ACode {
        public SecurityListType() {
            super("y", "SecurityListType", "");
        }
    }
}
