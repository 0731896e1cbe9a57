/*
 * Maps the fields shared by trade messages between this object and a message, in both directions.
 * fill resets every field, reads the tags from a field group, builds the timestamp, instrument and
 * parties from them, and returns the subclass's isValid; update is the same full refill. toMessage
 * creates a message of the subclass's getType code and writes only the fields that are not null,
 * letting callers override the trading session ids. Subclasses supply the type, the request id and
 * the validity check.
 */
package com.pridaria.fix;

import com.pridaria.entity.ICode;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The fields that the trade messages share: Account (1), ClOrdID (11), OrderID (37), SecondaryClOrdID (526),
 * TradingSessionID (336), TradingSessionSubID (625), TransactTime (60), the instrument (Symbol 55, FXCMSymID
 * 9000) and the parties (453).
 */
public abstract class ATradeTransportable implements ITransportable, IFixDefs
{
	/** formats quantities for toString */
	public static final DecimalFormat NUMBER_FORMATTER = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));

	/**
	 * Creation time in milliseconds since the epoch; set once in the constructor and never touched
	 * by reset, fill or update.
	 */
	protected long mMakingTime;
	protected String mAccount;
	protected String mClOrdID;
	protected String mOrderID;
	protected String mSecondaryClOrdID;
	protected String mTradingSessionID;
	protected String mTradingSessionSubID;
	protected UTCTimestamp mTransactTime;
	protected Instrument mInstrument;
	/**
	 * reset replaces this with a new empty Parties rather than null, so fill can fill it directly;
	 * only setParties can make it null.
	 */
	protected Parties mParties;

	protected ATradeTransportable()
	{
		mMakingTime = System.currentTimeMillis();
		// Starts every object from the same state: message fields null and an empty Parties.
		reset();
	}

	public abstract ICode getType();

	public abstract String getRequestID();

	public abstract boolean isValid();

	public void reset()
	{
		mAccount = null;
		mClOrdID = null;
		mOrderID = null;
		mSecondaryClOrdID = null;
		mTradingSessionID = null;
		mTradingSessionSubID = null;
		mTransactTime = null;
		mInstrument = null;
		mParties = new Parties();
	}

	public boolean fill(IMessage message)
	{
		// The cast selects the IFieldGroup overload; without it the call would resolve to this
		// same method and recurse without end.
		return fill((IFieldGroup)message);
	}

	/**
	 * Reads the shared fields; the instrument is built from Symbol (55) and FXCMSymID (9000) when the symbol is
	 * there.
	 */
	public boolean fill(IFieldGroup message)
	{
		// Clears all fields first, so a tag missing from this message does not keep the value of
		// an earlier fill.
		reset();
		setAccount(message.getValueString("1"));
		setClOrdID(message.getValueString("11"));
		setOrderID(message.getValueString("37"));
		setSecondaryClOrdID(message.getValueString("526"));
		fillTradingSessionIDs(message);
		String transactTime = message.getValueString("60");
		if (transactTime != null)
		{
			setTransactTime(new UTCTimestamp(transactTime));
		}
		String symbol = message.getValueString("55");
		if (symbol != null)
		{
			// Symbol (55) must be present for an instrument to exist; the two integer tags 9000
			// and 9001 are passed along with it.
			setInstrument(new Instrument(symbol, message.getValueInt("9000"), message.getValueInt("9001")));
		}
		// Fills the Parties that reset just created from the repeating group 453.
		mParties.fill(message.getValueList("453"));
		// The fields stay filled even when the subclass judges the result invalid and false is
		// returned.
		return isValid();
	}

	/**
	 * Reads the trading session ids: TradingSessionID (336) and TradingSessionSubID (625) of the message.
	 */
	public void fillTradingSessionIDs(IFieldGroup message)
	{
		setTradingSessionID(message.getValueString("336"));
		setTradingSessionSubID(message.getValueString("625"));
	}

	/**
	 * Writes the trading session ids (336, 625) that are not null.
	 */
	public void toMessageTradingSessionIDs(IMessage message, String tradingSessionID, String tradingSessionSubID, IMessageFactory factory)
	{
		// A null id writes nothing, so the tag is left out of the message.
		if (tradingSessionID != null) message.setValue("336", tradingSessionID);
		if (tradingSessionSubID != null) message.setValue("625", tradingSessionSubID);
	}

	public boolean update(IMessage message)
	{
		// Not a merge: fill resets first, so fields absent from the update message become null.
		return fill(message);
	}

	public IMessage toMessage(String sessionID, IMessageFactory factory)
	{
		// No session id override, no request id and sequence 0.
		return toMessage(sessionID, null, null, null, 0, factory);
	}

	/**
	 * A message of this object's type (getType().getCode()) with the shared fields; the given trading session
	 * ids replace this object's when they are not null.
	 */
	public IMessage toMessage(String sessionID, String tradingSessionID, String tradingSessionSubID, String requestID, int sequence, IMessageFactory factory)
	{
		IMessage message = factory.createMessage(sessionID, getType().getCode());
		// A caller's id wins over this object's: with tradingSessionID "X" and a null sub id, 336
		// is "X" and 625 is this object's own sub id, if set.
		String sesID = tradingSessionID != null ? tradingSessionID : getTradingSessionID();
		String subID = tradingSessionSubID != null ? tradingSessionSubID : getTradingSessionSubID();
		toMessageTradingSessionIDs(message, sesID, subID, factory);
		if (mAccount != null) message.setValue("1", mAccount);
		if (mClOrdID != null) message.setValue("11", mClOrdID);
		if (mOrderID != null) message.setValue("37", mOrderID);
		if (mSecondaryClOrdID != null) message.setValue("526", mSecondaryClOrdID);
		if (mTransactTime != null) message.setValue("60", mTransactTime.toString());
		if (mInstrument != null)
		{
			try
			{
				message.setValue("55", mInstrument.getSymbol());
			}
			catch (NotDefinedException e)
			{
				// no symbol: the instrument goes by its FXCM id alone
			}
			// A zero symbol id counts as none and is not written; an instrument with id 0 and a
			// symbol sends only 55.
			if (mInstrument.getFXCMSymID() != 0) message.setValue("9000", mInstrument.getFXCMSymID());
		}
		// Checked because setParties accepts null.
		if (mParties != null)
		{
			com.pridaria.messaging.IFieldGroupList parties = mParties.toList(factory);
			// When the parties give no list, tag 453 is omitted.
			if (parties != null) message.setValue("453", parties);
		}
		return message;
	}

	public long getMakingTime() { return mMakingTime; }
	public String getAccount() { return mAccount; }
	public void setAccount(String theAccount) { mAccount = theAccount; }
	public String getClOrdID() { return mClOrdID; }
	public void setClOrdID(String theClOrdID) { mClOrdID = theClOrdID; }
	public String getOrderID() { return mOrderID; }
	public void setOrderID(String theOrderID) { mOrderID = theOrderID; }
	public String getSecondaryClOrdID() { return mSecondaryClOrdID; }
	public void setSecondaryClOrdID(String theID) { mSecondaryClOrdID = theID; }
	public String getTradingSessionID() { return mTradingSessionID; }
	public void setTradingSessionID(String theID) { mTradingSessionID = theID; }
	public String getTradingSessionSubID() { return mTradingSessionSubID; }
	public void setTradingSessionSubID(String theID) { mTradingSessionSubID = theID; }
	public UTCTimestamp getTransactTime() { return mTransactTime; }
	public void setTransactTime(UTCTimestamp theTime) { mTransactTime = theTime; }
	public Instrument getInstrument() { return mInstrument; }
	public void setInstrument(Instrument theInstrument) { mInstrument = theInstrument; }
	public Parties getParties() { return mParties; }
	public void setParties(Parties theParties) { mParties = theParties; }

	public String toString()
	{
		// Null fields print as null.
		return new StringBuffer().append("ATradeTransportable{mAccount='").append(mAccount)
			.append("', mClOrdID='").append(mClOrdID)
			.append("', mOrderID='").append(mOrderID)
			.append("', mSecondaryClOrdID='").append(mSecondaryClOrdID)
			.append("', mTradingSessionID='").append(mTradingSessionID)
			.append("', mTradingSessionSubID='").append(mTradingSessionSubID)
			.append("', mTransactTime=").append(mTransactTime)
			.append(", mInstrument=").append(mInstrument)
			.append(", mParties=").append(mParties)
			.append('}').toString();
	}
}
