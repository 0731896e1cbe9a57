/*
 * Keeps one market-data snapshot for an instrument as a set of entries keyed by entry ID, and maps
 * the base snapshot's field-style getters and setters onto those entries. fill parses an incoming
 * message into instrument attributes, timing interval and entries. toMessage builds a message back
 * from them, keeping only entries allowed by a caller flag mask through typeToFlagSet and adding
 * snapshot-level values through fillEntryTime. The overridden price, size, quote and expiry
 * accessors all go through getDefaultMarketDataEntry, which picks and caches one entry per entry
 * type. reset creates both maps, so it must run before any entry is added.
 */
package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the base snapshot class of the same simple name, which is why the superclass and copy's
 * parameter type are written fully qualified.
 */
public class MarketDataSnapshot extends com.pridaria.fix.pretrade.MarketDataSnapshot {
	/**
	 * Maps an entry type to the ID of the entry chosen for it by getDefaultMarketDataEntry. It is
	 * filled lazily, and addMarketDataEntry never touches it, so once a type is cached, later
	 * entries of that type are not considered until reset.
	 */
	private Map mDefaultEntryPks;
	/**
	 * Entries keyed by entry ID, in insertion order; toMessage writes groups in this order, and
	 * its size is the sequence number used when a new ID is generated.
	 */
	private Map mEntries;

	/**
	 * reset creates both maps, so an instance built here can take entries at once.
	 */
	public MarketDataSnapshot() {
		reset();
	}

	public MarketDataSnapshot(MarketDataSnapshot snapshot) {
		super(snapshot);
	}

	@Override
	public double _getAskClose() {
		// In tick mode the close is read from the "1" entry that the ask accessors use, otherwise
		// from "C". Passing false means a read never creates an entry, and a missing entry gives
		// 0.0.
		MarketDataEntry entry = this.getDefaultMarketDataEntry(FXCMTimingIntervalFactory.TICK == this.getFXCMTimingInterval()?"1":"C", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getAskHigh() {
		// Each open, high and low getter reads a single fixed entry type and gives 0.0 when that
		// type is absent.
		MarketDataEntry entry = this.getDefaultMarketDataEntry("F", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getAskLow() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("G", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getAskOpen() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("B", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getBidClose() {
		// Same rule as the ask close: "0" in tick mode, "5" otherwise.
		MarketDataEntry entry = this.getDefaultMarketDataEntry(FXCMTimingIntervalFactory.TICK == this.getFXCMTimingInterval()?"0":"5", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getBidHigh() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("D", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getBidLow() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("E", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getBidOpen() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("4", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getHigh() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("7", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public double _getLow() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("8", false);
		return entry != null?entry.getMDEntryPx():0.0D;
	}

	@Override
	public int _getTickVolume() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("H", false);
		// Tick volume is kept in the price field of the "H" entry and truncated here, so a stored
		// 12.0 reads back as 12.
		return entry != null?(int)entry.getMDEntryPx():0;
	}

	public void addMarketDataEntry(MarketDataEntry entry) {
		// Missing IDs are built from the entry count before insertion, so the first generated ID
		// in an empty snapshot uses sequence 0, then 1, and so on.
		if(entry.getMDEntryID() == null) {
			entry.setMDEntryID(MarketDataEntry.createEntryID(this.mEntries.size(), this.getInstrument().getFXCMSymID(), entry.getMDEntryType(), entry.getMDEntrySize(), entry.getMDEntryOriginator()));
		}

		// Matched case-insensitively and applied to entries of any type, not only bid and ask.
		if("PriceServer".equalsIgnoreCase(entry.getTradingSessionSubID())) {
			this.setTradingSessionSubID(entry.getTradingSessionSubID());
		}

		// An entry whose ID already exists replaces the earlier one; LinkedHashMap keeps the
		// original position for a replaced key.
		this.mEntries.put(entry.getMDEntryID(), entry);
		// Only "0" and "1" entries push their quote ID, sessions, originator, date and time up to
		// the snapshot, and each non-null value overwrites the one before, so the last such entry
		// added wins.
		if("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType())) {
			if(entry.getQuoteEntryID() != null) {
				this.setQuoteID(entry.getQuoteEntryID());
			}

			if(entry.getTradingSessionID() != null) {
				this.setTradingSessionID(entry.getTradingSessionID());
			}

			if(entry.getTradingSessionSubID() != null) {
				this.setTradingSessionSubID(entry.getTradingSessionSubID());
			}

			if(entry.getMDEntryOriginator() != null) {
				this.setOriginator(entry.getMDEntryOriginator());
			}

			if(entry.getMDEntryOriginator() != null) {
				this.setOriginator(entry.getMDEntryOriginator());
			}

			// The tradeable flag is only ever turned on here, in tick mode when the quote
			// condition is "A". One such quote is enough, and nothing in this method turns the
			// flag off again.
			if(!this.isTradeable() && FXCMTimingIntervalFactory.TICK == this.getFXCMTimingInterval() && "A".equals(entry.getQuoteCondition())) {
				this.setTradeable(true);
			}

			if(entry.getMDEntryDate() != null) {
				this.setDate(entry.getMDEntryDate());
			}

			if(entry.getMDEntryTime() != null) {
				this.setTime(entry.getMDEntryTime());
			}
		}

	}

	@Override
	public void copy(com.pridaria.fix.pretrade.MarketDataSnapshot snapshot) {
		// Only a snapshot of this subclass is copied entry by entry. Each entry is duplicated and
		// passed through addMarketDataEntry, so quote ID, originator and tradeable are derived
		// again from the entries. The maps are not reset first, so existing entries stay, and
		// those with equal IDs are replaced.
		if(snapshot instanceof MarketDataSnapshot) {
			this.setInstrument(snapshot.getInstrument());
			this.setTime(snapshot.getTime());
			this.setDate(snapshot.getDate());
			this.setFXCMTimingInterval(snapshot.getFXCMTimingInterval());
			this.setComplete(snapshot.isComplete());
			this.setMDReqID(snapshot.getMDReqID());
			this.setTradingSessionID(snapshot.getTradingSessionID());
			this.setTradingSessionSubID(snapshot.getTradingSessionSubID());
			this.setFXCMContinuousFlag(snapshot.getFXCMContinuousFlag());
			this.setPriceStream(snapshot.getPriceStream());
			// The copy does not carry over the source's message ID.
			this.setFXCMMsgID(null);
			Iterator iterator = ((MarketDataSnapshot)snapshot).getMarketDataEntries().iterator();

			while(iterator.hasNext()) {
				MarketDataEntry entry = (MarketDataEntry)iterator.next();
				this.addMarketDataEntry(new MarketDataEntry(entry));
			}
		} else {
			// Any other snapshot type falls back to the base class copy.
			super.copy(snapshot);
		}

	}

	@Override
	public boolean fill(IMessage message) {
		// Clears all earlier state, so the result reflects this message alone.
		this.reset();
		long msgId = message.getValueLong("9039");
		// A zero message ID leaves the field unset rather than storing 0.
		if(msgId != 0L) {
			this.setFXCMMsgID(new Long(msgId));
		}

		this.setMDReqID(message.getValueString("262"));
		int intervalCode = message.getValueInt("9011");
		String intervalCodeExtra = message.getValueString("9075");
		// The interval is derived from two message fields together; a null second field is passed
		// as an empty string.
		IFXCMTimingInterval interval = FXCMTimingIntervalFactory.toCode(FXCMTimingIntervalFactory.messageToStorageIntervalCode(intervalCode, intervalCodeExtra != null?intervalCodeExtra:""));
		this.setFXCMTimingInterval(interval);
		this.setInstrument(new Instrument(message.getValueString("55"), message.getValueInt("9000"), message.getValueInt("9001")));
		this.getInstrument().setFXCMSymPointSize(message.getValueDouble("9002"));
		this.getInstrument().setFXCMSymSortOrder(message.getValueInt("9005"));
		int product = message.getValueInt("460");
		// Only product values 1 to 13 are taken, so 0 or 14 leave the instrument's own value;
		// toMessage applies the same range when writing.
		if(product >= 1 && product <= 13) {
			this.getInstrument().setProduct(product);
		}

		this.getInstrument().setContractMultiplier(message.getValueDouble("231"));
		this.getInstrument().setFactor(message.getValueInt("228"));
		this.getInstrument().setCFICode(message.getValueString("461"));
		this.getInstrument().setSecurityType(message.getValueString("167"));
		this.getInstrument().setFXCMProductID(message.getValueInt("9080"));
		this.getInstrument().setFXCMCondDistStop(message.getValueDouble("9090"));
		this.getInstrument().setFXCMCondDistLimit(message.getValueDouble("9091"));
		this.getInstrument().setFXCMCondDistEntryStop(message.getValueDouble("9092"));
		this.getInstrument().setFXCMCondDistEntryLimit(message.getValueDouble("9093"));
		this.getInstrument().setFXCMMaxQuantity(message.getValueDouble("9094"));
		this.getInstrument().setFXCMMinQuantity(message.getValueDouble("9095"));
		this.getInstrument().setFXCMTradingStatus(message.getValueString("9096"));
		this.setFXCMContinuousFlag(message.getValueInt("9020"));
		this.setPriceStream(message.getValueString("9072"));
		IFieldGroupList entryList = message.getValueList("268");
		boolean found = false;
		if(entryList != null) {
			List fields = entryList.getFields();

			for(int i = 0; i < fields.size(); ++i) {
				IFieldGroup group = (IFieldGroup)fields.get(i);
				MarketDataEntry entry = new MarketDataEntry();
				String entryType = group.getValueString("269");
				// A group is kept when the entry parses, and an "H" group is kept even when fill
				// reports failure. It is added before its own date and time are applied below.
				if(entry.fill(group) || "H".equals(entryType)) {
					this.addMarketDataEntry(entry);
					String dateValue = group.getValueString("272");
					String timeValue = group.getValueString("273");
					// Date and time from each kept group overwrite the snapshot's, so after the
					// loop they come from the last group that carried them.
					if(dateValue != null) {
						this.setDate(new UTCDate(dateValue));
					}

					if(timeValue != null) {
						// The timing interval was set above, so the tick flag chosen here for
						// parsing the time matches this message.
						boolean isTick = FXCMTimingIntervalFactory.TICK.equals(this.getFXCMTimingInterval());
						UTCTimeOnly time = new UTCTimeOnly(timeValue, isTick);
						entry.setMDEntryTime(time);
						this.setTime(time);
					}

					// true once any group is kept; an absent list or a list where every group is
					// rejected gives false.
					found = true;
				}
			}
		}

		return found;
	}

	/**
	 * Copies snapshot-level values into an outgoing group only where the entry lacks its own
	 * value. Date, time and both session IDs apply to types "1", "0", "5" and "C"; quote ID,
	 * originator and quote condition apply only to "1" and "0".
	 */
	public void fillEntryTime(IFieldGroup group, MarketDataEntry entry, String tradingSessionID, String tradingSessionSubID) {
		if(this.getDate() != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType()) || "5".equals(entry.getMDEntryType()) || "C".equals(entry.getMDEntryType())) && entry.getMDEntryDate() == null) {
			group.setValue("272", this.getDate().toString());
		}

		if(this.getTime() != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType()) || "5".equals(entry.getMDEntryType()) || "C".equals(entry.getMDEntryType())) && entry.getMDEntryTime() == null) {
			group.setValue("273", this.getTime().toString());
		}

		if(tradingSessionID != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType()) || "5".equals(entry.getMDEntryType()) || "C".equals(entry.getMDEntryType())) && entry.getTradingSessionID() == null) {
			group.setValue("336", tradingSessionID);
		}

		if(tradingSessionSubID != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType()) || "5".equals(entry.getMDEntryType()) || "C".equals(entry.getMDEntryType())) && entry.getTradingSessionSubID() == null) {
			group.setValue("625", tradingSessionSubID);
		}

		if(this.getQuoteID() != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType())) && entry.getQuoteEntryID() == null) {
			group.setValue("299", this.getQuoteID());
		}

		if(this.getOriginator() != null && ("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType())) && entry.getMDEntryOriginator() == null) {
			group.setValue("282", this.getOriginator());
		}

		if(("1".equals(entry.getMDEntryType()) || "0".equals(entry.getMDEntryType())) && entry.getQuoteCondition() == null) {
			// Both fields come from the snapshot's tradeable flag: "A" with 1 when tradeable, "B"
			// with 0 otherwise.
			group.setValue("276", this.isTradeable()?"A":"B");
			group.setValue("537", this.isTradeable()?1:0);
		}

	}

	@Override
	public String getAskCurrency() {
		// Every ask accessor below reads the default "1" entry and gives null, or 0 for numbers,
		// when there is none.
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getCurrency():null;
	}

	@Override
	public double getAskEntrySize() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getMDEntrySize():0.0D;
	}

	@Override
	public UTCDate getAskExpireDate() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getExpireDate():null;
	}

	@Override
	public UTCTimeOnly getAskExpireTime() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getExpireTime():null;
	}

	@Override
	public String getAskId() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getQuoteEntryID():null;
	}

	@Override
	public String getAskOriginator() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getMDEntryOriginator():null;
	}

	@Override
	public String getAskQuoteCondition() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getQuoteCondition():null;
	}

	@Override
	public int getAskQuoteType() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", false);
		return entry != null?entry.getMDQuoteType():0;
	}

	@Override
	public String getBidCurrency() {
		// Every bid accessor below reads the default "0" entry with the same null and zero
		// results.
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getCurrency():null;
	}

	@Override
	public double getBidEntrySize() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getMDEntrySize():0.0D;
	}

	@Override
	public UTCDate getBidExpireDate() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getExpireDate():null;
	}

	@Override
	public UTCTimeOnly getBidExpireTime() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getExpireTime():null;
	}

	@Override
	public String getBidId() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getQuoteEntryID():null;
	}

	@Override
	public String getBidOriginator() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getMDEntryOriginator():null;
	}

	@Override
	public String getBidQuoteCondition() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getQuoteCondition():null;
	}

	@Override
	public int getBidQuoteType() {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", false);
		return entry != null?entry.getMDQuoteType():0;
	}

	public Collection getDefaultKeys() {
		// A live view of the entry IDs cached so far, one for each entry type that has been looked
		// up and found.
		return this.mDefaultEntryPks.values();
	}

	/**
	 * Returns the entry of the given type with the smallest size, optionally creating an empty one
	 * when none exists and an instrument is set.
	 */
	public MarketDataEntry getDefaultMarketDataEntry(String type, boolean create) {
		// The cache is checked first; the scan below runs only for a type not yet resolved.
		String entryId = (String)this.mDefaultEntryPks.get(type);
		if(entryId == null) {
			double minSize = -1.0D;
			Iterator iterator = this.mEntries.values().iterator();

			while(iterator.hasNext()) {
				MarketDataEntry candidate = (MarketDataEntry)iterator.next();
				// The -1 start makes the first match always taken, and the strict comparison keeps
				// the earliest entry on a tie. For sizes 5, 2, 2 in insertion order, the first
				// entry of size 2 is chosen.
				if(type.equals(candidate.getMDEntryType()) && (minSize < 0.0D || minSize > candidate.getMDEntrySize())) {
					minSize = candidate.getMDEntrySize();
					entryId = candidate.getMDEntryID();
				}
			}

			// A miss is not cached, so the next call scans again and can find an entry added
			// since.
			if(entryId != null) {
				this.mDefaultEntryPks.put(type, entryId);
			}
		}

		MarketDataEntry entry;
		if(entryId != null) {
			entry = (MarketDataEntry)this.mEntries.get(entryId);
		} else if(entryId == null && create && this.getInstrument() != null) {
			entryId = MarketDataEntry.createEntryID(this.mEntries.size(), this.getInstrument().getFXCMSymID(), type, 0.0D, this.getOriginator());
			entry = new MarketDataEntry();
			entry.setMDEntryID(entryId);
			entry.setMDEntryType(type);
			this.mEntries.put(entryId, entry);
			this.mDefaultEntryPks.put(type, entryId);
		} else {
			// With create false, or no instrument set, a missing type gives null, and every setter
			// then ignores its value.
			entry = null;
		}

		return entry;
	}

	public Collection getMarketDataEntries() {
		// A live view in insertion order; adding entries while iterating it fails fast with a
		// ConcurrentModificationException.
		return this.mEntries.values();
	}

	public MarketDataEntry getMarketDataEntry(String entryId) {
		return (MarketDataEntry)this.mEntries.get(entryId);
	}

	@Override
	public void reset() {
		// New maps replace the old ones instead of clearing them, so collections returned earlier
		// keep the old contents.
		this.mDefaultEntryPks = new HashMap();
		this.mEntries = new LinkedHashMap();
		super.reset();
	}

	@Override
	public void setAskClose(double value) {
		// The entry type is chosen by the interval at call time, so the interval must be set
		// before the close price, or the value lands in the other type.
		MarketDataEntry entry = this.getDefaultMarketDataEntry(FXCMTimingIntervalFactory.TICK == this.getFXCMTimingInterval()?"1":"C", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setAskCurrency(String currency) {
		// Every ask setter below writes to the default "1" entry, creating it when an instrument
		// is set.
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setCurrency(currency);
		}

	}

	@Override
	public void setAskEntrySize(double size) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setMDEntrySize(size);
		}

	}

	@Override
	public void setAskExpireDate(UTCDate date) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setExpireDate(date);
		}

	}

	@Override
	public void setAskExpireTime(UTCTimeOnly time) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setExpireTime(time);
		}

	}

	@Override
	public void setAskHigh(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("F", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setAskId(String id) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setQuoteEntryID(id);
		}

	}

	@Override
	public void setAskLow(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("G", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setAskOpen(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("B", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setAskOriginator(String originator) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setMDEntryOriginator(originator);
		}

	}

	@Override
	public void setAskQuoteCondition(String condition) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setQuoteCondition(condition);
		}

	}

	@Override
	public void setAskQuoteType(int quoteType) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("1", true);
		if(entry != null) {
			entry.setMDQuoteType(quoteType);
		}

	}

	@Override
	public void setBidClose(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry(FXCMTimingIntervalFactory.TICK == this.getFXCMTimingInterval()?"0":"5", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setBidCurrency(String currency) {
		// Every bid setter below writes to the default "0" entry in the same way.
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setCurrency(currency);
		}

	}

	@Override
	public void setBidEntrySize(double size) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setMDEntrySize(size);
		}

	}

	@Override
	public void setBidExpireDate(UTCDate date) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setExpireDate(date);
		}

	}

	@Override
	public void setBidExpireTime(UTCTimeOnly time) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setExpireTime(time);
		}

	}

	@Override
	public void setBidHigh(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("D", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setBidId(String id) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setQuoteEntryID(id);
		}

	}

	@Override
	public void setBidLow(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("E", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setBidOpen(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("4", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setBidOriginator(String originator) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setMDEntryOriginator(originator);
		}

	}

	@Override
	public void setBidQuoteCondition(String condition) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setQuoteCondition(condition);
		}

	}

	@Override
	public void setBidQuoteType(int quoteType) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("0", true);
		if(entry != null) {
			entry.setMDQuoteType(quoteType);
		}

	}

	@Override
	public void setHigh(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("7", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setLow(double value) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("8", true);
		if(entry != null) {
			entry.setMDEntryPx(value);
		}

	}

	@Override
	public void setTickVolume(int volume) {
		MarketDataEntry entry = this.getDefaultMarketDataEntry("H", true);
		if(entry != null) {
			// The volume is stored as the entry's price; _getTickVolume truncates it back to int.
			entry.setMDEntryPx(volume);
		}

	}

	@Override
	public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String mdReqID, int flags, IMessageFactory factory) {
		// Each null argument falls back to the value held by the snapshot.
		if(mdReqID == null) {
			mdReqID = this.getMDReqID();
		}

		if(tradingSessionID == null) {
			tradingSessionID = this.getTradingSessionID();
		}

		if(tradingSessionSubID == null) {
			tradingSessionSubID = this.getTradingSessionSubID();
		}

		IMessage message = null;

		// Any exception is passed on to the caller as an unchecked exception, so a partly filled
		// message is never returned.
		try {
			message = factory.createMessage(sessionID, "W");
			if(this.getFXCMMsgID() != null) {
				message.setValue("9039", this.getFXCMMsgID().longValue());
			}

			// An instrument is required here; a null one raises an exception that the catch below
			// wraps.
			message.setValue("55", this.getInstrument().getSymbol());
			message.setValue("9000", this.getInstrument().getFXCMSymID());
			message.setValue("9001", this.getInstrument().getFXCMSymPrecision());
			message.setValue("9002", this.getInstrument().getFXCMSymPointSize());
			message.setValue("9005", this.getInstrument().getFXCMSymSortOrder());
			int product = this.getInstrument().getProduct();
			if(product >= 1 && product <= 13) {
				message.setValue("460", product);
			}

			message.setValue("231", this.getInstrument().getContractMultiplier());
			message.setValue("228", this.getInstrument().getFactor());
			message.setValue("461", this.getInstrument().getCFICode());
			message.setValue("167", this.getInstrument().getSecurityType());
			message.setValue("9080", this.getInstrument().getFXCMProductID());
			message.setValue("9090", this.getInstrument().getFXCMCondDistStop());
			message.setValue("9091", this.getInstrument().getFXCMCondDistLimit());
			message.setValue("9092", this.getInstrument().getFXCMCondDistEntryStop());
			message.setValue("9093", this.getInstrument().getFXCMCondDistEntryLimit());
			message.setValue("9094", this.getInstrument().getFXCMMaxQuantity());
			message.setValue("9095", this.getInstrument().getFXCMMinQuantity());
			message.setValue("9096", this.getInstrument().getFXCMTradingStatus());
			message.setValue("262", mdReqID);
			message.setValue("9072", this.getPriceStream());
			IFieldGroupList groupList = factory.createFieldGroupList();
			Iterator iterator = this.getMarketDataEntries().iterator();

			while(iterator.hasNext()) {
				MarketDataEntry entry = (MarketDataEntry)iterator.next();
				// An entry is written only when every bit of its flag set is in flags. A flag set
				// of 0 always passes, so with flags 1 the bid-side and zero-flag types are written
				// and types mapped to 2 are skipped.
				int flagSet = this.typeToFlagSet(this.getFXCMTimingInterval(), entry.getMDEntryType());
				IFieldGroup group;
				if((flags & flagSet) == flagSet) {
					if(entry.getMDEntryDate() != null) {
						entry.setMDEntryDate(this.getDate());
					}

					if(entry.getMDEntryTime() != null) {
						entry.setMDEntryTime(this.getTime());
					}

					group = entry.toGroup(factory, this.getInstrument());
					// Runs after toGroup, so fields the entry already has are never overwritten by
					// snapshot values.
					this.fillEntryTime(group, entry, tradingSessionID, tradingSessionSubID);
				} else {
					group = null;
				}

				if(group != null) {
					groupList.put(group);
				}
			}

			message.setValue("268", groupList);
			// The interval is written as two fields from its storage code; with no interval, both
			// are left out.
			if(this.getFXCMTimingInterval() != null) {
				String[] intervalCodes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(this.getFXCMTimingInterval().getCode());
				message.setValue("9011", intervalCodes[0]);
				message.setValue("9075", intervalCodes[1]);
			}

			message.setValue("9020", this.getFXCMContinuousFlag());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return message;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MarketDataSnapshot");
		buffer.append("{QuoteID='");
		buffer.append(this.getQuoteID());
		buffer.append('\'');
		buffer.append(", FXCMMsgID ='");
		buffer.append(this.getFXCMMsgID());
		buffer.append('\'');
		if(this.getInstrument() != null) {
			buffer.append(",Instrument={");
			buffer.append(this.getInstrument().getFXCMSymID());

			// Reading the symbol is guarded so that toString still completes, printing ",null"
			// when it throws.
			try {
				buffer.append(",");
				buffer.append(this.getInstrument().getSymbol());
			} catch (Exception e) {
				buffer.append(",null");
			}

			buffer.append("}");
		} else {
			buffer.append(",Instrument=null");
		}

		buffer.append(", Time=").append(this.getTime());
		buffer.append(", Date=").append(this.getDate());
		buffer.append(", Interval=").append(this.getFXCMTimingInterval());
		buffer.append(", Complete=").append(this.isComplete());
		buffer.append(", MDReqID='").append(this.getMDReqID()).append('\'');
		buffer.append(", TradingSessionID='").append(this.getTradingSessionID()).append('\'');
		buffer.append(", TradingSessionSubID='").append(this.getTradingSessionSubID()).append('\'');
		buffer.append(", Originator='").append(this.getOriginator()).append('\'');
		buffer.append(", IsTradeable=").append(this.isTradeable());
		buffer.append(", ContinuousFlag=").append(this.getFXCMContinuousFlag());
		buffer.append(", PriceStream=").append(this.getPriceStream());
		// Entries are printed through the map's own toString, one ID=entry pair each.
		buffer.append(", Entries=").append(this.mEntries);
		buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Bid entry types map to flag 1, ask entry types to flag 2, all other types to 0.
	 */
	public int typeToFlagSet(IFXCMTimingInterval interval, String type) {
		// In tick mode only "0" gives 1 and "1" gives 2; every other type, including the open,
		// high and low types, gives 0 and so is always written by toMessage.
		if(FXCMTimingIntervalFactory.TICK == interval) {
			if(type.equals("0")) {
				return 1;
			}
			if(type.equals("1")) {
				return 2;
			}
			if(type.equals("4") || type.equals("B") || type.equals("D") || type.equals("E") || type.equals("F") || type.equals("G") || type.equals("7")) {
				return 0;
			}
			type.equals("8");
			return 0;
		}

		// Outside tick mode, bid open, close, high and low give 1 and the matching ask types give
		// 2. Types such as "0", "1", "7", "8" and "H" give 0 here.
		if(type.equals("4") || type.equals("5") || type.equals("D") || type.equals("E")) {
			return 1;
		}
		if(type.equals("B") || type.equals("C") || type.equals("F") || type.equals("G")) {
			return 2;
		}
		return 0;
	}
}
