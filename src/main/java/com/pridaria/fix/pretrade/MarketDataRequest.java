package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * MarketDataRequest Object, a request for market data.
 */
public class MarketDataRequest implements ITransportable, IFixDefs {

	public static final ICode OBJ_TYPE = new MarketDataRequestType();

	public static class MarketDataRequestType extends ACode {
		public MarketDataRequestType() {
			// "V" is also the message type that toMessage passes to the factory.
			super("V", "MarketDataRequestType", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Entry-type flags form a bit set: bid 1, ask 2, HLO 4, extra 8, volume 16.
	 * MDENTRYTYPESET_TICKRATIO and MDENTRYTYPESET_ALL are both 7 (bid, ask and HLO). The extra
	 * composites are 9, 10 and 11, and MDENTRYTYPESET_TICKALL is 15.
	 */
	public static final int MDENTRYTYPESET_UNKNOWN = 0;

	/**
	 * Bid MDEntryTypeSet
	 */
	public static final int MDENTRYTYPESET_BID = 1;

	/**
	 * Ask MDEntryType
	 */
	public static final int MDENTRYTYPESET_ASK = 1 << 1;

	/**
	 * Bid and Ask MDEntryType
	 */
	public static final int MDENTRYTYPESET_BIDASK = (MDENTRYTYPESET_BID | MDENTRYTYPESET_ASK);

	/**
	 * High, Low, Open MDEntryType
	 */
	public static final int MDENTRYTYPESET_HLO = 1 << 2;

	/**
	 * MDENTRYTYPESET_TICKRATIO MDEntryType
	 */
	public static final int MDENTRYTYPESET_TICKRATIO = ((1 << 2) | (1 << 1) | 1);

	/**
	 * Extra MDEntryType
	 */
	public static final int MDENTRYTYPESET_EXTRA = 1 << 3;

	/**
	 * All MDEntryType
	 */
	public static final int MDENTRYTYPESET_ALL = MDENTRYTYPESET_TICKRATIO;

	/**
	 * Bid Extra MDEntryType
	 */
	public static final int MDENTRYTYPESET_BIDEXTRA = (MDENTRYTYPESET_EXTRA | MDENTRYTYPESET_BID);

	/**
	 * Ask Extra MDEntryType
	 */
	public static final int MDENTRYTYPESET_ASKEXTRA = (MDENTRYTYPESET_EXTRA | MDENTRYTYPESET_ASK);

	/**
	 * Bid Extra and Ask Extra MDEntryType
	 */
	public static final int MDENTRYTYPESET_TICKEXTRA = (MDENTRYTYPESET_BIDEXTRA | MDENTRYTYPESET_ASKEXTRA);

	/**
	 * Volume MDEntryType
	 */
	public static final int MDENTRYTYPESET_TICKVOLUME = 1 << 4;

	/**
	 * Bid/Ask, HLO and Extra MDEntryType
	 */
	public static final int MDENTRYTYPESET_TICKALL = (MDENTRYTYPESET_TICKEXTRA | MDENTRYTYPESET_HLO);

	/**
	 * Set the subscriptionRequestType from its code.
	 * 
	 * @param subscriptionRequestTypeName subscriptionRequestTypeName
	 */
	public void setSubscriptionRequestType(String subscriptionRequestTypeName) {
		// Converts the code through SubscriptionRequestTypeFactory; toMessage later writes
		// getCode() of the result.
		mSubscriptionRequestType = SubscriptionRequestTypeFactory.toCode(subscriptionRequestTypeName);
	}

	protected String mMDReqID;

	protected ISubscriptionRequestType mSubscriptionRequestType;

	protected int mMDEntryTypeSet;

	protected Vector mNoRelatedSym = new Vector();

	protected String mTradingSessionID;

	protected String mTradingSessionSubID = "";

	/**
	 * Time interval used to create historical data responses.
	 */
	protected IFXCMTimingInterval mFXCMTimingInterval;

	/** Start date of the interval for historical data. */
	protected UTCDate mFXCMStartDate;

	/** Start <i>time</i> of the interval for historical data. */
	protected UTCTimeOnly mFXCMStartTime;

	/** End date of the interval for historical data. */
	protected UTCDate mFXCMEndDate;

	/** End <i>time</i> of the interval for historical data. */
	protected UTCTimeOnly mFXCMEndTime;

	/** Maximum number of snapshots to return in historical data. */
	protected int mFXCMNoSnapshot;

	/** Response format; only sent when not empty. */
	protected String mResponseFormat;

	/** Update type of subscribed market data. */
	protected int mMDUpdateType;

	private boolean mIncludeWeekends;

	/**
	 * Set once at construction; neither reset nor fill changes it.
	 */
	private long mMakingTime = System.currentTimeMillis();

	private String mPriceStream;

	private int mCandleType;

	/**
	 * Get the priceStream.
	 * 
	 * @return String priceStream
	 */
	public String getPriceStream() {
		return mPriceStream;
	}

	/**
	 * Set the priceStream.
	 * 
	 * @param priceStream
	 */
	public void setPriceStream(String priceStream) {
		mPriceStream = priceStream;
	}

	/**
	 * Get the timestamp of this object's creation time in <i>milliseconds</i>. This
	 * value is derived from <code>System.currentTimeMillis()</code>
	 * 
	 * @return long timestamp creation time in milliseconds
	 * @see System#currentTimeMillis()
	 */
	@Override
	public long getMakingTime() {
		return mMakingTime;
	}

	/**
	 * Default constructor
	 */
	public MarketDataRequest() {
		reset();
	}

	/**
	 * Folds one incoming entry type into the bit set, with a mapping that depends on the current
	 * timing interval. That is why fill sets the interval before it reads the entry list. An
	 * unrecognised token clears the whole set to MDENTRYTYPESET_UNKNOWN, but later tokens can
	 * still OR bits back in: in tick mode, tokens "0", "X", "1" leave only MDENTRYTYPESET_ASK (2).
	 */
	private void collectMDEntryTypeSet(String mdEntryTypeSetToken) {
		if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) {
			if (mdEntryTypeSetToken.equals("0"))
				mMDEntryTypeSet |= MDENTRYTYPESET_BID;
			else if (mdEntryTypeSetToken.equals("1"))
				mMDEntryTypeSet |= MDENTRYTYPESET_ASK;
			else if (mdEntryTypeSetToken.equals("7")
					|| mdEntryTypeSetToken.equals("8"))
				mMDEntryTypeSet |= MDENTRYTYPESET_HLO;
			else if (mdEntryTypeSetToken.equals("E")
					|| mdEntryTypeSetToken.equals("D")
					|| mdEntryTypeSetToken.equals("B")
					|| mdEntryTypeSetToken.equals("G")
					|| mdEntryTypeSetToken.equals("F"))
				mMDEntryTypeSet |= MDENTRYTYPESET_EXTRA;
			else if (!mdEntryTypeSetToken.equals("4")) // "4" leaves the set unchanged
				setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
		} else {
			if (mdEntryTypeSetToken.equals("4")
					|| mdEntryTypeSetToken.equals("5")
					|| mdEntryTypeSetToken.equals("D")
					|| mdEntryTypeSetToken.equals("E"))
				mMDEntryTypeSet |= MDENTRYTYPESET_BID;
			else if (mdEntryTypeSetToken.equals("B")
					|| mdEntryTypeSetToken.equals("C")
					|| mdEntryTypeSetToken.equals("F")
					|| mdEntryTypeSetToken.equals("G"))
				mMDEntryTypeSet |= MDENTRYTYPESET_ASK;
			else if (mdEntryTypeSetToken.equals("H"))
				mMDEntryTypeSet |= MDENTRYTYPESET_TICKVOLUME;
			else
				setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
		}
	}

	/**
	 * Add an instrument to the related symbols of this request.
	 * 
	 * @param relatedSymSecurityList instrument to add to the list
	 */
	public void addRelatedSymbol(Instrument relatedSymSecurityList) {
		mNoRelatedSym.add(relatedSymSecurityList);
	}

	/**
	 * @see ITransportable#fill(IMessage)
	 */
	@Override
	public boolean fill(IMessage message) {
		boolean isReady = false;
		IFieldGroupList mdEntryTypes;
		IFieldGroupList partyIdentifiers;

		// Clear every field first, so values from an earlier fill never survive. Tags absent from
		// the message keep the reset defaults, for example includeWeekends stays true when 9100 is
		// missing.
		reset();

		// Common Code
		if (message != null) {

			String mdReqIDToken = message.getValueString("262");
			setMDReqID(mdReqIDToken);

			String subscriptionRequestTypeToken = message.getValueString("263");
			setSubscriptionRequestType(subscriptionRequestTypeToken);

			int mdUpdateType = message.getValueInt("265");

			int fxcmTimingIntervalToken = message.getValueInt("9011");
			String fxcmTimingIntervalStepToken = message.getValueString("9075");
			String fxcmTimingIntervalStorageCode = FXCMTimingIntervalFactory.messageToStorageIntervalCode(
					fxcmTimingIntervalToken, fxcmTimingIntervalStepToken == null ? "" : fxcmTimingIntervalStepToken);
			// The interval must be set before the entry types are parsed, because
			// collectMDEntryTypeSet reads it. A missing step tag is passed as "" rather than null.
			setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(fxcmTimingIntervalStorageCode));

			String fxcmStartDateToken = message.getValueString("9012");
			if (fxcmStartDateToken != null) {
				setFXCMStartDate(new UTCDate(fxcmStartDateToken));
			}

			String fxcmStartTimeToken = message.getValueString("9013");
			if (fxcmStartTimeToken != null) {
				setFXCMStartTime(new UTCTimeOnly(fxcmStartTimeToken));
			}

			String fxcmEndDateToken = message.getValueString("9014");
			if (fxcmEndDateToken != null) {
				setFXCMEndDate(new UTCDate(fxcmEndDateToken));
			}

			String fxcmEndTimeToken = message.getValueString("9015");
			if (fxcmEndTimeToken != null) {
				setFXCMEndTime(new UTCTimeOnly(fxcmEndTimeToken));
			}

			String fxcmResponseFormat = message.getValueString("9074");
			setResponseFormat(fxcmResponseFormat);

			int fxcmNumberOfSnapshots = message.getValueInt("9021");
			setFXCMNoSnapshot(fxcmNumberOfSnapshots);

			String fixPriceStream = message.getValueString("9072");
			setPriceStream(fixPriceStream);

			setMDUpdateType(mdUpdateType);

			// Type Specific Code
			IFieldGroupList noSymbols = message.getValueList("146");
			if (noSymbols != null) {
				List aFields = noSymbols.getFields();
				for (int j = 0; j < aFields.size(); j++) {
					IFieldGroup aFieldGroup = (IFieldGroup) aFields.get(j);
					String symbolToken = aFieldGroup.getValueString("55");
					if (symbolToken != null) {

						Instrument instrument = new Instrument(symbolToken);
						int fxcmSymIDToken = aFieldGroup.getValueInt("9000");
						instrument.setFXCMSymID(fxcmSymIDToken);
						int fxcmSymPrecisionToken = aFieldGroup.getValueInt("9001");
						instrument.setFXCMSymPrecision(fxcmSymPrecisionToken);

						addRelatedSymbol(instrument);
					}
				}
				// Entry types are read only when the symbol list 146 is present; without it the
				// set stays MDENTRYTYPESET_UNKNOWN.
				mdEntryTypes = message.getValueList("267");
				if (mdEntryTypes != null) {
					aFields = mdEntryTypes.getFields();
					for (int j = 0; j < aFields.size(); j++) {
						IFieldGroup aFieldGroup = (IFieldGroup) aFields.get(j);
						String mdEntryTypeToken = aFieldGroup.getValueString("269");
						collectMDEntryTypeSet(mdEntryTypeToken);
					}
				}
			}

			partyIdentifiers = message.getValueList("386");
			// Only the first party group is read. isReady is computed only here, so a message
			// without a 386 group makes fill return false even if the entries and symbols are
			// valid.
			if (partyIdentifiers != null && !partyIdentifiers.getFields().isEmpty()) {
				IFieldGroup partyIdentifier = (IFieldGroup) partyIdentifiers.getFields().get(0);
				if (partyIdentifier != null) {
					String tradingSessionIdToken = partyIdentifier.getValueString("336");
					setTradingSessionID(tradingSessionIdToken);
					String tradingSessionSubIDToken = partyIdentifier.getValueString("625");
					setTradingSessionSubID(tradingSessionSubIDToken);

					isReady = isValid();
				}
			}

			// Extension fields
			String includeWeekendsToken = message.getValueString("9100");
			if (includeWeekendsToken != null) {
				// Any value other than "true" turns weekends off.
				setIncludeWeekends("true".equals(includeWeekendsToken));
			}
			setCandleType(message.getValueInt("9101"));
		}
		return isReady;
	}

	/**
	 * Returns the candleType
	 * 
	 * @return int
	 */
	public int getCandleType() {
		return mCandleType;
	}

	/**
	 * Returns the Historical Data End time as UTCTimestamp, 
	 * if an end date has been set
	 * 
	 * @return UTCTimestamp Historical Data End time
	 * @see #getFXCMEndDate()
	 */
	public UTCTimestamp getEndTimestamp() {
		UTCTimestamp end = null;
		if (getFXCMEndDate() != null) {
			// The end time may be null here; only the date decides whether a timestamp is built.
			end = new UTCTimestamp(getFXCMEndDate(), getFXCMEndTime());
		}
		return end;
	}

	/**
	 * Get the fXCMEndDate.
	 * 
	 * @return UTCDate fXCMEndDate
	 */
	public UTCDate getFXCMEndDate() {
		return mFXCMEndDate;
	}

	/**
	 * Get the fXCMEndTime.
	 * 
	 * @return UTCTimeOnly fXCMEndTime
	 */
	public UTCTimeOnly getFXCMEndTime() {
		return mFXCMEndTime;
	}

	/**
	 * Get the fXCMNoSnapshot.
	 * 
	 * @return int fXCMNoSnapshot, 0 if not set
	 */
	public int getFXCMNoSnapshot() {
		return mFXCMNoSnapshot;
	}

	/**
	 * Get the fXCMStartDate.
	 * 
	 * @return UTCDate fXCMStartDate
	 */
	public UTCDate getFXCMStartDate() {
		return mFXCMStartDate;
	}

	/**
	 * Get the fXCMStartTime.
	 * 
	 * @return UTCTimeOnly fXCMStartTime
	 */
	public UTCTimeOnly getFXCMStartTime() {
		return mFXCMStartTime;
	}

	/**
	 * Get the fXCMTimingInterval.
	 * 
	 * @return IFXCMTimingInterval fXCMTimingInterval
	 */
	public IFXCMTimingInterval getFXCMTimingInterval() {
		return mFXCMTimingInterval;
	}

	/**
	 * Get the mDEntryTypeSet.
	 * 
	 * @return int mDEntryTypeSet
	 */
	public int getMDEntryTypeSet() {
		return mMDEntryTypeSet;
	}

	/**
	 * Get the mDReqID.
	 * 
	 * @return String mDReqID
	 */
	public String getMDReqID() {
		return mMDReqID;
	}

	/**
	 * @return int Returns the mMDUpdateType.
	 */
	public int getMDUpdateType() {
		return mMDUpdateType;
	}

	/**
	 * Get the noRelatedSym.
	 * 
	 * @return Enumeration noRelatedSym
	 */
	public Enumeration getRelatedSymbols() {
		return mNoRelatedSym.elements();
	}

	/**
	 * @return MDReqID
	 */
	@Override
	public String getRequestID() {
		return getMDReqID();
	}

	/**
	 * Get the responseFormat.
	 * 
	 * @return String responseFormat
	 */
	public String getResponseFormat() {
		return mResponseFormat;
	}

	/**
	 * Set the responseFormat (FXCMResponseFormat, 9074).
	 * 
	 * @param responseFormat responseFormat
	 */
	public void setResponseFormat(String responseFormat) {
		mResponseFormat = responseFormat;
	}

	/**
	 * Returns the Historical Data Start time as UTCTimestamp if a start
	 * date has been set.
	 * 
	 * @return UTCTimestamp Historical Data Start time
	 * @see #getFXCMStartDate()
	 */
	public UTCTimestamp getStartTimestamp() {
		UTCTimestamp s = null;
		if (getFXCMStartDate() != null) {
			// Returns null when no start date is set, even if a start time is.
			s = new UTCTimestamp(getFXCMStartDate(), getFXCMStartTime());
		}
		return s;
	}

	/**
	 * Get the subscriptionRequestType.
	 * 
	 * @return ISubscriptionRequestType subscriptionRequestType
	 */
	public ISubscriptionRequestType getSubscriptionRequestType() {
		return mSubscriptionRequestType;
	}

	/**
	 * Get the tradingSessionID.
	 * 
	 * @return String tradingSessionID
	 */
	@Override
	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	/**
	 * Get the tradingSessionSubID.
	 * 
	 * @return String tradingSessionSubID
	 */
	@Override
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	@Override
	public ICode getType() {
		return OBJ_TYPE;
	}

	/**
	 * Returns the includeWeekends.
	 * 
	 * @return boolean
	 */
	public boolean isIncludeWeekends() {
		return mIncludeWeekends;
	}

	/**
	 * Checks if the object has established a valid state
	 * 
	 * @return boolean true if the object is in a valid conditional state, else false
	 */
	@Override
	public boolean isValid() {

		boolean isValid = false;

		// Only these exact combinations count as valid, so extra bits make a request invalid.
		// MDENTRYTYPESET_TICKVOLUME (16) is not in any case, so bid, ask and volume (19) fails. So
		// do HLO alone (4) and bid with HLO (5).
		switch (getMDEntryTypeSet()) {

		case MDENTRYTYPESET_BID:
		case MDENTRYTYPESET_ASK:
		case MDENTRYTYPESET_BIDASK:
		case MDENTRYTYPESET_ALL:
		case MDENTRYTYPESET_TICKALL:
		case MDENTRYTYPESET_BIDEXTRA:
		case MDENTRYTYPESET_ASKEXTRA:
		case MDENTRYTYPESET_TICKEXTRA:
			isValid = true;
			break;
		default:
		}

		// A valid entry set still needs at least one related symbol.
		if (isValid && mNoRelatedSym.isEmpty())
			isValid = false;

		return isValid;
	}

	/**
	 * Defaults: session "FXCM" with an empty sub ID, SUBSCRIBE, TICK interval, no entry types or
	 * symbols, and weekends included. Response format, price stream and creation time are left
	 * untouched.
	 */
	public void reset() {
		// Common Code
		setMDEntryTypeSet(MDENTRYTYPESET_UNKNOWN);
		mNoRelatedSym.clear();
		setTradingSessionID("FXCM");
		setTradingSessionSubID("");

		setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
		setMDReqID(null);

		// Extension fields
		setFXCMTimingInterval(FXCMTimingIntervalFactory.TICK);
		setFXCMStartDate(null);
		setFXCMStartTime(null);
		setFXCMEndDate(null);
		setFXCMEndTime(null);
		setFXCMNoSnapshot(0);
		setMDUpdateType(0);

		setIncludeWeekends(true);
		setCandleType(0);
	}

	/**
	 * Sets the candleType
	 * 
	 * @param candleType The candleType to set
	 */
	public void setCandleType(int candleType) {
		mCandleType = candleType;
	}

	/**
	 * Set the fXCMEndDate.
	 * 
	 * @param endDate fXCMEndDate
	 */
	public void setFXCMEndDate(UTCDate endDate) {
		mFXCMEndDate = endDate;
	}

	/**
	 * Set the fXCMEndTime.
	 * 
	 * @param endTime fXCMEndTime
	 */
	public void setFXCMEndTime(UTCTimeOnly endTime) {
		mFXCMEndTime = endTime;
	}

	/**
	 * Set the snapshot limit; values below 1 are stored as 0.
	 * @param noSnapshot snapshot limit
	 */
	public void setFXCMNoSnapshot(int noSnapshot) {
		// Zero and negative values both mean "no limit": -5 is stored as 0, and toMessage then
		// omits tag 9021.
		if (noSnapshot > 0)
			mFXCMNoSnapshot = noSnapshot;
		else
			mFXCMNoSnapshot = 0;
	}

	/**
	 * Set the fXCMStartDate.
	 * 
	 * @param startDate fXCMStartDate
	 */
	public void setFXCMStartDate(UTCDate startDate) {
		mFXCMStartDate = startDate;
	}

	/**
	 * Set the fXCMStartTime.
	 * 
	 * @param startTime fXCMStartTime
	 */
	public void setFXCMStartTime(UTCTimeOnly startTime) {
		mFXCMStartTime = startTime;
	}

	/**
	 * Set the fXCMTimingInterval.
	 * 
	 * @param timingInterval fXCMTimingInterval
	 */
	public void setFXCMTimingInterval(IFXCMTimingInterval timingInterval) {
		mFXCMTimingInterval = timingInterval;
	}

	/**
	 * Sets the includeWeekends.
	 *
	 * @param includeWeekends The includeWeekends to set
	 */
	public void setIncludeWeekends(boolean includeWeekends) {
		mIncludeWeekends = includeWeekends;
	}

	/**
	 * Set the mDEntryTypeSet.
	 * 
	 * @param mDEntryTypeSet mDEntryTypeSet
	 */
	public void setMDEntryTypeSet(int mDEntryTypeSet) {
		mMDEntryTypeSet = mDEntryTypeSet;
	}

	/**
	 * Set the mDReqID.
	 * 
	 * @param reqID mDReqID
	 */
	public void setMDReqID(String reqID) {
		mMDReqID = reqID;
	}

	/**
	 * @param updateType Sets the mMDUpdateType.
	 */
	public void setMDUpdateType(int updateType) {
		mMDUpdateType = updateType;
	}

	/**
	 * Set the subscriptionRequestType.
	 * 
	 * @param requestType subscriptionRequestType
	 */
	public void setSubscriptionRequestType(ISubscriptionRequestType requestType) {
		mSubscriptionRequestType = requestType;
	}

	/**
	 * Set the tradingSessionID.
	 * 
	 * @param sessionID tradingSessionID
	 */
	public void setTradingSessionID(String sessionID) {
		mTradingSessionID = sessionID;
	}

	/**
	 * Set the tradingSessionSubID.
	 * 
	 * @param sessionSubID tradingSessionSubID
	 */
	public void setTradingSessionSubID(String sessionSubID) {
		mTradingSessionSubID = sessionSubID;
	}

	/**
	 * Returns a <code>String</code> representation of this <code>MarketDataRequest</code> object; The output is formatted using the &#123;  &#125; braces.
	 *
	 * @return <code>String</code> representation of this object
	 */
	@Override
	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append("MarketDataRequest").append("{mMDReqID='").append(mMDReqID).append('\'');
		text.append(", mSubscriptionRequestType=").append(mSubscriptionRequestType);
		text.append(", mMDEntryTypeSet=").append(mMDEntryTypeSet);
		text.append(", mNoRelatedSym=").append(mNoRelatedSym);
		text.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
		text.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
		text.append(", mFXCMTimingInterval=").append(mFXCMTimingInterval);
		text.append(", mFXCMStartDate=").append(mFXCMStartDate);
		text.append(", mFXCMStartTime=").append(mFXCMStartTime);
		text.append(", mFXCMEndDate=").append(mFXCMEndDate);
		text.append(", mFXCMEndTime=").append(mFXCMEndTime);
		text.append(", mFXCMNoSnapshot=").append(mFXCMNoSnapshot);
		text.append(", mResponseFormat='").append(mResponseFormat).append('\'');
		text.append(", mMakingTime=").append(mMakingTime);
		text.append(", mPriceStream=").append(mPriceStream);
		text.append('}');
		return text.toString();
	}

    @Override
    public IMessage toMessage(String msgType, IMessageFactory factory) {
        // Passing nulls makes the full overload use this object's own ID and session values.
        return toMessage(msgType, null, null, null, 0, factory);
    }

    /**
     * Converts this object to a <code>Message</code>
     *
     * @return Message
     */
    @Override
    public IMessage toMessage(String msgType, String senderCompID,
                              String targetCompID, String mdReqID,
                              int mdUpdateType,
                              IMessageFactory factory) {

        // Null arguments fall back to this object's values: the request ID, the trading session ID
        // as sender and the session sub ID as target.
        if (mdReqID == null) {
            mdReqID = getMDReqID();
        }
        if (senderCompID == null) {
            senderCompID = getTradingSessionID();
        }
        if (targetCompID == null) {
            targetCompID = getTradingSessionSubID();
        }

        IMessage msg = factory.createMessage(msgType, "V");

        msg.setValue("262", mdReqID);
        msg.setValue("263", getSubscriptionRequestType().getCode());
        // Market depth is always written as 1, whatever was filled in.
        msg.setValue("264", 1); // We always use 1 for marketdepth
        msg.setValue("265", getMDUpdateType());

        ICode fxcmTimingInterval = getFXCMTimingInterval();
        // A null interval is treated as TICK for this message only; the field itself is left
        // unchanged.
        if (fxcmTimingInterval == null) {
            fxcmTimingInterval = FXCMTimingIntervalFactory.TICK;
        }

        IFieldGroupList mdEntryGroupList = factory.createFieldGroupList();

        // The entry codes written here mirror the mapping in collectMDEntryTypeSet, so a message
        // filled back gives the same set. In tick mode one code is written per side. Otherwise
        // each side gets four codes, and the HLO and extra bits are ignored: a bid and ask request
        // (3) becomes 4, 5, D, E, B, C, F, G.
        if ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) {
            if (fxcmTimingInterval.equals(FXCMTimingIntervalFactory.TICK)) {
                IFieldGroup group = factory.createFieldGroup();
                group.setValue("269", "0");
                mdEntryGroupList.put(group);
            } else {
                IFieldGroup group = factory.createFieldGroup();
                group.setValue("269", "4");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "5");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "D");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "E");
                mdEntryGroupList.put(group);
            }
        }
        if ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0) {
            if (fxcmTimingInterval.equals(FXCMTimingIntervalFactory.TICK)) {
                IFieldGroup group = factory.createFieldGroup();
                group.setValue("269", "1");
                mdEntryGroupList.put(group);
            } else {
                IFieldGroup group = factory.createFieldGroup();
                group.setValue("269", "B");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "C");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "F");
                mdEntryGroupList.put(group);
                group = factory.createFieldGroup();
                group.setValue("269", "G");
                mdEntryGroupList.put(group);
            }
        }


         // HLO entries "7" and "8" go out only in tick mode and only when both bid and ask are
         // set. When the extra bit is also set, the extra block below emits "4" for the bid side,
         // so "4" never appears twice. For MDENTRYTYPESET_TICKALL (15) the list is 0, 1, 7, 8, 4,
         // D, E, B, F, G, and fill parses that back to 15.
         if (((mMDEntryTypeSet & MDENTRYTYPESET_HLO) != 0)
	         && (fxcmTimingInterval.equals(FXCMTimingIntervalFactory.TICK))) {

                   if ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) {
                  if ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0) {

            	          IFieldGroup aFieldGroup = factory.createFieldGroup();
            	          aFieldGroup.setValue("269", "7");
            	          mdEntryGroupList.put (aFieldGroup);

            	          aFieldGroup = factory.createFieldGroup();
            	          aFieldGroup.setValue("269", "8");
            	          mdEntryGroupList.put (aFieldGroup);

                  	  if ((mMDEntryTypeSet & MDENTRYTYPESET_EXTRA) == 0) {

                			// "4" is added here only if no extra entries are requested.
                			aFieldGroup = factory.createFieldGroup();
                			aFieldGroup.setValue("269", "4");
                			mdEntryGroupList.put (aFieldGroup);
                           }
                  }
            }
         }

        // Tick-mode extra entries. On the way back "4" leaves the set unchanged and D, E, B, F, G
        // all map to the extra bit, so the bid and ask bits come only from "0" and "1".
        if ((mMDEntryTypeSet & MDENTRYTYPESET_EXTRA) != 0 &&
	    (fxcmTimingInterval.equals(FXCMTimingIntervalFactory.TICK))) {

        if ((mMDEntryTypeSet & MDENTRYTYPESET_BID) != 0) {
            IFieldGroup aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "4");
            mdEntryGroupList.put (aFieldGroup);
            aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "D");
            mdEntryGroupList.put (aFieldGroup);
            aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "E");
            mdEntryGroupList.put (aFieldGroup);
        }

        if ((mMDEntryTypeSet & MDENTRYTYPESET_ASK) != 0) {
            IFieldGroup aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "B");
            mdEntryGroupList.put (aFieldGroup);
            aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "F");
            mdEntryGroupList.put (aFieldGroup);
            aFieldGroup = factory.createFieldGroup();
            aFieldGroup.setValue("269", "G");
            mdEntryGroupList.put (aFieldGroup);
        }
        }


	if (!fxcmTimingInterval.equals(FXCMTimingIntervalFactory.TICK)) {
	    if ((mMDEntryTypeSet & MDENTRYTYPESET_TICKVOLUME) != 0) {
                // Volume is only requested for non tick data.
                IFieldGroup aFieldGroup = factory.createFieldGroup();
                aFieldGroup.setValue("269", "H");
                mdEntryGroupList.put (aFieldGroup);
	    }
	}


        msg.setValue("267", mdEntryGroupList);

        Enumeration symEnum = getRelatedSymbols();
        IFieldGroupList relatedSymbols = factory.createFieldGroupList();
        if (symEnum != null) {
            while (symEnum.hasMoreElements()) {
                Instrument instrument = (Instrument) symEnum.nextElement();
                IFieldGroup symbolField = factory.createFieldGroup();
                // If any setter throws, the group is still kept as long as 55 was already set, so
                // a group may lack 9000 or 9001. A group without a symbol is dropped.
                try {
                    symbolField.setValue("55", instrument.getSymbol());
                    symbolField.setValue("9000", instrument.getFXCMSymID());
                    symbolField.setValue("9001", instrument.getFXCMSymPrecision());
                } catch (NotDefinedException e) {
                    // ignore -- groups without a symbol are skipped below
                }
                String symbolValue = symbolField.getValueString("55");
                if (symbolValue != null) {
                    relatedSymbols.put(symbolField);
                }
            }
        }
        msg.setValue("146", relatedSymbols);

        IFieldGroupList partyIdentifiers = factory.createFieldGroupList();
        IFieldGroup party = factory.createFieldGroup();
        party.setValue("336", senderCompID);
        party.setValue("625", targetCompID);
        partyIdentifiers.put(party);
        msg.setValue("386", partyIdentifiers);

        // Element 0 is the interval and element 1 the step, the same pair that fill turns back
        // into a storage code.
        String[] messageValues =
                FXCMTimingIntervalFactory.storageToMessageIntervalCodes(fxcmTimingInterval.getCode());
        msg.setValue("9011", messageValues[0]);
        // Interval step.
        msg.setValue("9075", messageValues[1]);

        // Extension fields
        if (getFXCMStartDate() != null)
            msg.setValue("9012", getFXCMStartDate().toString());
        if (getFXCMStartTime() != null)
            msg.setValue("9013", getFXCMStartTime().toString());
        if (getFXCMEndDate() != null)
            msg.setValue("9014", getFXCMEndDate().toString());
        if (getFXCMEndTime() != null)
            msg.setValue("9015", getFXCMEndTime().toString());
        // 0 means "not set", so no snapshot limit is sent; empty response format and price stream
        // are skipped the same way.
        if (getFXCMNoSnapshot() > 0)
            msg.setValue("9021", getFXCMNoSnapshot());
        if (mResponseFormat != null && mResponseFormat.length() > 0)
            msg.setValue("9074", mResponseFormat);
        if (getPriceStream() != null && getPriceStream().length() > 0)
            msg.setValue("9072", getPriceStream());

        // Unlike the other extension fields, 9100 is always written.
        msg.setValue("9100", Boolean.toString(isIncludeWeekends()));

        return msg;
    }

	/**
	 * Updates this object from the given message by filling it anew.
	 * 
	 * @param transportable the new status
	 * @return the result of {@link #fill(IMessage)}
	 */
	@Override
	public boolean update(com.pridaria.messaging.IMessage transportable) {
		// Delegates to fill, which resets first, so an update replaces the state instead of
		// merging into it.
		return fill(transportable);
	}
}
