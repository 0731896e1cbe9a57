/*
 * Holds one market-data record: quote metadata, the instrument, a timing interval and an open date
 * and time, while subclasses store the bid/ask prices and per-side quote details behind abstract
 * accessors. The public price getters fill gaps: a zero high, low or open falls back to the close
 * of the same side, and a zero close falls back to the other side's raw close. The setters keep
 * date, time, interval and session non-null, and every change to date, time or interval clears the
 * cached open timestamp in mDateTime. Subclasses read and write wire messages through fill and
 * toMessage.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

public abstract class MarketDataSnapshot implements ITransportable{
	/**
	 * Shared code object, returned by getType for every instance.
	 */
	public static final ICode OBJ_TYPE = new MarketDataSnapshotType();

	public static class MarketDataSnapshotType extends ACode {
	    
		public MarketDataSnapshotType (){
            super("W", "MarketDataSnapshotType", "");             
		} 		
	}
			
	private String     mQuoteID;
	private String     mTradingSessionID;
	/**
	 * Starts as empty rather than null so hashCode and equals treat an unset sub-session the same
	 * as one reset to "".
	 */
	private String     mTradingSessionSubID = "";
	private Instrument        mInstrument;
	private boolean    mComplete = true;
	private IFXCMTimingInterval   mInterval;
	private UTCDate    mDate;
	/**
	 * Cache for getOpenTimestampRef; setDate, setTime and setFXCMTimingInterval null it so it is
	 * rebuilt on the next read.
	 */
	private UTCTimestamp    mDateTime;
	private UTCTimeOnly mTime;
	/**
	 * Filled lazily by getTickTime from mTime; no setter in this class clears it.
	 */
	private UTCTimeOnly mTickTime;
	private Long      mFXCMMsgID;
	private String     mMDReqID;
	private String     mOriginator;
	private boolean    mIsTradeable;
	private int      mContinuousFlag;
	private String   mPriceStream;
	/**
	 * Wall-clock milliseconds at construction; copy does not transfer it, so a copied snapshot
	 * keeps its own creation time.
	 */
	private long mMakingTime = System.currentTimeMillis();
	
	public MarketDataSnapshot() {
	    // Sets the defaults: TICK interval, "FXCM" session, a fresh date and time, not tradeable,
	    // and no message ID or price stream.
	    reset();
    }
	
	public MarketDataSnapshot(MarketDataSnapshot dataSnapshot) {
	    // Runs reset first so fields that copy does not touch, such as mTickTime, start from
	    // defaults rather than the source's values.
	    this();
	    copy(dataSnapshot);
    }
    
	
	public boolean update(IMessage message) { 
	    return fill(message); 
    }
    
    public IMessage toMessage(String sessionQualifier, IMessageFactory factory) { 
        // Fills request ID, quote ID and sender quote ID with null and the reply type with 7.
        return toMessage(sessionQualifier, null, null, null, 7, factory); 
    }
	
    /**
     * Copies raw underscored prices rather than the fallback getters, so a zero in the source
     * stays zero and still falls back in the copy. The interval is set after date and time, so the
     * copied open timestamp is re-truncated to the copied interval. The message ID is always
     * cleared, never taken from the source.
     */
    public void copy(MarketDataSnapshot data) {
        setQuoteID (data.getQuoteID());
           
        setInstrument(data.getInstrument());
           
        setTime(data.getTime());
        
        setDate(data.getDate());
        
        setFXCMTimingInterval(data.getFXCMTimingInterval());
           
        setComplete(data.isComplete());
            
        setMDReqID (data.getMDReqID ());
        
        setTradingSessionID (data.getTradingSessionID());
           
        setTradingSessionSubID (data.getTradingSessionSubID());
        
        setFXCMContinuousFlag(data.getFXCMContinuousFlag());
               
        setOriginator (data.getOriginator());

        setTradeable(data.isTradeable());

		setPriceStream (data.getPriceStream());
		
		setFXCMMsgID (null);
		
		setAskLow (data._getAskLow());
		setAskHigh (data._getAskHigh());
		setAskOpen (data._getAskOpen());
		setAskClose (data._getAskClose());
		setLow (data._getLow());
		setHigh (data._getHigh());
		setBidLow (data._getBidLow());
		setBidHigh (data._getBidHigh());
		setBidOpen (data._getBidOpen());
		setBidClose (data._getBidClose());

		setTickVolume (data._getTickVolume());

		setBidId (data.getBidId());
		setBidQuoteCondition (data.getBidQuoteCondition());
		setBidQuoteType (data.getBidQuoteType());
		setBidExpireDate (data.getBidExpireDate());
		setBidExpireTime (data.getBidExpireTime());
		setBidOriginator (data.getBidOriginator());
		setBidCurrency (data.getBidCurrency());
		setBidEntrySize (data.getBidEntrySize());
		setAskId (data.getAskId());
		setAskQuoteCondition (data.getAskQuoteCondition());
		setAskQuoteType (data.getAskQuoteType());
		setAskExpireDate (data.getAskExpireDate());
		setAskExpireTime (data.getAskExpireTime());
		setAskOriginator (data.getAskOriginator());
		setAskCurrency (data.getAskCurrency());
		setAskEntrySize (data.getAskEntrySize());
    }
    
    public abstract double _getAskLow();

    /**
     * Example: raw ask high 0, raw ask close 0, raw bid close 1.2345 gives 1.2345 here via
     * getAskClose.
     */
    public double getAskHigh() {
        return _getAskHigh() != 0 ? _getAskHigh() : getAskClose();
    }

    public double getAskLow() {
        return _getAskLow() != 0 ? _getAskLow() : getAskClose();
    }

    public double getAskOpen() {
        return _getAskOpen() != 0 ? _getAskOpen() : getAskClose();
    }
    
    public double getAskClose() {
        // Falls back to the raw bid close, not getBidClose, so the two close getters cannot call
        // each other forever; if both raw closes are 0 the result is 0.
        return _getAskClose() != 0 ? _getAskClose() : _getBidClose();
    }
    
    public abstract double _getAskOpen();

    public abstract double _getAskHigh();

    public abstract double _getAskClose();
    
    public double getLow() {
        // Chains to getBidLow, so a zero low can end at the bid close or, if that is also 0, the
        // ask close.
        return _getLow() != 0 ? _getLow() : getBidLow();
    }

    public double getHigh() {
        return _getHigh() != 0 ? _getHigh() : getBidHigh();
    }
    
    public abstract double _getLow();

    public abstract double _getHigh();
    
    public double getBidLow() {
        return _getBidLow() != 0 ? _getBidLow() : getBidClose();
    }

    public double getBidHigh() {
        return _getBidHigh() != 0 ? _getBidHigh() : getBidClose();
    }
    
    public abstract double _getBidLow();

    public abstract double _getBidHigh();
    
    public double getBidOpen() {
        return _getBidOpen() != 0 ? _getBidOpen() : getBidClose();
    }
    
    public abstract double _getBidOpen();

    public abstract double _getBidClose();
    
    public double getBidClose() {
        return _getBidClose() != 0 ? _getBidClose() : _getAskClose();
    }

	public abstract int getAskQuoteType();

	public abstract void setAskQuoteType(int askQuoteType);
	
	public abstract int getBidQuoteType();

	public abstract void setBidQuoteType(int bidQuoteType);
	
	/**
	 * getOpenTimestamp builds a new object on each call, so adding the duration here does not
	 * change the cached mDateTime. Returns null when there is no date, and the open time unchanged
	 * when there is no interval.
	 */
	public UTCTimestamp getCloseTimestamp() {
		UTCTimestamp closeStamp = getOpenTimestamp();
		if (null != closeStamp && getFXCMTimingInterval() != null)
			closeStamp.addDuration(getFXCMTimingInterval().getDuration(closeStamp));
		return closeStamp;		
	}
    
	public boolean isComplete() { return mComplete;}
	
	public abstract String getAskId();

	public abstract void setAskId(String askId);
	
	public abstract String getAskQuoteCondition();

	public abstract void setAskQuoteCondition(String askQuoteCondition);
	
	public abstract UTCDate getAskExpireDate();

	public abstract void setAskExpireDate(UTCDate askExpireDate);
	
	public abstract UTCTimeOnly getAskExpireTime();

	public abstract void setAskExpireTime(UTCTimeOnly askExpireTime);
	
	public abstract String getAskOriginator();

	public abstract void setAskOriginator(String askOriginator);
	
	public abstract String getAskCurrency();

	public abstract void setAskCurrency(String askCurrency);
	
	public abstract double getAskEntrySize();

	public abstract void setAskEntrySize(double askEntrySize);

	public abstract String getBidId();

	public abstract void setBidId(String bidId);

	public abstract String getBidQuoteCondition();

	public abstract void setBidQuoteCondition(String bidQuoteCondition);

	public abstract UTCDate getBidExpireDate();

	public abstract void setBidExpireDate(UTCDate bidExpireDate);

	public abstract UTCTimeOnly getBidExpireTime();

	public abstract void setBidExpireTime(UTCTimeOnly bidExpireTime);

	public abstract String getBidOriginator();

	public abstract void setBidOriginator(String bidOriginator);

	public abstract String getBidCurrency();

	public abstract void setBidCurrency(String bidCurrency);

	public abstract double getBidEntrySize();

	public abstract void setBidEntrySize(double bidEntrySize);

	public UTCDate getDate() { return mDate;}

    public int getFXCMContinuousFlag() { return mContinuousFlag;}

	public Long getFXCMMsgID() { return mFXCMMsgID; }

	public IFXCMTimingInterval getFXCMTimingInterval() { return mInterval;}

	public Instrument getInstrument() { return mInstrument;}

	public String getMDReqID() { return mMDReqID;}

	public long getMakingTime() { return mMakingTime; }

	/**
	 * Session ID, symbol and interval code are joined; bar intervals also append date and time, so
	 * every tick of one session and symbol shares one name while each bar gets its own. If
	 * NotDefinedException is thrown, the trace is printed and null is returned, because name is
	 * only assigned once the whole expression completes.
	 */
	public String getName() {
		String name = null;
		try {
			name = mTradingSessionID + mInstrument.getSymbol() + mInterval.getCode();
			if (!mInterval.equals(FXCMTimingIntervalFactory.TICK) && mTime != null && mDate != null) {
				name += mDate.toString();
				name += mTime.toString();
			}
		} catch (NotDefinedException e) {
			e.printStackTrace();
		}
		return name; 
	}

    /**
     * Returns a new timestamp on each call; callers that only read should use getOpenTimestampRef
     * to reuse the cached one.
     */
    public UTCTimestamp getOpenTimestamp() {
        return (mDate != null) ? 
                new UTCTimestamp(mDate, mTime) :
                null;
    }
    
    /**
     * The cached object is used by hashCode and equals, so repeated comparisons do not rebuild it.
     */
    public UTCTimestamp getOpenTimestampRef() {
    	if (null == mDateTime)
    		mDateTime = getOpenTimestamp();
    	return mDateTime;
    }

	public String getOriginator() { return mOriginator;}

	public String  getPriceStream () { return mPriceStream; }

	public String getQuoteID() { return mQuoteID; }

	public String getRequestID() { return getMDReqID(); }

	public UTCTimeOnly getTickTime() {
		if (mTickTime == null && mTime != null)
			mTickTime = new UTCTimeOnly(mTime, true);
		return mTickTime;
	}
	
	public abstract int _getTickVolume();

	public int getTickVolume() { return _getTickVolume(); }
	
    public UTCTimeOnly getTime() { return mTime;}

	public String getTradingSessionID() { return mTradingSessionID; }

	public String getTradingSessionSubID () { return mTradingSessionSubID;}

	public ICode getType() { return OBJ_TYPE; }
    
    /**
     * Uses only identity fields that equals also compares, so equal snapshots always produce equal
     * hashes; prices are left out of the hash.
     */
    public int hashCode() {
        int result = 0;
        result = 29 * result + (getQuoteID() != null ? getQuoteID().hashCode() : 0);
        result = 29 * result + (getInstrument() != null ? getInstrument().hashCode() : 0);
        result = 29 * result + (getOpenTimestampRef() != null ? getOpenTimestampRef().hashCode() : 0);
        result = 29 * result + (getFXCMTimingInterval() != null ? getFXCMTimingInterval().hashCode() : 0);
        result = 29 * result + (getTradingSessionID() != null ? getTradingSessionID().hashCode() : 0);
        result = 29 * result + (getTradingSessionSubID() != null ? getTradingSessionSubID().hashCode() : 0);
        result = 29 * result + (getOriginator() != null ? getOriginator().hashCode() : 0);

        return result;
    }
    
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so two different subclasses are never equal even
        // with identical data.
        if (o == null || getClass() != o.getClass()) return false;

        MarketDataSnapshot snapshot = (MarketDataSnapshot) o;
        
        // Raw prices are compared with Double.compare, so NaN equals NaN and 0.0 differs from
        // -0.0. MDReqID, message ID, price stream, tick volume, expire dates and times and making
        // time are not compared.
        if (Double.compare(snapshot._getAskClose(), _getAskClose()) != 0) return false;
        if (Double.compare(snapshot.getAskEntrySize(), getAskEntrySize()) != 0) return false;
        if (Double.compare(snapshot._getAskHigh(), _getAskHigh()) != 0) return false;
        if (Double.compare(snapshot._getAskLow(), _getAskLow()) != 0) return false;
        if (Double.compare(snapshot._getAskOpen(), _getAskOpen()) != 0) return false;
        if (getAskQuoteType() != snapshot.getAskQuoteType()) return false;
        if (Double.compare(snapshot._getBidClose(), _getBidClose()) != 0) return false;
        if (Double.compare(snapshot.getBidEntrySize(), getBidEntrySize()) != 0) return false;
        if (Double.compare(snapshot._getBidHigh(), _getBidHigh()) != 0) return false;
        if (Double.compare(snapshot._getBidLow(), _getBidLow()) != 0) return false;
        if (Double.compare(snapshot._getBidOpen(), _getBidOpen()) != 0) return false;
        if (getBidQuoteType() != snapshot.getBidQuoteType()) return false;
        if (isComplete() != snapshot.isComplete()) return false;
        if (getFXCMContinuousFlag() != snapshot.getFXCMContinuousFlag()) return false;
        if (Double.compare(snapshot._getHigh(), _getHigh()) != 0) return false;
        if (isTradeable() != snapshot.isTradeable()) return false;
        if (Double.compare(snapshot._getLow(), _getLow()) != 0) return false;
        if (getAskCurrency() != null ? !getAskCurrency().equals(snapshot.getAskCurrency()) : snapshot.getAskCurrency() != null)
            return false;
        if (getAskId() != null ? !getAskId().equals(snapshot.getAskId()) : snapshot.getAskId() != null) return false;
        if (getAskOriginator() != null ? !getAskOriginator().equals(snapshot.getAskOriginator()) : snapshot.getAskOriginator() != null)
            return false;
        if (getAskQuoteCondition() != null ? !getAskQuoteCondition().equals(snapshot.getAskQuoteCondition()) : snapshot.getAskQuoteCondition() != null)
            return false;
        if (getBidCurrency() != null ? !getBidCurrency().equals(snapshot.getBidCurrency()) : snapshot.getBidCurrency() != null)
            return false;
        if (getBidId() != null ? !getBidId().equals(snapshot.getBidId()) : snapshot.getBidId() != null) return false;
        if (getBidOriginator() != null ? !getBidOriginator().equals(snapshot.getBidOriginator()) : snapshot.getBidOriginator() != null)
            return false;
        if (getBidQuoteCondition() != null ? !getBidQuoteCondition().equals(snapshot.getBidQuoteCondition()) : snapshot.getBidQuoteCondition() != null)
            return false;
        if (getOpenTimestampRef() != null ? !getOpenTimestampRef().equals(snapshot.getOpenTimestampRef()) : snapshot.getOpenTimestampRef() != null)
            return false;
        
        if (getInstrument() != null ? !getInstrument().equals(snapshot.getInstrument()) : snapshot.getInstrument() != null)
            return false;
        if (getFXCMTimingInterval() != null ? !getFXCMTimingInterval().equals(snapshot.getFXCMTimingInterval()) : snapshot.getFXCMTimingInterval() != null)
            return false;
        if (getTradingSessionID() != null ? !getTradingSessionID().equals(snapshot.getTradingSessionID()) : snapshot.getTradingSessionID() != null)
            return false;
        if (getTradingSessionSubID() != null ? !getTradingSessionSubID().equals(snapshot.getTradingSessionSubID()) : snapshot.getTradingSessionSubID() != null)
            return false;
        if (getQuoteID() != null ? !getQuoteID().equals(snapshot.getQuoteID()) : snapshot.getQuoteID() != null)
            return false;
        if (getOriginator() != null ? !getOriginator().equals(snapshot.getOriginator()) : snapshot.getOriginator() != null)
            return false;

        return true;
    }
    
    public boolean isTradeable() { return mIsTradeable; }
    
    /**
     * Needs instrument, time, date and interval. A tick is valid if any raw open or close is
     * nonzero. A bar needs all four raw OHLC values on at least one side. Example: ask 1.1, 1.2,
     * 1.0, 1.15 with bid close 0 is a valid bar.
     */
    public boolean isValid() {
        boolean res = false;
        if (mInstrument == null || mTime == null || mDate == null || mInterval == null)
            return res;
        res = mInterval.equals(FXCMTimingIntervalFactory.TICK) ?
                 _getAskOpen() != 0 || _getBidOpen() != 0 || _getAskClose() != 0 || _getBidClose() != 0 : 
                 (_getAskOpen() != 0 && _getAskClose() != 0 && _getAskLow() != 0 && _getAskHigh() != 0) ||
                 (_getBidOpen() != 0 && _getBidClose() != 0 && _getBidLow() != 0 && _getBidHigh() != 0);
       
        return res;
    }
    
	/**
	 * Prices, quote ID, originator and per-side quote fields are left untouched. Date and time are
	 * set before the interval so setFXCMTimingInterval truncates the fresh timestamp.
	 */
	public void reset() {
	       	   
        setInstrument(null);
           
        setTime(new UTCTimeOnly());
        
        setDate(new UTCDate());
        
        setFXCMContinuousFlag(0);
        
        setFXCMTimingInterval(FXCMTimingIntervalFactory.TICK);

        setComplete(true);
            
        setMDReqID (null);
        
        setTradingSessionID ("FXCM");
           
        setTradingSessionSubID ("");
        
        setTradeable(false);

        setFXCMMsgID(null);
		
		setPriceStream(null);
		
	}
	
	public abstract void setAskLow (double askLow);
	public abstract void setAskHigh (double askHigh);
	public abstract void setAskOpen (double askOpen);
	public abstract void setAskClose (double askClose);
	public abstract void setLow (double low);
	public abstract void setHigh (double high);
	public abstract void setBidLow (double bidLow);
	public abstract void setBidHigh (double bidHigh);
	public abstract void setBidOpen (double bidOpen);
	public abstract void setBidClose (double bidClose);

	public void setComplete (boolean complete) { this.mComplete = complete; }

	/**
	 * A null date becomes a new UTCDate, so mDate stays non-null after any call.
	 */
	public void setDate (UTCDate date) {
        if (date != null)
            this.mDate = date;
        else
            this.mDate = new UTCDate();
		mDateTime = null;
    }

	public void setFXCMContinuousFlag (int value) { this.mContinuousFlag = value; }

	public void setFXCMMsgID(Long requestId) {
		this.mFXCMMsgID = requestId; 
	}

	/**
	 * A non-null interval re-truncates the current open timestamp to that interval through
	 * setOpenTimestamp, which rewrites time and date. A null interval falls back to TICK without
	 * truncation. The cache is cleared in both cases.
	 */
	public void setFXCMTimingInterval (IFXCMTimingInterval timingInterval) {
        if (timingInterval != null) {    
            this.mInterval = timingInterval;
            if (getOpenTimestampRef() != null)
	            setOpenTimestamp(getOpenTimestampRef());
        }
        else {
            this.mInterval = FXCMTimingIntervalFactory.TICK;
        }
		mDateTime = null;
   }

	public void setInstrument(Instrument Instrument) { this.mInstrument = Instrument; }

	public void setMDReqID(String reqId) { this.mMDReqID = reqId; }

	/**
	 * Null resets time to "00:00:00" and the date to a new UTCDate through the setters' null
	 * rules. Otherwise the timestamp is truncated to the current interval before being split into
	 * time and date parts, which depends on the interval already being set.
	 */
	public void setOpenTimestamp(UTCTimestamp timestamp) {
        if (timestamp == null) {
            setTime(null);
            setDate(null);
        }
        else {
            if (getFXCMTimingInterval() != null)
                timestamp = getFXCMTimingInterval().truncate(timestamp);
        	setTime(new UTCTimeOnly(timestamp));
        	setDate(new UTCDate(timestamp));
        }
    }
	
	public void setOriginator(String originator) { this.mOriginator = originator; }

	public void setPriceStream (String priceStream) { this.mPriceStream = priceStream; }

	public void setQuoteID(String quoteID) { this.mQuoteID = quoteID; }

	public abstract void setTickVolume(int volume);
		
	/**
	 * A null time becomes midnight, so mTime stays non-null.
	 */
	public void setTime (UTCTimeOnly time) { 
		if (time != null) 
			this.mTime = time; 
		else
			this.mTime = new UTCTimeOnly("00:00:00");
		mDateTime = null;
	}

	public void setTradeable (boolean isTradeable) { this.mIsTradeable = isTradeable; }
	
    /**
     * A null session ID falls back to "FXCM", the same value reset uses.
     */
    public void setTradingSessionID (String tradingSessionID) {
        if (tradingSessionID != null) 
            this.mTradingSessionID = tradingSessionID; 
        else
            this.mTradingSessionID = "FXCM";
    }

    public void setTradingSessionSubID (String tradingSessionSubID) {
        if (tradingSessionSubID != null) 
            this.mTradingSessionSubID = tradingSessionSubID; 
        else
            this.mTradingSessionSubID = "";
    }
    
    /**
     * Backs update, whose result is this method's return value.
     */
    public abstract boolean fill(IMessage message);
    
    /**
     * Backs the short toMessage overload, which passes nulls and reply type 7.
     */
    public abstract IMessage toMessage(String sessionQualifier, String requestId, String QuoteID, String senderQuoteId, int QuoteReplyType, IMessageFactory messageFactory);    
}
