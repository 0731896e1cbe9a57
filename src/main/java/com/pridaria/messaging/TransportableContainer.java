/*
 * Wraps another ITransportable together with a trading session ID and sub-ID, a request ID and
 * option bits, so it can be sent later with those values already attached. toMessage hands the
 * work to the wrapped object and substitutes the stored values for any argument left null or zero;
 * the two-argument form passes none, so every stored value is used. The container only produces
 * messages: filling or updating it from a received message throws.
 */
package com.pridaria.messaging;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;

/**
 * Message transportable   that constans  IMessageTransportable and options
 */
public class TransportableContainer implements ITransportable {

	/**
	 * Type code shared by every container through OBJ_TYPE and returned by getType.
	 */
	public static class TransportableContainerType extends ACode {
		public TransportableContainerType() {
			super("TrCo", "TransportableContainer", "");
		}
	}

	public final static ICode OBJ_TYPE = new TransportableContainerType();
	
	private int mOptions = 0;
	/**
	 * Captured when the container is built, not when the message is later produced.
	 */
	private long mMakingTime = System.currentTimeMillis();
	private String mRequestID = null;
	private ITransportable mTransportable = null;
	private String mTradingSessionID = null;
	private String mTradingSessionSubID = null;

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String, com.pridaria.messaging.IMessageFactory)
	 */
	public IMessage toMessage(String anIpAddress, IMessageFactory aMesFactory) {
		// Passing null and 0 makes the full overload fall back to each value stored by the
		// constructor.
		return toMessage(anIpAddress, null, null, null, 0, aMesFactory);
	}

	/**
	 * Constructor. Creates a new <code>TransportableContainer</code> instance.
	 */
	public TransportableContainer(ITransportable aTransportable,
			String aTradingSessionID, String aTradingSessionSubID,
			String aRequestID, int anOptins) {
		super();
		mTransportable = aTransportable;
		mTradingSessionID = aTradingSessionID;
		mTradingSessionSubID = aTradingSessionSubID;
		mRequestID = aRequestID;
		mOptions = anOptins;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#fill(com.pridaria.messaging.IMessage)
	 */
	public boolean fill(IMessage aMessage) {
		// A container is built only around a wrapped object, never filled from an incoming
		// message, so this always throws.
		throw new RuntimeException("TransportableContainer does not support this methods");
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getMakingTime()
	 */
	public long getMakingTime() {
		return mMakingTime;
	}

	/**
	 * @return Returns the options.
	 */
	public int getOptions() {
		return mOptions;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getRequestID()
	 */
	public String getRequestID() {
		return mRequestID;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getTradingSessionID()
	 */
	public String getTradingSessionID() {
		return mTradingSessionID;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getTradingSessionSubID()
	 */
	public String getTradingSessionSubID() {
		return mTradingSessionSubID;
	}

	/**
	 * @return Returns the transportable.
	 */
	public ITransportable getTransportable() {
		return mTransportable;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#getType()
	 */
	public ICode getType() {
		return OBJ_TYPE;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#isValid()
	 */
	public boolean isValid() {
		// Valid whenever there is something to delegate to; toMessage returns null otherwise.
		return mTransportable != null;
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
	 */
	public boolean update(IMessage aMessage) {
		throw new RuntimeException("TransportableContainer does not support this methods");
	}

	/*(non-Javadoc)
	 * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String, com.pridaria.messaging.IMessageFactory)
	 */
	public IMessage toMessage(String anIpAddress, String aTradingSessionID,
			String aTradingSessionSubID, String aRequestID, int anOptions,
			IMessageFactory aMesFactory) {
		// Each argument overrides its stored value only when non-null, or for options only when
		// non-zero; e.g. toMessage(ip, "S2", null, null, 0, f) produces session S2 with the stored
		// sub-ID, request ID and options. A zero options argument therefore cannot clear stored
		// options.
		return mTransportable != null ? mTransportable.toMessage(anIpAddress,
				aTradingSessionID == null ? mTradingSessionID : aTradingSessionID,
				aTradingSessionSubID == null ? mTradingSessionSubID : aTradingSessionSubID,
				aRequestID == null ? mRequestID : aRequestID,
				anOptions == 0 ? mOptions : anOptions,
				aMesFactory)
				: null;
	}

}
