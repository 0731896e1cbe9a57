/*
 * Models an email message of type "C" that can be turned into an IMessage and rebuilt from one.
 * toMessage writes the fields under the numeric tags listed in its mapping comment. fill reads the
 * same tags back into the same private fields. The sender and the body travel as two repeating
 * groups under tag 33, each holding tag 58, and fill tells them apart only by their position.
 * reset sets the defaults, and isValid decides whether the filled object is usable.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public class EMail implements ITransportable, IFixDefs {

	/**
	 * One shared instance for the whole class, returned by getType for every EMail.
	 */
	public static final ICode OBJ_TYPE = new EMailType();

    private String mEmailThreadID;

    private String mFrom;

    /**
     * Set once when the object is created; reset and fill never touch it, so it keeps the creation
     * time.
     */
    private long mMakingTime = System.currentTimeMillis();

    private UTCTimestamp mOrigTime;

    private String mSubject;

    private String mText;

    private String mTradingSessionID;

    private String mTradingSessionSubID;

	/**
	 * Its code "C" is the same message type that toMessage passes to createMessage.
	 */
	public static class EMailType extends ACode {
		public EMailType() {
			super("C", "EMailType", "");
		}
	}

	
	
    /**
     * Converts the current object to the IMessage instance.
     *
     * @return converted object.
     */
    public IMessage toMessage(String version, IMessageFactory messageFactory) {
        // Passes null session IDs so that the full overload falls back to this object's own
        // session values.
        return toMessage(version, null, null, null, 0, messageFactory);
    }

    /**
     * Converts the current object to the IMessage instance.
     *
     * @param tradingSessionID : used to override getTradingSessionID() in resulted message.
     * @param tradingSessionSubID : used to override getTradingSessionSubID() in resulted message.
     * @return converted object.
     */

    /* Mapping: (C)
336 = TradingSessionID
625 = TradingSessionSubID
164 = EmailThreadID 
94 = EmailType
147 = Subject
42 = OrigTime
33 = NoLinesOfText
* 58 = Text
*/
    public IMessage toMessage(String version, String tradingSessionID, String tradingSessionSubID, String requestID, int messageID, IMessageFactory messageFactory) {

        // A null argument falls back to the stored value, while any non-null argument, even an
        // empty string, overrides it.
        if (tradingSessionID == null) {
            tradingSessionID = getTradingSessionID();
        }
        if (tradingSessionSubID == null) {
            tradingSessionSubID = getTradingSessionSubID();
        }

        IMessage imessage = messageFactory.createMessage(version, "C");
        // Tag 625 is written only together with 336, so a sub ID without a session ID never
        // reaches the message.
        if (tradingSessionID != null) {
        	imessage.setValue("336", tradingSessionID);
        	imessage.setValue("625", tradingSessionSubID);
        }
        imessage.setValue("164", this.mEmailThreadID);
        imessage.setValue("94", "0");
        // A null or blank subject, such as "   ", is sent as "[N/A]", the same value that reset
        // uses as the default.
        if (this.mSubject == null || "".equals(this.mSubject.trim()))
        	imessage.setValue("147", "[N/A]");
        else
        	imessage.setValue("147", this.mSubject);
        // OrigTime is optional, and tag 42 is left out entirely when it is null.
        if (this.mOrigTime != null)
        	imessage.setValue("42", this.mOrigTime.toString());
        // first line of text carries the sender, second one the body
        IFieldGroupList flist = messageFactory.createFieldGroupList();
        // The order matters because fill reads index 0 as the sender and index 1 as the body.
        IFieldGroup group = messageFactory.createFieldGroup();
        group.setValue("58", this.getFrom());
        flist.put(group);
        group = messageFactory.createFieldGroup();
        group.setValue("58", this.getText());
        flist.put(group);
        imessage.setValue("33", flist);
        return imessage;
    }
    
    public EMail() {
        reset();
    }
    
    /**
     * Returns "" rather than null when the group is missing; for example, a list of size 1 asked
     * for index 1 yields "".
     */
    private String getTextAtIndex(IFieldGroupList fglist, int index) {
    	if (fglist.size() > index) {
    		IFieldGroup fgroup = (IFieldGroup) fglist.getFields().get(index);
    		if (fgroup != null)
    			return fgroup.getValueString("58");
    	}
    	return "";
    }

    /**
     * Fills the current object from IMessage instance.
     *
     * @param message : the message to get data from.
     * @return true if object filled successfully.
     */
    public boolean fill(IMessage message) {
        // fill does not call reset first, so From, Text and OrigTime keep their earlier values
        // when tags 42 or 33 are absent from the message.
        setTradingSessionID(message.getValueString("336"));
        setTradingSessionSubID(message.getValueString("625"));
        setEmailThreadID(message.getValueString("164"));
        setSubject(message.getValueString("147"));
        if (message.getValueString("42") != null)
        	setOrigTime(new UTCTimestamp(message.getValueString("42")));
        // If the list holds only the sender group, the text becomes "", which still passes isValid
        // because only null fails.
        IFieldGroupList fglist = message.getValueList("33");
        if (fglist != null)	{
        	setFrom(getTextAtIndex(fglist, 0));
        	setText(getTextAtIndex(fglist, 1));
        }
        // The fields are assigned even when this returns false; for example, a message without tag
        // 164 leaves the other fields set but reports false.
        return isValid();

   }

    public String getEmailThreadID() {
        return mEmailThreadID;
    }

    public String getFrom() {
        return mFrom;
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public UTCTimestamp getOrigTime() {
        return mOrigTime;
    }

    /**
     * No request ID is tracked for emails, so this is always null.
     */
    public String getRequestID() {
        return null;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getText() {
        return mText;
    }

    public String getTradingSessionID() {
        return mTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return mTradingSessionSubID;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * From, OrigTime and the session IDs are not required for validity.
     */
    public boolean isValid() {
        return mEmailThreadID != null &&
               mSubject != null &&
               mText != null;
    }

    /**
     * Resets the current object state to default.
     */
    public void reset() {
        mFrom = null;
        mEmailThreadID = null;
        mOrigTime = null;
        // The subject starts as "[N/A]", but a new object is still invalid until the thread ID and
        // the text are set.
        mSubject = "[N/A]";
        mText = null;
        mTradingSessionID = null;
        mTradingSessionSubID = null;

    }

    public void setEmailThreadID(final String emailThreadID) {
        this.mEmailThreadID = emailThreadID;
    }


    public void setFrom(final String from) {
        this.mFrom = from;
    }

    public void setOrigTime(UTCTimestamp origTime) {
        mOrigTime = origTime;
    }

    public void setSubject(final String subject) {
        this.mSubject = subject;
    }

    public void setText(final String text) {
        this.mText = text;
    }

    public void setTradingSessionID(final String tradingSessionID) {
        this.mTradingSessionID = tradingSessionID;
    }

    public void setTradingSessionSubID(final String tradingSessionSubID) {
        this.mTradingSessionSubID = tradingSessionSubID;
    }

    public String toString() {
        return "EMail" + "{" +
                "mEmailThreadID='" + mEmailThreadID + '\'' +
                ", mFrom='" + mFrom + '\'' +
                ", mOrigTime=" + mOrigTime +
                ", mSubject='" + mSubject + '\'' +
                ", mText='" + mText + '\'' +
                ", mTradingSessionID='" + mTradingSessionID + '\'' +
                ", mTradingSessionSubID='" + mTradingSessionSubID + '\'' +
                '}';
    }

    /**
     * Behaves exactly like fill, so fields missing from the message are not cleared.
     */
    public boolean update(IMessage message) {
        return fill(message);
    }
}
