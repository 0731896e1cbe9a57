/*
 * Models an incremental market data refresh of type "X": a request ID plus an ordered list of
 * MarketDataEntryIncremental objects. toMessage writes the request ID under tag 262 and one group
 * per entry, produced by each entry's toGroup, under tag 268. fill first calls reset, then
 * rebuilds the list from the groups of an incoming message. Entries can also be added or removed
 * directly between these calls.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.pretrade.inner.MarketDataEntryIncremental;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Incremental market data refresh holding a list of market data entries.
 */
/* Mapping: (X)
262 = MDReqID
268 = NoMDEntries
*/
public class MarketDataIncremental implements ITransportable {

	public static final ICode OBJ_TYPE = new MarketDataIncrementalType();

    private String mMDReqID;

    /**
     * A raw list that must contain only MarketDataEntryIncremental objects, because the casts in
     * toMessage and the typed toArray in getMDEntries fail on anything else.
     */
    private java.util.List mMDEntries;
	
	public static class MarketDataIncrementalType extends ACode {
		public MarketDataIncrementalType() {
			super("X", "MarketDataIncrementalType", "");
		}
	}

	public IMessage toMessage(String version, IMessageFactory messageFactory) {
        return toMessage(version, null, null, null, 0, messageFactory);
	}

    public IMessage toMessage(String version, String tradingSessionID, String tradingSessionSubID, 
    		String requestID, int messageID, IMessageFactory messageFactory) {

        // A non-null requestID argument replaces the stored MDReqID for this message only and does
        // not change the object.
        if (requestID == null) {
            requestID = getMDReqID();
        }
        IMessage message = null;
        // Any failure while building the message is rethrown as a RuntimeException.
        try {
            message = messageFactory.createMessage(version, "X");
            message.setValue("262", requestID);
            IFieldGroupList flist = messageFactory.createFieldGroupList();
            // Entries are written in insertion order; an empty list still produces an empty group
            // list under tag 268.
            for (int v = 0; v < mMDEntries.size(); v++) {
            	flist.put(((MarketDataEntryIncremental) mMDEntries.get(v)).toGroup(messageFactory));
            }
            message.setValue("268", flist);
        } catch (Exception e) {
            throw new RuntimeException("Failed to build MarketDataIncremental message", e);
        }
        return message;
    }

    public MarketDataIncremental() {
        reset();
    }


    /**
     * Resets the current object state to default.
     */
    private void reset() {
        mMDReqID = null;
        // Replacing the list, rather than clearing it, means any array returned earlier by
        // getMDEntries is unaffected.
        mMDEntries = new java.util.ArrayList();
    }

    public void addMDEntry(final MarketDataEntryIncremental mdEntry) {
        mMDEntries.add(mdEntry);
    }

	public boolean fill(IMessage message) {
        // The reset makes fill replace all previously held entries instead of appending to them.
        reset();
        setMDReqID(message.getValueString("262"));
        IFieldGroupList flist = message.getValueList("268");
        if (flist != null) {
        	java.util.List list = flist.getFields();
            for (int v = 0; v < list.size(); v++) {
            	IFieldGroup fgroup = (IFieldGroup)list.get(v);
                MarketDataEntryIncremental mdEntry= new MarketDataEntryIncremental();
                // Groups whose entry fill returns false are dropped, so the entry count can be
                // lower than the number of groups received.
                if(mdEntry.fill(fgroup)) {
                	mMDEntries.add(mdEntry);
                }
            }
        }

		// Always reports success, whatever the message contains.
		return true;
	}

    public MarketDataEntryIncremental[] getMDEntries() {
        // Returns a new array, so changing the array leaves the list alone, but the entry objects
        // themselves are shared.
        return (MarketDataEntryIncremental[]) mMDEntries.toArray(new MarketDataEntryIncremental[mMDEntries.size()]);
    }

    public String getMDReqID() {
        return mMDReqID;
    }

    /**
     * Creation time of the object; fill and reset leave it unchanged.
     */
    private long mMakingTime = System.currentTimeMillis();
	public long getMakingTime() {
		return this.mMakingTime;
	}

	public String getRequestID() {
        return getMDReqID();
    }

	public String getTradingSessionID() {
		return null;
	}

	public String getTradingSessionSubID() {
		return null;
	}

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        return true;
    }

    public void removeMDEntry(MarketDataEntryIncremental mdEntryIncremental) {
        // Removes only the first entry that is equal to the argument, if there is one.
        mMDEntries.remove(mdEntryIncremental);
    }

    public void setMDReqID(final String mdReqID) {
        mMDReqID = mdReqID;
    }

    /**
     * Same as fill, so all current entries are replaced.
     */
    public boolean update(IMessage message) {
        return fill(message);
    }

}
