/*
 * Holds a news item's timestamp, headline, urgency and text, and converts it to and from tagged
 * message fields. fill lets the superclass read first, parses tag 42 into a UTCTimestamp only when
 * that tag is present, and counts the item valid once it has a headline. toMessage writes back
 * only the fields that are not null. getRequestID always returns null, because no field here
 * carries a request ID.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * FIX News (B): a headline (148) with its time (OrigTime 42), urgency (61) and text (58).
 */
public class News extends ATradeTransportable {

    /**
     * One instance shared by every news object; getType returns it.
     */
    public static final ICode OBJ_TYPE = new NewsType();

    protected UTCTimestamp mOrigTime;
    protected String mHeadline;
    protected String mUrgency;
    protected String mText;

    public News() {
        super();
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public String getRequestID() {
        // Always null, because none of this class's fields holds a request ID to match against.
        return null;
    }

    public boolean isValid() {
        // Only the headline is required; the time, urgency and text may all be null.
        return mHeadline != null;
    }

    public void reset() {
        // Superclass fields are cleared first, then this class's four fields return to null.
        super.reset();
        mOrigTime = null;
        mHeadline = null;
        mUrgency = null;
        mText = null;
    }

    public boolean fill(IFieldGroup message) {
        super.fill(message);
        // Parsed only when present, so the UTCTimestamp constructor never receives null here, and
        // a missing tag leaves the earlier time in place.
        if (message.getValueString("42") != null) {
            setOrigTime(new UTCTimestamp(message.getValueString("42")));
        }
        setHeadline(message.getValueString("148"));
        setUrgency(message.getValueString("61"));
        setText(message.getValueString("58"));
        return isValid();
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory) {
        IMessage message = super.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, sequence, factory);
        // Written as its toString text, which fill reads back through the UTCTimestamp String
        // constructor.
        if (mOrigTime != null) message.setValue("42", mOrigTime.toString());
        if (mHeadline != null) message.setValue("148", mHeadline);
        if (mUrgency != null) message.setValue("61", mUrgency);
        if (mText != null) message.setValue("58", mText);
        return message;
    }

    public UTCTimestamp getOrigTime() {
        return mOrigTime;
    }

    public void setOrigTime(UTCTimestamp theOrigTime) {
        mOrigTime = theOrigTime;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String theHeadline) {
        mHeadline = theHeadline;
    }

    public String getUrgency() {
        return mUrgency;
    }

    public void setUrgency(String theUrgency) {
        mUrgency = theUrgency;
    }

    public String getText() {
        return mText;
    }

    public void setText(String theText) {
        mText = theText;
    }

    public String toString() {
        return new StringBuffer().append("News").append(" --- begin superclass toString ").append(super.toString()).append(" --- end superclass toString ").append("{").append(", mOrigTime=").append(mOrigTime).append(", mHeadline=").append(mHeadline).append(", mUrgency=").append(mUrgency).append(", mText=").append(mText).append('}').toString();
    }

    public static class NewsType extends ACode {
        public NewsType() {
            super("B", "NewsType", "");
        }
    }
}
