/*
 * Holds a rejection of a market-data request and converts it to and from a message. fill reads
 * tagged values from an incoming message into the fields, and toMessage writes them into a new
 * message of type "Y". reset restores the defaults: the reject reason UNKNOWNSYMBOL, the timing
 * interval TICK and null for every other field. The no-argument constructor and fill both run
 * reset first, so a fill never keeps values from an earlier message. update just calls fill, and
 * isValid, which fill returns, requires a request ID and a reject reason.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.IMDReqRejReason;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class MarketDataRequestReject implements ITransportable, IFixDefs {

    /**
     * One shared type code that getType returns for every instance.
     */
    public static final ICode OBJ_TYPE = new MarketDataRequestRejectType();
    protected IFXCMTimingInterval mFXCMTimingInterval;
    protected String mMDReqID;
    protected Instrument mInstrument;
    protected IMDReqRejReason mMDReqRejReason;
    protected String mText;
    private String mTradingSessionID;
    private String mTradingSessionSubID;

    public MarketDataRequestReject() {
        reset();
    }

    /**
     * Turns a message code into a reason through the factory; fill uses this overload for the
     * value read from tag 281.
     */
    public void setMDReqRejReason(String code) {
        mMDReqRejReason = MDReqRejReasonFactory.toCode(code);
    }

    @Override
    public IMessage toMessage(String senderCompId, IMessageFactory messageFactory) {
        // Passes null for every override, so the longer overload takes the request ID and session
        // values from this object's fields.
        return toMessage(senderCompId, null, null, null, 0, messageFactory);
    }

    public void setMDReqRejReason(IMDReqRejReason mdReqRejReason) {
        mMDReqRejReason = mdReqRejReason;
    }

    @Override
    public IMessage toMessage(String senderCompId, String exchangeId, String tradingSecurityId, String reqId, int msgSeqNum, IMessageFactory messageFactory) {
        // A non-null argument takes the place of the field. For example, reqId "R7" with a stored
        // ID of "R1" writes "R7" to tag 262.
        String reqID = (reqId != null) ? reqId : getMDReqID();
        String tradingSessionID = (exchangeId != null) ? exchangeId : getTradingSessionID();
        String tradingSessionSubID = (tradingSecurityId != null) ? tradingSecurityId : getTradingSessionSubID();
        IMessage message = messageFactory.createMessage(senderCompId, "Y");

        message.setValue("262", reqID);
        // Needs a non-null reason, which reset supplies by default.
        message.setValue("281", getMDReqRejReason().getCode());
        message.setValue("58", getText());
        // Symbol tags are written only when an instrument is set. An exception while reading
        // either value is dropped, so the message may get tag 55 without tag 9000.
        if (mInstrument != null) {
            try {
                message.setValue("55", mInstrument.getSymbol());
                message.setValue("9000", getInstrument().getFXCMSymID());
            } catch (Exception e) {
            }
        }
        if (getFXCMTimingInterval() != null) {
            // Splits the stored interval code into two message values: index 0 goes to tag 9011
            // and index 1 to tag 9075. fill reverses this mapping.
            String[] intervalCodes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(getFXCMTimingInterval().getCode());
            message.setValue("9011", intervalCodes[0]);
            message.setValue("9075", intervalCodes[1]);
        }
        // Session tags are written only when a session ID is set, either from the exchangeId
        // argument or this object's own value, and when it is set the sub ID may be written as
        // null.
        if (tradingSessionID != null) {
            message.setValue("336", tradingSessionID);
            message.setValue("625", tradingSessionSubID);
        }
        return message;
    }

    /**
     * Unlike the no-argument constructor, this one does not call reset, so the timing interval
     * stays null and toMessage writes no interval tags.
     */
    public MarketDataRequestReject(String mdReqID, IMDReqRejReason mdReqRejReason, String text) {
        setMDReqID(mdReqID);
        setMDReqRejReason(mdReqRejReason);
        setText(text);
    }

    private void log(String str){
        System.out.println(str);
    }

    @Override
    public boolean fill(IMessage message) {
        // Clearing first means that tags missing from the message leave the defaults in place. A
        // null message keeps only the defaults, and because the request ID is then null, fill
        // returns false.
        reset();
        
        if (message != null) {
            // Request ID
            setMDReqID(message.getValueString("262"));

            // Reject reason and text
            setMDReqRejReason(message.getValueString("281"));
            setText(message.getValueString("58"));

            // Timing interval
            int intervalInt = message.getValueInt("9011");
            String intervalOffset = message.getValueString("9075");
            // A missing offset becomes "" before the pair is mapped back to a single stored
            // interval code.
            setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(FXCMTimingIntervalFactory.messageToStorageIntervalCode(intervalInt, (intervalOffset != null) ? intervalOffset : "")));

            // TradingSessionID
            setTradingSessionID(message.getValueString("336"));
            setTradingSessionSubID(message.getValueString("625"));

            // Instrument
            setInstrument(new Instrument(message.getValueString("55"), message.getValueInt("9000"), 0));
        }

        // The result reflects only the request ID and the reason, not the instrument or the
        // session fields.
        return isValid();
    }

    public IFXCMTimingInterval getFXCMTimingInterval() {
        return mFXCMTimingInterval;
    }

    public Instrument getInstrument() {
        return mInstrument;
    }

    public String getMDReqID() {
        return mMDReqID;
    }

    public IMDReqRejReason getMDReqRejReason() {
        return mMDReqRejReason;
    }

    /**
     * Set when the object is created; reset and fill do not change it.
     */
    private long mMakingTime = System.currentTimeMillis();
    @Override
    public long getMakingTime() {
        return mMakingTime;
    }

    @Override
    public String getRequestID() {
        return getMDReqID();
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

    @Override
    public ICode getType() {
        return OBJ_TYPE;
    }

    @Override
    public boolean isValid() {
        // After reset the reason is UNKNOWNSYMBOL but the ID is null, so this returns false until
        // an ID is set.
        return (mMDReqID != null) && (mMDReqRejReason != null);
    }

    public void reset() {
        setMDReqID(null);
        setMDReqRejReason(MDReqRejReasonFactory.UNKNOWNSYMBOL);
        setText(null);

        setTradingSessionID(null);
        setTradingSessionSubID(null);
        setInstrument(null);
        // TICK is the default, so toMessage writes interval tags unless the interval is set to
        // null.
        setFXCMTimingInterval(FXCMTimingIntervalFactory.TICK);
    }

    public void setFXCMTimingInterval(IFXCMTimingInterval timingInterval) {
        mFXCMTimingInterval = timingInterval;
    }

    public void setInstrument(Instrument instrument) {
        mInstrument = instrument;
    }

    public void setMDReqID(String mdReqID) {
        mMDReqID = mdReqID;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTradingSessionID(String mTradingSessionID) {
        this.mTradingSessionID = mTradingSessionID;
    }

    public void setTradingSessionSubID(String mTradingSessionSubID) {
        this.mTradingSessionSubID = mTradingSessionSubID;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MarketDataRequestReject");
        sb.append("{mMDReqID='").append(mMDReqID).append('\'');
        sb.append(", mMDReqRejReason=").append(mMDReqRejReason);
        sb.append(", mText='").append(mText).append('\'');
        sb.append(", mInstrument=").append(mInstrument);
        sb.append(", mFXCMTimingInterval=").append(mFXCMTimingInterval);
        sb.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        sb.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        sb.append(", mMakingTime=").append(mMakingTime);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean update(IMessage message) {
        // Same as fill, so every field is replaced, not merged with the message.
        return fill(message);
    }

    public static class MarketDataRequestRejectType extends ACode {
        public MarketDataRequestRejectType() {
            // The code "Y" matches the message type that toMessage asks the factory to create.
            super("Y", "MarketDataRequestRejectType", "");
        }
    }
}
