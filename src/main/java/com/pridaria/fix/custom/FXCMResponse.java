/*
 * Adds the RefMsgType field (372) to AFXCMMessage. fill reads it and toMessage writes it, on top
 * of the parameters and addons that the parent handles.
 */
package com.pridaria.fix.custom;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * The answer of the server to an FXCMRequest (U55): the parameters and addons of AFXCMMessage, and the type of
 * the message it answers (RefMsgType 372).
 */
public class FXCMResponse extends AFXCMMessage {

    public static final ICode OBJ_TYPE = new FXCMResponseType();

    private String mRefMsgType;

    public FXCMResponse() {
        super();
    }

    public FXCMResponse(AFXCMMessage theOriginal) {
        super(theOriginal);
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public void reset() {
        // The parent is cleared first, then the field this class adds.
        super.reset();
        mRefMsgType = null;
    }

    public boolean fill(IMessage theMessage) {
        // 372 is read only when the parent accepted the message. On failure this method leaves
        // mRefMsgType unchanged.
        boolean result = super.fill(theMessage);
        if (result) {
            setRefMsgType(theMessage.getValueString("372"));
        }
        return result;
    }

    public IMessage toMessage(String theSession, String strTradingSessionID, String theTradingSessionSubID,
            String strRequestID, int intNull, IMessageFactory theFactory) {
        // The parent builds the message, and 372 is added only when it is set, so a response
        // without it sends no empty field.
        IMessage message = super.toMessage(theSession, strTradingSessionID, theTradingSessionSubID, strRequestID, intNull, theFactory);
        if (mRefMsgType != null) {
            message.setValue("372", mRefMsgType);
        }
        return message;
    }

    /** the type of the message that this response answers */
    public String getRefMsgType() {
        return mRefMsgType;
    }

    public void setRefMsgType(String theRefMsgType) {
        mRefMsgType = theRefMsgType;
    }

    public static class FXCMResponseType extends ACode {
        public FXCMResponseType() {
            super("U55", "FXCMResponse", "");
        }
    }
}
