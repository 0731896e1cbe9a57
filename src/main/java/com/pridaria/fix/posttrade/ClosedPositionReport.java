/*
 * Maps a closed-position report to and from a message. fill reads the parent's fields through
 * super.fill, then the six close tags. toMessage lets the parent build the message first, then
 * adds the same tags. reset clears the parent state and then each close field, so one instance can
 * be refilled. getType reports this subclass's own code, with message type AP, in place of the
 * inherited one.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * A closed position: a Position Report (AP) that carries the close of the position (FXCMPosCloseTime 9044, FXCMCloseSettlPrice 9043, FXCMPosClosePNL 9052 and the closing order: FXCMCloseOrderID 9048, FXCMCloseClOrdID 9049, FXCMCloseSecondaryClOrdID 9054).
 */
public class ClosedPositionReport extends PositionReport {

    /**
     * Returned by getType in place of the inherited type; its code is the message type AP.
     */
    public static final ICode OBJ_TYPE = new ClosedPositionReportType();

    protected UTCTimestamp mFXCMPosCloseTime;
    protected double mFXCMCloseSettlPrice;
    protected double mFXCMPosClosePNL;
    protected String mFXCMCloseOrderID;
    protected String mFXCMCloseClOrdID;
    protected String mFXCMCloseSecondaryClOrdID;

    public ClosedPositionReport() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * super.reset runs first so the parent's fields are cleared too. The numeric close fields
     * return to 0 and the others to null.
     */
    public void reset() {
        super.reset();
        mFXCMPosCloseTime = null;
        mFXCMCloseSettlPrice = 0;
        mFXCMPosClosePNL = 0;
        mFXCMCloseOrderID = null;
        mFXCMCloseClOrdID = null;
        mFXCMCloseSecondaryClOrdID = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        // Only a present 9044 string is parsed into a UTCTimestamp. When the tag is absent the
        // previous close time stays, so call reset before reusing an instance.
        if (message.getValueString("9044") != null) {
            setFXCMPosCloseTime(new UTCTimestamp(message.getValueString("9044")));
        }
        // The remaining tags are set without a presence check, so whatever the message returns for
        // a missing tag replaces the old value.
        setFXCMCloseSettlPrice(message.getValueDouble("9043"));
        setFXCMPosClosePNL(message.getValueDouble("9052"));
        setFXCMCloseOrderID(message.getValueString("9048"));
        setFXCMCloseClOrdID(message.getValueString("9049"));
        setFXCMCloseSecondaryClOrdID(message.getValueString("9054"));
        // Validity comes from the inherited isValid; none of the close fields are checked here.
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // Null fields are left out of the message, but both doubles are always written, so a reset
        // report still sends 0 for 9043 and 9052.
        if (mFXCMPosCloseTime != null) message.setValue("9044", mFXCMPosCloseTime.toString());
        message.setValue("9043", mFXCMCloseSettlPrice);
        message.setValue("9052", mFXCMPosClosePNL);
        if (mFXCMCloseOrderID != null) message.setValue("9048", mFXCMCloseOrderID);
        if (mFXCMCloseClOrdID != null) message.setValue("9049", mFXCMCloseClOrdID);
        if (mFXCMCloseSecondaryClOrdID != null) message.setValue("9054", mFXCMCloseSecondaryClOrdID);
        return message;
    }

    public UTCTimestamp getFXCMPosCloseTime() {
        return mFXCMPosCloseTime;
    }

    public void setFXCMPosCloseTime(UTCTimestamp theFXCMPosCloseTime) {
        mFXCMPosCloseTime = theFXCMPosCloseTime;
    }

    public double getFXCMCloseSettlPrice() {
        return mFXCMCloseSettlPrice;
    }

    public void setFXCMCloseSettlPrice(double theFXCMCloseSettlPrice) {
        mFXCMCloseSettlPrice = theFXCMCloseSettlPrice;
    }

    public double getFXCMPosClosePNL() {
        return mFXCMPosClosePNL;
    }

    public void setFXCMPosClosePNL(double theFXCMPosClosePNL) {
        mFXCMPosClosePNL = theFXCMPosClosePNL;
    }

    public String getFXCMCloseOrderID() {
        return mFXCMCloseOrderID;
    }

    public void setFXCMCloseOrderID(String theFXCMCloseOrderID) {
        mFXCMCloseOrderID = theFXCMCloseOrderID;
    }

    public String getFXCMCloseClOrdID() {
        return mFXCMCloseClOrdID;
    }

    public void setFXCMCloseClOrdID(String theFXCMCloseClOrdID) {
        mFXCMCloseClOrdID = theFXCMCloseClOrdID;
    }

    public String getFXCMCloseSecondaryClOrdID() {
        return mFXCMCloseSecondaryClOrdID;
    }

    public void setFXCMCloseSecondaryClOrdID(String theFXCMCloseSecondaryClOrdID) {
        mFXCMCloseSecondaryClOrdID = theFXCMCloseSecondaryClOrdID;
    }

    public String toString() {
        // The parent's toString is wrapped between begin and end markers, followed by the close
        // fields in braces.
        return new StringBuffer().append("ClosedPositionReport").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mFXCMPosCloseTime=").append(mFXCMPosCloseTime).append(", mFXCMCloseSettlPrice=").append(mFXCMCloseSettlPrice).append(", mFXCMPosClosePNL=").append(mFXCMPosClosePNL).append(", mFXCMCloseOrderID=").append(mFXCMCloseOrderID).append(", mFXCMCloseClOrdID=").append(mFXCMCloseClOrdID).append(", mFXCMCloseSecondaryClOrdID=").append(mFXCMCloseSecondaryClOrdID).append('}').toString();
    }

    /**
     * Code AP with the name ClosedPositionReportType and an empty third argument; OBJ_TYPE holds
     * the one shared instance.
     */
    public static class ClosedPositionReportType extends ACode {
        public ClosedPositionReportType() {
            super("AP", "ClosedPositionReportType", "");
        }
    }
}
