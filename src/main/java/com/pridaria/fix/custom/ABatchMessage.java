/*
 * Packs a list of child messages into one message: each child becomes a field group inside a list
 * stored under field 9036, either as a list value or as Java-serialized bytes when
 * useSerialization(true) was called. The children are held in two forms that are kept in step
 * lazily: mResponses holds typed objects, added by addMessage or decoded on demand, and mEmbMsgs
 * holds the built field-group list. toMessage builds mEmbMsgs from the typed objects only when it
 * is null, and addMessage nulls it to force a rebuild. fill loads mEmbMsgs from a received
 * message, and responses() decodes it into objects on first use.
 */
package com.pridaria.fix.custom;

import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.UniversalMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This message is intended to package a batch of messages of
 * type AFXCMMessage. This class cannot be instantiated. Derived
 * classes are more specifically typed as to the contents of their
 * messages.
 *
 * @see  com.pridaria.fix.custom.AFXCMMessage
 */
public abstract class ABatchMessage implements ITransportable {

    // Convenience reference to log instance
    protected static final Log cLog = LogFactory.getLog(ABatchMessage.class);

    /**
     * Creation time in milliseconds; being private, it is set only by the two constructors.
     */
    private long mMakingTime;
    /**
     * When true, toMessage writes the embedded list as serialized bytes instead of a list value;
     * reset does not clear this flag.
     */
    protected boolean mUseSerialization;
    /**
     * After reset this is -1, meaning unset, and toMessage leaves it out of the message.
     */
    protected int mBatchResponseRequired;
    protected int mContingencyType;
    /**
     * Cached built form of the children. Null means toMessage must rebuild it from the typed list;
     * after fill it holds the received list.
     */
    protected IFieldGroupList mEmbMsgs;
    /**
     * Typed children; stays null until responses() first builds it, possibly by decoding mEmbMsgs.
     */
    protected List mResponses;
    protected String mMDReqID;
    protected String mRefMsgType;
    protected String mRequestTopicID;
    protected String mSessionID;
    protected String msFXCMCommandID;
    protected String msTradingSessionID;
    protected String msTradingSessionSubID;
    protected UTCTimestamp mTransactTime;

    public ABatchMessage() {
        mMakingTime = System.currentTimeMillis();
        reset();
    }

    public IMessage toMessage(String sessionId, IMessageFactory factory) {
        return toMessage(sessionId, null, null, null, 0, factory);
    }

    public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int opts, IMessageFactory factory) {

        // Start with the entity's session ID, or the session ID in this data object
        final String sessionId0 = (sessionID != null ? sessionID : getSessionID());
        // The request ID falls back to the stored MD request ID and is written to field 262 even
        // when both are null.
        final String requestId0 = (requestID != null ? requestID : getMDReqID());

        // Start with the entity's trading session ID, or the trading session ID in this data object
        final String tradingSessionId0 = (tradingSessionID == null ? msTradingSessionID : tradingSessionID);
        final String tradingSessionSubId0 = (tradingSessionSubID == null ? msTradingSessionSubID : tradingSessionSubID);

        // Prepare to create the new message
        final IMessage message = factory.createMessage(sessionId0, getType().getCode());

        message.setValue("262", requestId0);

        if (tradingSessionId0 != null) {
            message.setValue("336", tradingSessionId0);
        }
        if (tradingSessionSubId0 != null) {
            message.setValue("625", tradingSessionSubId0);
        }

        final String commandId = msFXCMCommandID;
        if (commandId != null) {
            message.setValue("9028", commandId);
        }
        final String refMsgType = getRefMsgType();
        if (refMsgType != null) {
            message.setValue("372", refMsgType);
        }
        // Example: a stored value of 5 writes 1, 0 writes 0, and the reset value -1 writes
        // nothing.
        final int brr = mBatchResponseRequired;
        if (brr >= 0) {
            message.setValue("9073", (brr == 0 ? 0 : 1));
        }
        final int ct = mContingencyType;
        if (ct > 0) {
            message.setValue("1385", ct);
        }
        final UTCTimestamp tt = mTransactTime;
        // Without a stored transaction time, field 60 gets the time of this call, so repeated
        // calls on an unchanged object can differ in this field.
        if (tt != null) {
            message.setValue("60", getTransactTime().toStringMs());
        } else {
            // Use the current time
            message.setValue("60", new UTCTimestamp().toStringMs());
        }

        // Build the embedded message list only once
        if (mEmbMsgs == null) {
            // Create the list of embedded messages
            final IFieldGroupList messages = factory.createFieldGroupList();

            // Placeholder time for children without a transaction time
            final UTCTimestamp dummyTime = new UTCTimestamp(new Date(0));

            // Iterate through and fill the list with new messages
            for (Iterator it = responses().iterator(); it.hasNext();) {
                // Each child is built from the arguments exactly as passed to this method, not
                // from the fallback IDs resolved above.
                final ITransportable resp = (ITransportable) it.next();
                // Does this object allow setting a transaction time?
                boolean needsCleanup = false;
                if (resp instanceof AFXCMMessage) {
                    // Temporarily set a transaction time; it is cleared again once the child message is built
                    final AFXCMMessage emb = (AFXCMMessage) resp;
                    if (emb.getTransactTime() == null) {
                        emb.setTransactTime(dummyTime);
                        // needsCleanup marks that the placeholder was set here, so a child's own
                        // transaction time is never cleared afterwards.
                        needsCleanup = true;
                    }
                }
                // Create the child message
                final IFieldGroup group = resp.toMessage(sessionID, tradingSessionID, tradingSessionSubID, requestID, opts, factory);
                // Set the final flag for this child message
                if (it.hasNext()) {
                    // it.hasNext() is checked after the child is built, so every child but the
                    // last gets 1 and the last gets 2; three children yield 1, 1, 2, and a single
                    // child gets 2.
                    group.setValue("9020", 1);
                } else {
                    group.setValue("9020", 2);
                }
                messages.put(group);
                // Clean up?
                if (needsCleanup) {
                    ((AFXCMMessage) resp).setTransactTime(null);
                }
            }

            // The list stays cached until addMessage or reset nulls it, so later calls reuse these
            // groups even if a child object has changed in the meantime.
            mEmbMsgs = messages;
        }

        if (mUseSerialization) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                final ObjectOutputStream oos = new ObjectOutputStream(out);
                // The whole list object graph is serialized, so its classes must be Serializable.
                // On an IOException the error is logged and field 9036 is left unset.
                oos.writeObject(mEmbMsgs);
                message.setValue("9036", out.toByteArray());
            } catch (IOException e) {
                cLog.error("BatchMessage.toMessage()", e);
            }
        } else {
            message.setValue("9036", mEmbMsgs);
        }

        if (mRequestTopicID != null) {
            message.setValue("9034", mRequestTopicID);
        }

        return message;
    }

    /**
     * Copies the common fields of another batch message.
     */
    public ABatchMessage(ABatchMessage src) {
        // Starts from the reset defaults. Only the header IDs of src are copied, not its children,
        // contingency type or serialization choice.
        mMakingTime = System.currentTimeMillis();
        reset();

        // Propagate
        mRequestTopicID = src.mRequestTopicID;
        mRefMsgType = src.mRefMsgType;
        mBatchResponseRequired = src.mBatchResponseRequired;
        mSessionID = src.mSessionID;
        msTradingSessionID = src.msTradingSessionID;
        msTradingSessionSubID = src.msTradingSessionSubID;
        mMDReqID = src.mMDReqID;
        msFXCMCommandID = src.msFXCMCommandID;

        // Items related to the subclass
        if (getType().equals(src.getType())) {
            // getType() dispatches to the subclass. The transaction time is copied only when both
            // objects report the same type, and it goes into a new UTCTimestamp.
            if (src.mTransactTime != null) mTransactTime = new UTCTimestamp(src.mTransactTime);
        }
    }

    /**
     * Equality looks only at the typed children and the two trading session fields. Calling
     * responses() on both sides may decode their embedded lists as a side effect.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ABatchMessage)) return false;

        final ABatchMessage message = (ABatchMessage) o;

        if (responses() != null ? !responses().equals(message.responses()) : message.responses() != null) return false;
        if (msTradingSessionID != null ? !msTradingSessionID.equals(message.msTradingSessionID) : message.msTradingSessionID != null) return false;
        if (msTradingSessionSubID != null ? !msTradingSessionSubID.equals(message.msTradingSessionSubID) : message.msTradingSessionSubID != null) return false;

        return true;
    }


    /**
     * On first call, each group in mEmbMsgs is wrapped in a UniversalMessage and turned into a
     * typed object by FixObjectFactory; with no embedded list the result is empty. The live field
     * is returned, so adding to it changes the batch.
     */
    private synchronized List responses() {
        if (mResponses == null) {
            mResponses = new ArrayList();
            if (mEmbMsgs != null) {
                final List list = mEmbMsgs.getFields();
                for (int i = 0; i < list.size(); i++) {
                    final IFieldGroup e0 = (IFieldGroup) list.get(i);
                    final ITransportable t0 = FixObjectFactory.toObject(new UniversalMessage(e0));
                    mResponses.add(t0);
                }
            }
        }
        return mResponses;
    }

    /**
     * Adds a message to the batch.
     *
     * @param resp Message
     */
    public void addMessage(ITransportable resp) {
        // Any received embedded list is decoded first so the new child joins the existing ones,
        // and nulling mEmbMsgs makes the next toMessage rebuild the groups with it included.
        responses().add(resp);

        /* Reset the message */
        mEmbMsgs = null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean fill(IMessage message) {
        // A null message returns false and leaves the current state untouched.
        if (message == null) {
            return false;
        }

        // Initialize from the passed parameters
        reset();

        // reset has already cleared earlier contents. The trading session IDs are then overwritten
        // with the message's values, replacing the reset defaults even when those fields are
        // absent.
        setSessionID(message.getSessionID());
        setTradingSessionID(message.getValueString("336"));
        setTradingSessionSubID(message.getValueString("625"));
        setMDReqID(message.getValueString("262"));

        mRequestTopicID = message.getValueString("9034");

        // Message type values
        setFXCMCommandID(message.getValueString("9028"));
        setRefMsgType(message.getValueString("372"));
        setContingencyType(message.getValueInt("1385"));
        final String refmsg = message.getValueString("9073");
        // Any non-empty value other than "0" counts as 1, so "Y" and "2" both give 1; a missing or
        // empty field keeps the reset value -1.
        if (refmsg != null && refmsg.length() > 0) {
            setBatchResponseRequired(!"0".equals(refmsg) ? 1 : 0);
        }

        // TransTime
        final String ttime = message.getValueString("60");
        if (ttime != null) {
            setTransactTime(new UTCTimestamp(ttime));
        }

        // Process list and verify at least one element present
        final IField field = message.getField("9036");
        // Without field 9036 fill fails, although the header fields have already been loaded by
        // this point.
        if (field == null) {
            return false;
        }
        // The list arrives either as a list value, taken as is, or as bytes from the serialized
        // path of toMessage. Any other datatype leaves mEmbMsgs null, so fill returns false.
        if (field.getDatatype() == IField.DATATYPE_LIST) {
            mEmbMsgs = field.getValueList();
        } else if (field.getDatatype().equals(IField.DATATYPE_BYTES)) {
            final byte[] fb = message.getValueBytes("9036");
            if (fb != null) {
                try {
                    final ByteArrayInputStream in = new ByteArrayInputStream(fb);
                    final ObjectInputStream ois = new ObjectInputStream(in) {
                        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Every class named in the stream must pass isListClass, or
                            // InvalidClassException stops the read. Because that is an
                            // IOException, it is logged below and mEmbMsgs stays null.
                            if (!isListClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "unexpected class in message list");
                            }
                            return super.resolveClass(desc);
                        }

                        // Dynamic proxy descriptors are checked the same way, one interface name
                        // at a time.
                        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            for (int i = 0; i < interfaces.length; i++) {
                                if (!isListClass(interfaces[i])) {
                                    throw new InvalidClassException(interfaces[i], "unexpected class in message list");
                                }
                            }
                            return super.resolveProxyClass(interfaces);
                        }
                    };
                    mEmbMsgs = (IFieldGroupList) ois.readObject();
                } catch (IOException e1) {
                    cLog.error("BatchMessage.fill()", e1);
                } catch (ClassNotFoundException e) {
                    cLog.error("BatchMessage.fill()", e);
                }
            }
        }
        // True whenever a list was obtained; an empty list still counts.
        return mEmbMsgs != null;
    }

    /**
     * Accepts a class name by its prefix, allowing only java. and this code's own package prefix.
     * Leading "[" characters are stripped first; a single remaining letter is a primitive element
     * type and passes, and an "L...;" wrapper is removed. Example: "[[Ljava.util.ArrayList;"
     * becomes "java.util.ArrayList" and passes, and "[I" passes.
     */
    private static boolean isListClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("com.pridaria.") || n.startsWith("java.");
    }

    public int getBatchResponseRequired() {
        return mBatchResponseRequired;
    }

    public int getContingencyType() {
        return mContingencyType;
    }

    public String getFXCMCommandID() {
        return msFXCMCommandID;
    }

    /**
     * Returns an array of IMessage objects.
     * This method should only be used under situations where the data is necessary,
     * but cannot immediately be used as a typed object.
     */
    public IMessage[] getIMessages() {
        // Build list
        final ArrayList list = new ArrayList();
        // Only the embedded messages should be locked
        synchronized (this) {
            // Each embedded group is wrapped in its own message
            if (mEmbMsgs != null) {
                // Reads only the embedded list, never the typed objects. Children added since the
                // last toMessage therefore do not appear, and a list that has not been built
                // yields an empty array.
                final List blist = mEmbMsgs.getFields();
                for (int i = 0; i < blist.size(); i++) {
                    final IFieldGroup g0 = (IFieldGroup) blist.get(i);
                    final UniversalMessage universalMessage = new UniversalMessage(g0);
                    list.add(universalMessage);
                }
            }
        }

        // Convert to array
        return (IMessage[]) list.toArray(new IMessage[list.size()]);
    }

    /**
     * Decodes the embedded list if needed and copies the typed children into a new array, so
     * replacing array slots does not change the batch.
     */
    public ITransportable[] getITransportables() {
        final List list = responses();
        return (ITransportable[]) list.toArray(new ITransportable[list.size()]);
    }

    public String getMDReqID() {
        return mMDReqID;
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public Iterator getMessages() {
        return responses().iterator();
    }

    /**
     * Returns the number of messages in the list. The count is an estimate, and is intended to
     * match iteration of the list, under the assumption of a fixed, non-modifying list.
     *
     * @return Number of list elements
     */
    public int getMsgCount() {
        // Prefers the typed list, then the embedded list, and never triggers a decode, so it works
        // both for a batch built with addMessage and for a received one.
        if(mResponses != null) {
            return mResponses.size();
        }
        if(mEmbMsgs != null) {
            return mEmbMsgs.size();
        }
        return 0;
    }

    public String getRefMsgType() {
        return mRefMsgType;
    }

    public String getRequestID() {
        return getMDReqID();
    }

    public String getRequestTopicID() {
        return mRequestTopicID;
    }

    public String getSessionID() {
        return mSessionID;
    }

    public String getTradingSessionID() {
        return msTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return msTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return mTransactTime;
    }

    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Restores defaults: a fixed non-null trading session ID and an empty sub ID, which toMessage
     * then writes; a batch-response flag of -1 and a contingency type of 0, which toMessage omits.
     * mUseSerialization and mRequestTopicID are left as they were.
     */
    public void reset() {
        // Market session identifiers
        msTradingSessionID = "FXCM";
        msTradingSessionSubID = "";

        // Payload
        mResponses = null;
        mEmbMsgs = null;

        // General message components
        mMDReqID = null;
        msFXCMCommandID = null;
        mSessionID = null;
        mRefMsgType = null;
        mBatchResponseRequired = -1;
        mContingencyType = 0;
        mTransactTime = null;
    }

    public void setBatchResponseRequired(int required) {
        mBatchResponseRequired = required;
    }

    public void setContingencyType(int type) {
        mContingencyType = type;
    }

    public void setFXCMCommandID(String commandID) {
        msFXCMCommandID = commandID;
    }

    public void setMDReqID(String reqID) {
        mMDReqID = reqID;
    }

    public void setRefMsgType(String refMsgType) {
        mRefMsgType = refMsgType;
    }

    public void setRequestTopicID(String topic) {
        mRequestTopicID = topic;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public void setTradingSessionID(String symbol) {
        msTradingSessionID = symbol;
    }

    public void setTradingSessionSubID(String tradingSessionSubID) {
        msTradingSessionSubID = tradingSessionSubID;
    }

    public void setTransactTime(UTCTimestamp transactTime) {
        mTransactTime = transactTime;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("msTradingSessionID='").append(msTradingSessionID).append("'");
        sb.append(", msTradingSessionSubID='").append(msTradingSessionSubID).append("'");
        sb.append(", msFXCMCommandID='").append(msFXCMCommandID).append("'");
        sb.append(", mMDReqID='").append(mMDReqID).append("'");
        sb.append(", mRefMsgType='").append(mRefMsgType).append("'");
        sb.append(", mBatchResponseRequired='").append(mBatchResponseRequired).append("'");
        sb.append(", mContingencyType=").append(mContingencyType);
        sb.append(", mTransactTime=").append(mTransactTime == null ? "null" : mTransactTime.toStringMs());
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean update(IMessage message) {
        return fill(message);
    }

    /**
     * Determines whether to use serialization when building message.
     *
     * @param use True to use serialization
     */
    public void useSerialization(boolean use) {
        // Takes effect at the next toMessage; the cached list is reused and only its encoding
        // changes.
        mUseSerialization = use;
    }

}
