/*
 * Holds the state of one trading session and converts it to and from a message of type "h". fill
 * clears the object, reads the scalar session fields, then rebuilds the parameter and security
 * maps from their repeating groups; update is the same full replace, not a merge. toMessage writes
 * the scalar fields and the parameter group, letting non-null arguments override the stored
 * request and session IDs. The three maps are synchronized, and the enumerations handed out are
 * copies taken under the map lock.
 */
package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ITradSesMode;
import com.pridaria.fix.ITradSesStatus;
import com.pridaria.fix.ITradSesStatusRejReason;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.TradSesModeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.TradSesStatusRejReasonFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * FIX TradingSessionStatus (35=h): the state of the trading session, the session parameters of the server
 * (group 9016 of FXCMParamName 9017 / FXCMParamValue 9018) and the securities traded in it (group 146, by
 * symbol), with the price streams of the server.
 */
public class TradingSessionStatus implements ITransportable, IFixDefs
{
	/**
	 * One shared type instance with code "h", returned by getType for every object.
	 */
	public static final ICode OBJ_TYPE = new TradingSessionStatusType();

	/**
	 * Set once at construction; reset and fill leave it unchanged.
	 */
	private long mMakingTime;
	protected String mTradSesReqID;
	protected String mTradingSessionID;
	protected String mTradingSessionSubID;
	protected ITradSesMode mTradSesMode;
	protected ITradSesStatus mTradSesStatus;
	protected ITradSesStatusRejReason mTradSesStatusRejReason;
	protected String mText;
	protected String mUnsolicitedIndicator;
	protected UTCTimestamp mTransactTime;
	protected UTCTimestamp mTradSesStartTime;
	protected UTCTimestamp mTradSesOpenTime;
	protected UTCTimestamp mTradSesCloseTime;
	/**
	 * Changed only through their setters; reset, fill and toMessage neither read nor change the
	 * time zone fields.
	 */
	protected int mFXCMServerTimeZone;
	protected String mFXCMServerTimeZoneName;
	/** the securities by symbol, in the order they were set */
	protected final Map mSecurities = Collections.synchronizedMap(new LinkedHashMap());
	/** the parameters by name, in the order they were set */
	protected final Map mParameters = Collections.synchronizedMap(new LinkedHashMap());
	/** the price streams by id */
	protected final Map mPriceStreams = Collections.synchronizedMap(new HashMap());

	/**
	 * The making time is recorded before reset, so it reflects creation, and reset then puts every
	 * other field into its starting state.
	 */
	public TradingSessionStatus()
	{
		mMakingTime = System.currentTimeMillis();
		reset();
	}

	public void reset()
	{
		mTradSesReqID = null;
		mTradingSessionID = null;
		mTradingSessionSubID = null;
		mTradSesMode = null;
		// The status is reset to the factory's UNKNOWN value rather than null, and isValid only
		// checks for null.
		mTradSesStatus = TradSesStatusFactory.UNKNOWN;
		mTradSesStatusRejReason = null;
		mText = null;
		mUnsolicitedIndicator = null;
		mTransactTime = null;
		mTradSesStartTime = null;
		mTradSesOpenTime = null;
		mTradSesCloseTime = null;
		// Securities and parameters are cleared, but price streams and the time zone fields stay,
		// so they survive fill and update.
		mSecurities.clear();
		mParameters.clear();
	}

	public boolean fill(IMessage message)
	{
		// Reset comes before the null check, so a null message still clears the object and then
		// gives false.
		reset();
		if (message == null)
		{
			return false;
		}
		setTradSesReqID(message.getValueString("335"));
		setTradingSessionID(message.getValueString("336"));
		setTradingSessionSubID(message.getValueString("625"));
		// Each coded tag is converted only when present; an absent tag leaves the reset value,
		// which for 340 is UNKNOWN.
		if (message.getValueString("339") != null)
		{
			setTradSesMode(TradSesModeFactory.toCode(message.getValueInt("339")));
		}
		if (message.getValueString("340") != null)
		{
			setTradSesStatus(TradSesStatusFactory.toStatus(message.getValueInt("340")));
		}
		if (message.getValueString("567") != null)
		{
			setTradSesStatusRejReason(TradSesStatusRejReasonFactory.toCode(message.getValueInt("567")));
		}
		setText(message.getValueString("58"));
		setUnsolicitedIndicator(message.getValueString("325"));
		// Times missing from the message stay null instead of being parsed from null.
		setTransactTime(toTimestamp(message.getValueString("60")));
		setTradSesStartTime(toTimestamp(message.getValueString("341")));
		setTradSesOpenTime(toTimestamp(message.getValueString("342")));
		setTradSesCloseTime(toTimestamp(message.getValueString("344")));

		// Each parameter group becomes one Parameter; groups with no name are dropped by
		// setParameter, and a repeated name keeps the later value.
		IFieldGroupList params = message.getValueList("9016");
		if (params != null)
		{
			List groups = params.getFields();
			for (int i = 0; i < groups.size(); i++)
			{
				IFieldGroup group = (IFieldGroup)groups.get(i);
				setParameter(new Parameter(group.getValueString("9017"), group.getValueString("9018")));
			}
		}
		IFieldGroupList securities = message.getValueList("146");
		if (securities != null)
		{
			List groups = securities.getFields();
			for (int i = 0; i < groups.size(); i++)
			{
				IFieldGroup group = (IFieldGroup)groups.get(i);
				// Groups without a symbol in tag 55 are skipped, since securities are keyed by
				// symbol.
				if (group.getValueString("55") == null)
				{
					continue;
				}
				// Built from the symbol and the tags in the constructor call; the remaining tags
				// are applied through setters before the security is stored.
				TradingSecurity security = new TradingSecurity(group.getValueString("55"), group.getValueInt("9000"),
					group.getValueInt("9001"), group.getValueDouble("9002"), group.getValueInt("9005"),
					group.getValueString("15"), group.getValueDouble("561"));
				security.setFXCMSymInterestBuy(group.getValueDouble("9003"));
				security.setFXCMSymInterestSell(group.getValueDouble("9004"));
				security.setFXCMSubscriptionStatus(group.getValueString("9076"));
				security.setProduct(group.getValueInt("460"));
				security.setContractMultiplier(group.getValueDouble("231"));
				security.setFactor(group.getValueInt("228"));
				security.setCFICode(group.getValueString("461"));
				security.setSecurityType(group.getValueString("167"));
				security.setFXCMProductID(group.getValueInt("9080"));
				security.setFXCMCondDistStop(group.getValueDouble("9090"));
				security.setFXCMCondDistLimit(group.getValueDouble("9091"));
				security.setFXCMCondDistEntryStop(group.getValueDouble("9092"));
				security.setFXCMCondDistEntryLimit(group.getValueDouble("9093"));
				security.setFXCMMaxQuantity(group.getValueDouble("9094"));
				security.setFXCMMinQuantity(group.getValueDouble("9095"));
				security.setFXCMTradingStatus(group.getValueString("9096"));
				// A repeated symbol replaces the earlier security but keeps its first position in
				// the map order.
				setSecurity(security);
			}
		}
		// With tag 340 absent, the status stays the UNKNOWN value from reset.
		return isValid();
	}

	/**
	 * Parses a timestamp string, returning null for a null input instead of constructing from it.
	 */
	private static UTCTimestamp toTimestamp(String value)
	{
		return value != null ? new UTCTimestamp(value) : null;
	}

	public boolean update(IMessage message)
	{
		// Replaces the whole state, since fill resets first; fields absent from the message are
		// lost, not kept.
		return fill(message);
	}

	public IMessage toMessage(String requestId, IMessageFactory factory)
	{
		// Passes null for the begin string and both session IDs, so the stored IDs are used, and 0
		// as the sequence.
		return toMessage(requestId, null, null, null, 0, factory);
	}

	public IMessage toMessage(String beginString, String sessionId, String subSessionId, String requestId, int sequence, IMessageFactory factory)
	{
		// The first argument is the begin string handed to the factory together with the message
		// type "h".
		IMessage msg = factory.createMessage(beginString, "h");
		// Each ID prefers the argument and falls back to the stored value; if both are null the
		// tag is left out. For example, requestId null with a stored TradSesReqID "R1" writes
		// 335=R1.
		String reqId = requestId != null ? requestId : getTradSesReqID();
		if (reqId != null) msg.setValue("335", reqId);
		String sesId = sessionId != null ? sessionId : getTradingSessionID();
		if (sesId != null) msg.setValue("336", sesId);
		String subId = subSessionId != null ? subSessionId : getTradingSessionSubID();
		if (subId != null) msg.setValue("625", subId);
		if (mTradSesMode != null) msg.setValue("339", mTradSesMode.getCode());
		if (mTradSesStatus != null) msg.setValue("340", mTradSesStatus.getCode());
		if (mTradSesStatusRejReason != null) msg.setValue("567", mTradSesStatusRejReason.getCode());
		if (mText != null) msg.setValue("58", mText);
		if (mUnsolicitedIndicator != null) msg.setValue("325", mUnsolicitedIndicator);
		if (mTransactTime != null) msg.setValue("60", mTransactTime.toString());
		if (mTradSesStartTime != null) msg.setValue("341", mTradSesStartTime.toString());
		if (mTradSesOpenTime != null) msg.setValue("342", mTradSesOpenTime.toString());
		if (mTradSesCloseTime != null) msg.setValue("344", mTradSesCloseTime.toString());
		// The parameter group is written only when at least one parameter is set, in the order the
		// names were first set.
		if (!mParameters.isEmpty())
		{
			IFieldGroupList params = factory.createFieldGroupList();
			for (Enumeration e = getParameters(); e.hasMoreElements();)
			{
				Parameter param = (Parameter)e.nextElement();
				IFieldGroup group = factory.createFieldGroup();
				group.setValue("9017", param.getName());
				// A parameter with a null value is still sent, with its name only.
				if (param.getValue() != null) group.setValue("9018", param.getValue());
				params.put(group);
			}
			msg.setValue("9016", params);
		}
		return msg;
	}

	public boolean isValid()
	{
		// Only the status decides validity; the session IDs and times may all be null.
		return mTradSesStatus != null;
	}

	public long getMakingTime() { return mMakingTime; }
	public String getRequestID() { return getTradSesReqID(); }
	public ICode getType() { return OBJ_TYPE; }

	public String getTradSesReqID() { return mTradSesReqID; }
	public void setTradSesReqID(String theID) { mTradSesReqID = theID; }
	public String getTradingSessionID() { return mTradingSessionID; }
	public void setTradingSessionID(String theID) { mTradingSessionID = theID; }
	public String getTradingSessionSubID() { return mTradingSessionSubID; }
	public void setTradingSessionSubID(String theID) { mTradingSessionSubID = theID; }
	public ITradSesMode getTradSesMode() { return mTradSesMode; }
	public void setTradSesMode(ITradSesMode theMode) { mTradSesMode = theMode; }
	public ITradSesStatus getTradSesStatus() { return mTradSesStatus; }
	public void setTradSesStatus(ITradSesStatus theStatus) { mTradSesStatus = theStatus; }
	public ITradSesStatusRejReason getTradSesStatusRejReason() { return mTradSesStatusRejReason; }
	public void setTradSesStatusRejReason(ITradSesStatusRejReason theReason) { mTradSesStatusRejReason = theReason; }
	public String getText() { return mText; }
	public void setText(String theText) { mText = theText; }
	/** UnsolicitedIndicator (325): "Y" for a status that no request asked for */
	public String getUnsolicitedIndicator() { return mUnsolicitedIndicator; }
	public void setUnsolicitedIndicator(String theIndicator) { mUnsolicitedIndicator = theIndicator; }
	public UTCTimestamp getTransactTime() { return mTransactTime; }
	public void setTransactTime(UTCTimestamp theTime) { mTransactTime = theTime; }
	public UTCTimestamp getTradSesStartTime() { return mTradSesStartTime; }
	public void setTradSesStartTime(UTCTimestamp theTime) { mTradSesStartTime = theTime; }
	public UTCTimestamp getTradSesOpenTime() { return mTradSesOpenTime; }
	public void setTradSesOpenTime(UTCTimestamp theTime) { mTradSesOpenTime = theTime; }
	public UTCTimestamp getTradSesCloseTime() { return mTradSesCloseTime; }
	public void setTradSesCloseTime(UTCTimestamp theTime) { mTradSesCloseTime = theTime; }
	/** offset of the server time zone from UTC, in hours */
	public int getFXCMServerTimeZone() { return mFXCMServerTimeZone; }
	public void setFXCMServerTimeZone(int theOffset) { mFXCMServerTimeZone = theOffset; }
	public String getFXCMServerTimeZoneName() { return mFXCMServerTimeZoneName; }
	public void setFXCMServerTimeZoneName(String theName) { mFXCMServerTimeZoneName = theName; }

	/** Sets a parameter; one of the same name is replaced. */
	public void setParameter(Parameter theParameter)
	{
		// A null parameter or a null name is ignored, because the name is the map key.
		if (theParameter != null && theParameter.getName() != null)
		{
			// Putting an existing name keeps its first position in the iteration order.
			mParameters.put(theParameter.getName(), theParameter);
		}
	}

	/** The value of the named parameter, null when it is not set. */
	public String getParameterValue(String theName)
	{
		Parameter param = (Parameter)mParameters.get(theName);
		return param != null ? param.getValue() : null;
	}

	/** The parameters, as Parameter. */
	public Enumeration getParameters()
	{
		// Iterating a synchronized map's values requires holding its lock; the returned
		// enumeration is a copy that later changes do not affect.
		synchronized (mParameters)
		{
			return new Vector(mParameters.values()).elements();
		}
	}

	/** Sets a security, replacing the one of the same symbol; one without a symbol is not kept. */
	public void setSecurity(TradingSecurity theSecurity)
	{
		if (theSecurity != null)
		{
			try
			{
				// getSymbol throws NotDefinedException when the security has no symbol, so nothing
				// is put.
				mSecurities.put(theSecurity.getSymbol(), theSecurity);
			}
			catch (NotDefinedException e)
			{
				// no symbol: nothing to key the security by
			}
		}
	}

	public TradingSecurity getSecurity(String theSymbol)
	{
		// Null when no security has that symbol.
		return (TradingSecurity)mSecurities.get(theSymbol);
	}

	/** The securities, as TradingSecurity. */
	public Enumeration getSecurities()
	{
		synchronized (mSecurities)
		{
			return new Vector(mSecurities.values()).elements();
		}
	}

	/** Sets a price stream of the server, replacing the one of the same id. */
	public void setPriceStream(PriceStream thePriceStream)
	{
		if (thePriceStream != null)
		{
			// The id is boxed as the key; a later stream with the same id replaces the earlier
			// one.
			mPriceStreams.put(Integer.valueOf(thePriceStream.getID()), thePriceStream);
		}
	}

	public String toString()
	{
		// Parameter values are printed in full, while securities appear only as a count.
		return new StringBuffer().append("TradingSessionStatus{mTradSesReqID='").append(mTradSesReqID)
			.append("', mTradingSessionID='").append(mTradingSessionID)
			.append("', mTradingSessionSubID='").append(mTradingSessionSubID)
			.append("', mTradSesMode=").append(mTradSesMode)
			.append(", mTradSesStatus=").append(mTradSesStatus)
			.append(", mTradSesStatusRejReason=").append(mTradSesStatusRejReason)
			.append(", mText='").append(mText)
			.append("', mFXCMServerTimeZoneName='").append(mFXCMServerTimeZoneName)
			.append("', mParameters=").append(mParameters.values())
			.append(", mSecurities=").append(mSecurities.size())
			.append('}').toString();
	}

	public static class TradingSessionStatusType extends ACode
	{
		public TradingSessionStatusType()
		{
			super("h", "TradingSessionStatusType", "");
		}
	}
}
