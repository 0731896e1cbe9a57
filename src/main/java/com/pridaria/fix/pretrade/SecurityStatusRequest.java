package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * Represents a request for security status.
 */
public class SecurityStatusRequest
	extends ATradeTransportable
{
	/**
	 * The object type code of this object.
	 */
	public static final ICode OBJ_TYPE = new SecurityStatusRequestType();

	/**
	 * This is the FIX <code>SecurityStatusReqID</code> used in the request.
	 */
	private String mSecurityStatusReqID;

	/**
	 * The subscription request type.
	 */
	private ISubscriptionRequestType mSubscriptionRequestType;

	/**
	 * For de-serialization.
	 */
	public SecurityStatusRequest()
	{
		reset();
	}

	/**
	 * Sets the subscription request type.
	 *
	 * @param aCode The FIX <code>SubscriptionRequestType</code> code.
	 */
	public void setSubscriptionRequestType(String aCode)
	{
		// The string goes through the factory. A null result is turned into snapshot by the
		// overload below.
		setSubscriptionRequestType(SubscriptionRequestTypeFactory.toCode(aCode));
	}

	/**
	 * Sets the subscription request type; <code>null</code> means snapshot.
	 *
	 * @param aSubscriptionRequestType The subscription request type.
	 */
	public void setSubscriptionRequestType(ISubscriptionRequestType aSubscriptionRequestType)
	{
		// Null maps to snapshot, so once constructed this object never holds a null subscription
		// type.
		if (aSubscriptionRequestType == null)
		{
			aSubscriptionRequestType = SubscriptionRequestTypeFactory.SNAPSHOT;
		}

		mSubscriptionRequestType = aSubscriptionRequestType;
	}

	/**
	 * Constructs a new <code>SecurityStatusRequest</code> having the specified
	 * instrument.
	 *
	 * @param aInstrument The instrument.
	 */
	public SecurityStatusRequest(String aInstrument)
	{
		// reset runs first because it sets the instrument to null. Assigning before it would lose
		// the value.
		reset();
		mInstrument = new Instrument(aInstrument);
	}

	/**
	 * Fills this object with the specified message.
	 *
	 * @param aMessage The FIX message.
	 *
	 * @return A boolean indicating whether or not this object was filled.
	 */
	@Override
	public boolean fill(IMessage aMessage)
	{
		// Resets first so values from a previously filled message do not linger.
		reset();

		setSecurityStatusReqID(aMessage.getValueString("324"));
		setSubscriptionRequestType(aMessage.getValueString("263"));
		setTradingSessionID(aMessage.getValueString("336"));
		setTradingSessionSubID(aMessage.getValueString("625"));
		// An Instrument is always created here, even when tag 55 is absent.
		setInstrument(new Instrument(aMessage.getValueString("55")));

		// isValid is always true, so fill reports success whatever the message holds.
		return isValid();
	}

	/**
	 * Returns the string representing the request ID of this object.
	 *
	 * @return The request ID.
	 */
	@Override
	public String getRequestID()
	{
		return getSecurityStatusReqID();
	}

	/**
	 * Returns the string used to identify the <code>SecurityStatusRequest</code>.
	 *
	 * @return The request ID.
	 */
	public String getSecurityStatusReqID()
	{
		return mSecurityStatusReqID;
	}

	/**
	 * Returns the subscription request type.
	 *
	 * @return The subscription request type.
	 */
	public ISubscriptionRequestType getSubscriptionRequestType()
	{
		return mSubscriptionRequestType;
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
	 * @return Always <code>true</code>.
	 */
	@Override
	public boolean isValid()
	{
		return true;
	}

	/**
	 * Resets the state of this object.
	 */
	@Override
	public void reset()
	{
		// Superclass state is reset before this class's own fields.
		super.reset();
		setInstrument(null);
		setSecurityStatusReqID(null);
		setTradingSessionID("FXCM");
		setTradingSessionSubID("");
		setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
	}

	/**
	 * Sets the string used to identify the <code>SecurityStatusRequest</code>.
	 *
	 * @param aCode The request ID.
	 */
	public void setSecurityStatusReqID(String aCode)
	{
		mSecurityStatusReqID = aCode;
	}

	/**
	 * Converts this object to a message having the specified values.
	 *
	 * @param aMsgType The message type.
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
		// Common fields come from the superclass message. Only request-specific tags are added
		// here.
		final IMessage lMsg = super.toMessage(aMsgType, aTradingSessionID,
		                                      aTradingSessionSubID, aRequestID, aRequestType, aFactory);

		// An explicit request ID wins. Null falls back to this object's own ID.
		lMsg.setValue("324", (aRequestID == null) ? getRequestID() : aRequestID);

		if (getSubscriptionRequestType() != null)
		{
			lMsg.setValue("263", getSubscriptionRequestType().getCode());
		}

		// Any exception while reading the symbol is swallowed. The message is still returned, just
		// without tag 55.
		try
		{
			lMsg.setValue("55", getInstrument().getSymbol());
		}
		catch (Exception e)
		{
			//ignore
		}

		return lMsg;
	}

	/**
	 * Returns the string representation of this object.
	 *
	 * @return The string representation; never <code>null</code>.
	 */
	@Override
	public String toString()
	{
		final StringBuffer lBuf = new StringBuffer("SecurityStatusRequest");

		// The superclass string is wrapped in markers so its fields can be told apart from this
		// class's fields.
		lBuf.append(" --- begin superclass toString ");
		lBuf.append(super.toString());
		lBuf.append(" --- end superclass toString ");
		lBuf.append("{mSecurityStatusReqID='");
		lBuf.append(mSecurityStatusReqID);
		lBuf.append('\'');
		lBuf.append(", mSubscriptionRequestType=");
		lBuf.append(mSubscriptionRequestType);
		lBuf.append('}');

		return lBuf.toString();
	}

	/**
	 * This class is used as the type code of a <code>SecurityStatusRequest</code>
	 * object.
	 */
	public static class SecurityStatusRequestType
		extends ACode
	{
		/**
		 * Constructs a new <code>SecurityStatusRequestType</code>.
		 */
		public SecurityStatusRequestType()
		{
			// The code "e" identifies the request type.
			super("e", "SecurityStatusRequest", "");
		}
	}
}
