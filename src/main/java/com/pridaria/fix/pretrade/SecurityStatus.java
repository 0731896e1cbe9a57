package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Encapsulates a security status.
 */
public class SecurityStatus
	implements ITransportable, IFixDefs
{
	/**
	 * Our lasting object type.
	 */
	public static final ICode OBJ_TYPE = new SecurityStatusType();

	/**
	 * This is the time when this object was made.
	 */
	private long mMakingTime = System.currentTimeMillis();

	/**
	 * This is the actual trading security to which this applies.
	 */
	private TradingSecurity mSecurity;

	/**
	 * This is the FIX <code>SecurityStatusReqID</code> value.
	 */
	private String mSecurityStatusReqID;

	/**
	 * This is the FIX <code>TradingSessionID</code> value.
	 */
	private String mTradingSessionID;

	/**
	 * This is the FIX <code>TradingSessionSubID</code> value.
	 */
	private String mTradingSessionSubID;

	/**
	 * For de-serialization.
	 */
	public SecurityStatus()
	{
		reset();
	}

	/**
	 * Constructs a new <code>SecurityStatus</code> having the specified
	 * trading security.
	 *
	 * @param aSecurity The actual trading security.
	 */
	public SecurityStatus(TradingSecurity aSecurity)
	{
		// reset runs before the assignment. In the other order it would clear the given security.
		reset();
		mSecurity = aSecurity;
	}

	/**
	 * Resets the state of this object.
	 */
	private void reset()
	{
		setTradingSecurity(null);
		setSecurityStatusReqID(null);
		setTradingSessionID("FXCM");
		setTradingSessionSubID("");
	}

	/**
	 * Fills this object with the data in the specified FIX message.
	 *
	 * @param aMessage The FIX message.
	 *
	 * @return A boolean indicating whether or not this object was successfully
	 * filled.
	 */
	@Override
	public boolean fill(IMessage aMessage)
	{
		// Clears every field first, so a reused object (see update) keeps nothing from an earlier
		// message and missing tags get the defaults.
		reset();

		// A security is built only when the symbol tag (55) is present. Without it mSecurity stays
		// null and fill returns false through isValid.
		if (aMessage.getValueString("55") != null)
		{
			// The constructor takes symbol, the 9000, 9001, 9002 and 9005 values, currency (15)
			// and round lot (561). The rest are set one by one below.
			mSecurity = new TradingSecurity(aMessage.getValueString("55"), aMessage.getValueInt("9000"),
			    aMessage.getValueInt("9001"), aMessage.getValueDouble("9002"), aMessage.getValueInt("9005"),
			    aMessage.getValueString("15"), aMessage.getValueDouble("561"));
			mSecurity.setFXCMSymInterestBuy(aMessage.getValueDouble("9003"));
			mSecurity.setFXCMSymInterestSell(aMessage.getValueDouble("9004"));
			mSecurity.setFXCMSubscriptionStatus(aMessage.getValueString("9076"));
			final int lProd = aMessage.getValueInt("460");
			// only known product codes are accepted
			if (lProd >= 1 && lProd <= 13)
				mSecurity.setProduct(lProd);
			mSecurity.setContractMultiplier(aMessage.getValueDouble("231"));
			mSecurity.setFactor(aMessage.getValueInt("228"));
			mSecurity.setCFICode(aMessage.getValueString("461"));
			mSecurity.setSecurityType(aMessage.getValueString("167"));
			mSecurity.setFXCMProductID(aMessage.getValueInt("9080"));
			mSecurity.setFXCMCondDistStop(aMessage.getValueDouble("9090"));
			mSecurity.setFXCMCondDistLimit(aMessage.getValueDouble("9091"));
			mSecurity.setFXCMCondDistEntryStop(aMessage.getValueDouble("9092"));
			mSecurity.setFXCMCondDistEntryLimit(aMessage.getValueDouble("9093"));
			mSecurity.setFXCMMaxQuantity(aMessage.getValueDouble("9094"));
			mSecurity.setFXCMMinQuantity(aMessage.getValueDouble("9095"));
			mSecurity.setFXCMTradingStatus(aMessage.getValueString("9096"));
		}
		// These setters turn null into defaults. An absent 336 gives the default session ID and an
		// absent 625 gives "". An absent 324 leaves the request ID null.
		setTradingSessionID(aMessage.getValueString("336"));
		setTradingSessionSubID(aMessage.getValueString("625"));
		setSecurityStatusReqID(aMessage.getValueString("324"));

		// Validity depends only on whether a security was built. Session and request IDs do not
		// affect it.
		return isValid();
	}

	/**
	 * Returns the making time of this object.
	 *
	 * @return The making time of this object.
	 */
	@Override
	public long getMakingTime()
	{
		return mMakingTime;
	}

	/**
	 * Returns the string used to identify the request that this object is made
	 * from.
	 *
	 * @return The request ID.
	 */
	@Override
	public String getRequestID()
	{
		return getSecurityStatusReqID();
	}

	/**
	 * Returns the string used to identify the request that caused this
	 * <code>SecurityStatus</code> to be generated.
	 *
	 * @return The request ID.
	 */
	public String getSecurityStatusReqID()
	{
		return mSecurityStatusReqID;
	}

	/**
	 * Returns the trading security.
	 *
	 * @return The trading security.
	 */
	public TradingSecurity getTradingSecurity()
	{
		return mSecurity;
	}

	/**
	 * Returns the trading session ID.
	 *
	 * @return The trading session ID.
	 */
	@Override
	public String getTradingSessionID()
	{
		return mTradingSessionID;
	}

	/**
	 * Returns the FIX <code>TradingSessionSubID</code> tied to this object.
	 *
	 * @return The FIX <code>TradingSessionSubID</code> tied to this object.
	 */
	@Override
	public String getTradingSessionSubID()
	{
		return mTradingSessionSubID;
	}

	/**
	 * Returns the type code of this object.
	 *
	 * @return The type code of this object; never <code>null</code>.
	 */
	@Override
	public ICode getType()
	{
		return OBJ_TYPE;
	}

	/**
	 * Determines whether or not this object is valid.
	 *
	 * @return A boolean indicating whether or not this object has a trading security.
	 */
	@Override
	public boolean isValid()
	{
		// Only a non-null security makes this valid. A null request ID is allowed.
		return mSecurity != null;
	}

	/**
	 * Sets the string used to identify the request that caused this
	 * <code>SecurityStatus</code> to be generated.
	 *
	 * @param aCode The specified string.
	 */
	public void setSecurityStatusReqID(String aCode)
	{
		mSecurityStatusReqID = aCode;
	}

	/**
	 * Sets the trading security.
	 *
	 * @param aSecurity The specified trading security.
	 */
	public void setTradingSecurity(TradingSecurity aSecurity)
	{
		mSecurity = aSecurity;
	}

	/**
	 * Sets the trading session ID.
	 *
	 * @param aStr The trading session ID.
	 */
	public void setTradingSessionID(String aStr)
	{
		// Null maps to the default session ID, so the getter never returns null.
		if (aStr != null)
		{
			mTradingSessionID = aStr;
		}
		else
		{
			mTradingSessionID = "FXCM";
		}
	}

	/**
	 * Sets the FIX <code>TradingSessionSubID</code> tied to this object.
	 *
	 * @param aStr The FIX <code>TradingSessionSubID</code> tied to this
	 * object.
	 */
	public void setTradingSessionSubID(String aStr)
	{
		// Null maps to the empty string, so the getter never returns null.
		if (aStr != null)
		{
			mTradingSessionSubID = aStr;
		}
		else
		{
			mTradingSessionSubID = "";
		}
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return A string representation of this object; never <code>null</code>.
	 */
	@Override
	public String toString()
	{
		final StringBuffer lBuf = new StringBuffer("SecurityStatus");

		lBuf.append("{mSecurity=");
		lBuf.append(mSecurity);
		lBuf.append(", mSecurityStatusReqID='");
		lBuf.append(mSecurityStatusReqID);
		lBuf.append('\'');
		lBuf.append(", mTradingSessionID='");
		lBuf.append(mTradingSessionID);
		lBuf.append('\'');
		lBuf.append(", mTradingSessionSubID='");
		lBuf.append(mTradingSessionSubID);
		lBuf.append('\'');
		lBuf.append('}');

		return lBuf.toString();
	}

	/**
	 * Converts this object to a {@link IMessage}.
	 *
	 * @param aMsgType The FIX message type.
	 * @param aFactory The message factory; never <code>null</code>.
	 *
	 * @return The message representation.
	 */
	@Override
	public IMessage toMessage(String aMsgType, IMessageFactory aFactory)
	{
		// Nulls and a zero request type mean that session IDs and request ID come from this
		// object.
		return toMessage(aMsgType, null, null, null, 0, aFactory);
	}

	/**
	 * Converts this object to a {@link IMessage}.
	 *
	 * @param aMsgType The FIX message type.
	 * @param aTradingSessionID The trading session ID.
	 * @param aTradingSessionSubID The trading session SUBID.
	 * @param aRequestID The request ID.
	 * @param aRequestType The request type.
	 * @param aFactory The message factory.
	 *
	 * @return The message representation.
	 */
	@Override
	public IMessage toMessage(String aMsgType, String aTradingSessionID,
							  String aTradingSessionSubID, String aRequestID, int aRequestType,
							  IMessageFactory aFactory)
	{
		// A null argument falls back to this object's own value. A non-null argument overrides it
		// only in the outgoing message, not in this object.
		if (aRequestID == null)
			aRequestID = getSecurityStatusReqID();

		if (aTradingSessionID == null)
			aTradingSessionID = getTradingSessionID();

		if (aTradingSessionSubID == null)
			aTradingSessionSubID = getTradingSessionSubID();

		// The "f" passed here matches the code used by SecurityStatusType.
		IMessage lMsg = aFactory.createMessage(aMsgType, "f");

		if (getTradingSecurity() != null)
		{
			// The symbol gets its own try so a failure there does not stop the other fields. The
			// remaining fields share one try, so an exception in any of them silently drops all
			// later ones.
			try
			{
				lMsg.setValue("55", getTradingSecurity().getSymbol());
			}
			catch (Exception e)
			{
				//ignore
			}

			try
			{
				// A zero number or null string counts as unset and is left out. A field whose real
				// value is 0 is therefore never sent.
				if (getTradingSecurity().getFXCMSymID() != 0)
				   lMsg.setValue("9000", getTradingSecurity().getFXCMSymID());
	
				if (getTradingSecurity().getFXCMSymPrecision() != 0)
					lMsg.setValue("9001", getTradingSecurity().getFXCMSymPrecision());
	
				if (getTradingSecurity().getFXCMSymPointSize() != 0)
					lMsg.setValue("9002", getTradingSecurity().getFXCMSymPointSize());

				if (getTradingSecurity().getFXCMSymSortOrder() != 0)
					lMsg.setValue("9005", getTradingSecurity().getFXCMSymSortOrder());

				if (getTradingSecurity().getCurrency() != null)
					lMsg.setValue("15", getTradingSecurity().getCurrency());
	
				if (getTradingSecurity().getRoundLot() != 0)
					lMsg.setValue("561", getTradingSecurity().getRoundLot());
	
				if (getTradingSecurity().getFXCMSymInterestBuy() != 0)
					lMsg.setValue("9003", getTradingSecurity().getFXCMSymInterestBuy());
	
				if (getTradingSecurity().getFXCMSymInterestSell() != 0)
					lMsg.setValue("9004", getTradingSecurity().getFXCMSymInterestSell());
	
				if (getTradingSecurity().getFXCMSubscriptionStatus() != null)
					lMsg.setValue("9076", getTradingSecurity().getFXCMSubscriptionStatus());

				// Uses the same 1 to 13 range that fill accepts, so a product code fill would
				// ignore is never written.
				final int lProd = getTradingSecurity().getProduct();
				if (lProd >= 1 && lProd <= 13)
					lMsg.setValue("460", lProd);

				if (getTradingSecurity().getContractMultiplier() != 0)
					lMsg.setValue("231", getTradingSecurity().getContractMultiplier());
	
				if (getTradingSecurity().getFactor() != 0)
					lMsg.setValue("228", getTradingSecurity().getFactor());
	
				if (getTradingSecurity().getCFICode() != null)
					lMsg.setValue("461", getTradingSecurity().getCFICode());
	
				if (getTradingSecurity().getSecurityType() != null)
					lMsg.setValue("167", getTradingSecurity().getSecurityType());

				if (getTradingSecurity().getFXCMProductID() != 0)
					lMsg.setValue("9080", getTradingSecurity().getFXCMProductID());

				if (getTradingSecurity().getFXCMCondDistStop() != 0)
					lMsg.setValue("9090", getTradingSecurity().getFXCMCondDistStop());
	
				if (getTradingSecurity().getFXCMCondDistLimit() != 0)
					lMsg.setValue("9091", getTradingSecurity().getFXCMCondDistLimit());

				if (getTradingSecurity().getFXCMCondDistEntryStop() != 0)
					lMsg.setValue("9092", getTradingSecurity().getFXCMCondDistEntryStop());
	
				if (getTradingSecurity().getFXCMCondDistEntryLimit() != 0)
					lMsg.setValue("9093", getTradingSecurity().getFXCMCondDistEntryLimit());

				if (getTradingSecurity().getFXCMMaxQuantity() != 0)
					lMsg.setValue("9094", getTradingSecurity().getFXCMMaxQuantity());
	
				if (getTradingSecurity().getFXCMMinQuantity() != 0)
					lMsg.setValue("9095", getTradingSecurity().getFXCMMinQuantity());

				if (getTradingSecurity().getFXCMTradingStatus() != null)
					lMsg.setValue("9096", getTradingSecurity().getFXCMTradingStatus());
			}
			catch (Exception e)
			{
				//ignore
			}
		}
		
		// Tag 325 (FIX UnsolicitedIndicator) is always "Y", whatever the request type.
		lMsg.setValue("325", "Y");
		// Written even when there is no security, so a message without tag 55 still carries
		// session and request IDs.
		lMsg.setValue("336", aTradingSessionID);
		lMsg.setValue("625", aTradingSessionSubID);
		lMsg.setValue("324", aRequestID);

		return lMsg;
	}

	/**
	 * Updates this object with the data in the specified FIX message.
	 *
	 * @param aMessage The FIX message.
	 *
	 * @return A boolean indicating whether or not this object was successfully
	 * updated.
	 */
	@Override
	public boolean update(IMessage aMessage)
	{
		// Because fill resets first, an update replaces the whole state rather than merging into
		// it.
		return fill(aMessage);
	}

	/**
	 * This class represents the object code for a <code>SecurityStatus</code> object.
	 */
	public static class SecurityStatusType
		extends ACode
	{
		/**
		 * Constructs a new <code>SecurityStatusType</code>.
		 */
		public SecurityStatusType()
		{
			// The code "f" is the message type that toMessage also passes to the factory.
			super("f", "SecurityStatusType", "");
		}
	}
}
