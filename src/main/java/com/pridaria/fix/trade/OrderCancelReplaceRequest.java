/*
 * Holds a FIX order cancel/replace request on top of the common trade fields of
 * ATradeTransportable and converts it to and from messages. fill and toMessage each run the
 * superclass step first, then read or write the replace-specific tags: original client order ID,
 * order type, quantities, prices, side, time in force, peg instructions and contingency data. The
 * trading session IDs travel in repeating group 386; fillTradingSessionIDs reads them from its
 * first entry, and toMessageTradingSessionIDs writes them as a one-entry list. reset supplies
 * placeholders for an empty request, and isValid accepts the request once an order ID and an order
 * type are present.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * Class to represent a FIX OrderCancelReplaceRequest message.
 */
public class OrderCancelReplaceRequest extends ATradeTransportable {

	/**
	 * Type code "G", the FIX MsgType for a cancel/replace request, returned by getType.
	 */
	public static final ICode OBJ_TYPE = new OrderCancelReplaceRequestType();

	protected IContingencyType mContingencyType;
	protected String mFXCMContingencyID;
	/**
	 * Quantities and prices are primitives, so an absent value cannot be told apart from 0, and
	 * toMessage always writes them.
	 */
	protected double mLeavesQty;
	protected IOrdType mOrdType;
	protected double mOrderQty;
	protected String mOrigClOrdID;
	/**
	 * When null, no peg tags are sent; fill always replaces it with a new instance.
	 */
	protected PegInstruction mPegInstructions;
	protected double mPrice;
	protected ISide mSide;
	protected double mStopPx;
	protected ITimeInForce mTimeInForce;

	/**
	 * Method to fill this object from the given FIX message.
	 * 
	 * @param iMessage IMessage
	 * @return boolean
	 */
	@Override
	public boolean fill(IMessage iMessage) {
		// The base class fill runs first; the fields below are then set from this message whatever
		// the base step left in them.
		super.fill(iMessage);

		// A fresh PegInstruction is built on every fill, so after fill getPegInstructions is never
		// null and toMessage always emits the five peg tags 1094, 211, 835, 836 and 9061.
		setPegInstructions(new PegInstruction());
		getPegInstructions().setPegPriceType(iMessage.getValueInt("1094"));
		getPegInstructions().setPegOffsetValue(iMessage.getValueDouble("211"));
		getPegInstructions().setPegMoveType(iMessage.getValueInt("835"));
		getPegInstructions().setPegOffsetType(iMessage.getValueInt("836"));
		getPegInstructions().setFXCMPegFluctuatePts(iMessage.getValueInt("9061"));

		setOrigClOrdID(iMessage.getValueString("41"));
		setOrdType(OrdTypeFactory.toCode(iMessage.getValueString("40")));
		setOrderQty(iMessage.getValueDouble("38"));
		setPrice(iMessage.getValueDouble("44"));
		setStopPx(iMessage.getValueDouble("99"));
		setSide(SideFactory.toCode(iMessage.getValueString("54")));

		// Time in force is overwritten only when tag 59 is present; otherwise the earlier value
		// stays, such as GOOD_TILL_CANCEL from reset.
		String tif = iMessage.getValueString("59");
		if (tif != null) {
			setTimeInForce(TimeInForceFactory.toCode(tif));
		}

		setContingencyType(ContingencyTypeFactory.toCode(iMessage.getValueString("1385")));
		setFXCMContingencyID(iMessage.getValueString("9079"));
		setLeavesQty(iMessage.getValueDouble("151"));
		// Validity depends on the order ID, set outside this method, and on the order type read
		// above.
		return isValid();
	}

	/**
	 * Fill trade sessions from message value list
	 *
	 */
	@Override
	public void fillTradingSessionIDs(IFieldGroup iMessage) {
		// Tag 386 is a repeating group; only its first entry is read and any further entries are
		// ignored. A missing or empty group leaves the session IDs unchanged.
		IFieldGroupList mdReqIDGroups = iMessage.getValueList("386");
		if (mdReqIDGroups != null && !mdReqIDGroups.getFields().isEmpty()) {
			IFieldGroup tmpGroup = (IFieldGroup) mdReqIDGroups.getFields().get(0);
			if (tmpGroup != null) {
				setTradingSessionID(tmpGroup.getValueString("336"));
				setTradingSessionSubID(tmpGroup.getValueString("625"));
			}
		}
	}

	public IContingencyType getContingencyType() {
		return mContingencyType;
	}

	public String getFXCMContingencyID() {
		return mFXCMContingencyID;
	}

	public double getLeavesQty() {
		return mLeavesQty;
	}

	public IOrdType getOrdType() {
		return mOrdType;
	}

	public double getOrderQty() {
		return mOrderQty;
	}

	public String getOrigClOrdID() {
		return mOrigClOrdID;
	}

	public PegInstruction getPegInstructions() {
		return mPegInstructions;
	}

	public double getPrice() {
		return mPrice;
	}

	/**
	 * 
	 * @see com.pridaria.messaging.ITransportable
	 * @return String
	 */
	@Override
	public String getRequestID() {
		return getClOrdID();
	}

	public ISide getSide() {
		return mSide;
	}

	public double getStopPx() {
		return mStopPx;
	}

	public ITimeInForce getTimeInForce() {
		return mTimeInForce;
	}

	/**
	 * 
	 * @see com.pridaria.messaging.ITransportable
	 * @return ICode
	 */
	@Override
	public ICode getType() {
		return OBJ_TYPE;
	}

	/**
	 * Method to perform basic requirements checking.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isValid() {
		// Only the order ID and an order type are required; other fields may remain at their reset
		// placeholders.
		return mOrderID != null && mOrdType != null;
	}

	/**
	 * Resets the instance into its initial state.
	 */
	@Override
	public void reset() {
		// Base fields are cleared first; the values below then ensure that side and time in force
		// are not null after reset.
		super.reset();

		// "NONE" and "[N/A]" are placeholders for the original order and the inherited mInstrument
		// field.
		mOrigClOrdID = "NONE";
		mInstrument = new Instrument("[N/A]");
		mOrdType = null;
		mOrderQty = 0;
		mPrice = 0.0;
		mSide = SideFactory.UNDISCLOSED;
		mTimeInForce = TimeInForceFactory.GOOD_TILL_CANCEL;
		// Null means a reset request sends no peg tags until fill or setPegInstructions supplies
		// an instance.
		mPegInstructions = null;
		mStopPx = 0;
		mContingencyType = null;
		mFXCMContingencyID = null;
		mLeavesQty = 0;
	}

	public void setContingencyType(IContingencyType contingencyType) {
		mContingencyType = contingencyType;
	}

	public void setFXCMContingencyID(String FXCMContingencyID) {
		mFXCMContingencyID = FXCMContingencyID;
	}

	public void setLeavesQty(double leavesQty) {
		mLeavesQty = leavesQty;
	}

	public void setOrdType(IOrdType ordType) {
		mOrdType = ordType;
	}

	public void setOrderQty(double orderQty) {
		mOrderQty = orderQty;
	}

	public void setOrigClOrdID(String origClOrdID) {
		mOrigClOrdID = origClOrdID;
	}

	public void setPegInstructions(PegInstruction pegInstructions) {
		mPegInstructions = pegInstructions;
	}

	public void setPrice(double price) {
		mPrice = price;
	}

	public void setSide(ISide side) {
		mSide = side;
	}

	public void setStopPx(double stopPx) {
		mStopPx = stopPx;
	}

	public void setTimeInForce(ITimeInForce timeInForce) {
		mTimeInForce = timeInForce;
	}

	/**
	 * 
	 * @param msgType
	 *            String
	 * @param tradingSessionID
	 *            String
	 * @param tradingSessionSubID
	 *            String
	 * @param accountID
	 *            String
	 * @param senderID
	 *            int
	 * @param factory
	 *            IMessageFactory
	 * @return IMessage
	 */
	@Override
	public IMessage toMessage(String msgType, String tradingSessionID, String tradingSessionSubID, String accountID,
			int senderID, IMessageFactory factory) {
		// The base class builds the message and its common tags; this override adds the
		// replace-specific tags to that same message.
		IMessage result = super.toMessage(msgType, tradingSessionID, tradingSessionSubID, accountID, senderID, factory);

		// Written unconditionally, so a reset request sends the "NONE" placeholder.
		result.setValue("41", getOrigClOrdID());
		if (getOrdType() != null) {
			result.setValue("40", getOrdType().getCode());
		}
		// Price, stop price and quantity are always sent as doubles; a request that never set a
		// price sends tag 44 with value 0.
		result.setValue("44", getPrice());
		result.setValue("99", getStopPx());
		result.setValue("38", getOrderQty());
		if (getSide() != null) {
			result.setValue("54", getSide().getCode());
		}
		if (getTimeInForce() != null) {
			result.setValue("59", getTimeInForce().getCode());
		}

		// Optional pegged order fields
		if (getPegInstructions() != null) {
			result.setValue("1094", getPegInstructions().getPegPriceType());
			result.setValue("211", getPegInstructions().getPegOffsetValue());
			result.setValue("835", getPegInstructions().getPegMoveType());
			result.setValue("836", getPegInstructions().getPegOffsetType());
			result.setValue("9061", getPegInstructions().getFXCMPegFluctuatePts());
		}

		if (getContingencyType() != null) {
			result.setValue("1385", getContingencyType().getCode());
		}
		if (getFXCMContingencyID() != null) {
			result.setValue("9079", getFXCMContingencyID());
		}

		// Leaves quantity is written unconditionally and is 0 after reset.
		result.setValue("151", getLeavesQty());

		return result;
	}

	/**
	 * Writes the trading session ids into the message as a value list.
	 * 
	 * @param result
	 * @param aTradingSessionID
	 * @param aTradingSessionSubID
	 * @param factory
	 */
	@Override
	public void toMessageTradingSessionIDs(IMessage result, String aTradingSessionID, String aTradingSessionSubID,
			IMessageFactory factory) {
		// No group is written when no session ID is known; otherwise the single entry carries tags
		// 336 and 625 exactly as passed in.
		if (aTradingSessionID != null) {
			IFieldGroupList list = factory.createFieldGroupList();
			IFieldGroup group = factory.createFieldGroup();
			group.setValue("336", aTradingSessionID);
			group.setValue("625", aTradingSessionSubID);
			list.put(group);
			result.setValue("386", list);
		}
	}

	/**
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// Wraps the superclass text between markers and then lists the replace fields; order
		// quantity goes through the shared NUMBER_FORMATTER while prices are appended raw.
		StringBuffer result = new StringBuffer();
		result.append("OrderCancelReplaceRequest");
		result.append(" --- begin superclass toString ");
		result.append(super.toString());
		result.append(" --- end superclass toString ");
		result.append("{mOrdType=");
		result.append(mOrdType);
		result.append(", mOrderQty=");
		result.append(ATradeTransportable.NUMBER_FORMATTER.format(mOrderQty));
		result.append(", mOrigClOrdID='");
		result.append(mOrigClOrdID);
		result.append('\'');
		result.append(", mPegInstructions=");
		result.append(mPegInstructions);
		result.append(", mPrice=");
		result.append(mPrice);
		result.append(", mSide=");
		result.append(mSide);
		result.append(", mTimeInForce=");
		result.append(mTimeInForce);
		result.append(", mStopPx=");
		result.append(mStopPx);
		result.append(", mLeavesQty=");
		result.append(mLeavesQty);
		result.append('}');
		return result.toString();
	}

	// INNER CLASSES

	public static class OrderCancelReplaceRequestType extends ACode {
		// CONSTRUCTOR

		public OrderCancelReplaceRequestType() {
			// Code "G" is what getType exposes as this request's message type.
			super("G", "OrderCancelReplaceRequestType", "");
		}
	}
}
