/*
 * Turns a user's single-order message into a server request, or into a rejected execution report
 * if that fails. process calls buildFXCMRequest, which checks the symbol and calls
 * calcFXCMOrderType to sort the order into a server order type from its order type, time in force,
 * position ID, prices and peg data. It then uses that type to pick an inner builder from
 * mBuilders. Each builder's build method first calls its fill for type-specific fields, then adds
 * the shared fields and hands the map to the inherited request factory. Any exception on that path
 * ends in buildReject, whose report process sends back to the user.
 */
package com.pridaria.messaging.util.fix.request;

import com.pridaria.GenericException;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Party;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.FXCMCommandType;
import com.pridaria.messaging.util.fix.ISessionStrategy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class that is capable of converting user order requests into valid
 * FXCM Requests.
 *
 * @see com.pridaria.fix.trade.OrderSingle
 * @see com.pridaria.fix.custom.FXCMRequest
 */
public class OrderSingleProcessor extends ARequestProcessor {
	/**
	 * Maps each IFXCMOrdType constant to the builder instance for it. Keys are compared by the
	 * constants' own equals and hashCode. Several keys share a builder class, but each has its own
	 * instance holding its type, which decides the OrderType code and the side mapping.
	 */
	private Map mBuilders;

	/**
	 * Create a new user order single processor.
	 *
	 * @param session the session to process orders for
	 */
	public OrderSingleProcessor(ISessionStrategy session) {
		super(session);
		// Filled only here and never changed after, so lookups in buildFXCMRequest see a fixed set
		// of types.
		mBuilders = new HashMap();
		
		// Create our builders;
		IFXCMOrdType type;
		
		type = FXCMOrdTypeFactory.OPEN;
		mBuilders.put(type, new OpenBuilder(type));
		
		type = FXCMOrdTypeFactory.OPEN_MARKET;
		mBuilders.put(type, new OpenMarketBuilder(type));
		
		type = FXCMOrdTypeFactory.OPEN_LIMIT;
		mBuilders.put(type, new OpenLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.CLOSE_LIMIT;
		mBuilders.put(type, new CloseLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.CLOSE_RANGE;
		mBuilders.put(type, new CloseRangeBuilder(type));
		
		type = FXCMOrdTypeFactory.OPEN_RANGE;
		mBuilders.put(type, new OpenRangeBuilder(type));
		
		type = FXCMOrdTypeFactory.CLOSE;
		mBuilders.put(type, new CloseBuilder(type));

		type = FXCMOrdTypeFactory.CLOSE_MARKET;
		mBuilders.put(type, new CloseMarketBuilder(type));
		
		type = FXCMOrdTypeFactory.ENTRY_LIMIT;
		// The four entry types (limit, stop and their trailing forms) share one builder class; the
		// stored type picks the side rule in toSideStringSafe.
		mBuilders.put(type, new EntryStopLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.ENTRY_STOP;
		mBuilders.put(type, new EntryStopLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.STOP_TRAILING_ENTRY;
		mBuilders.put(type, new EntryStopLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY;
		mBuilders.put(type, new EntryStopLimitBuilder(type));
		
		// LIMIT and STOP, which calcFXCMOrderType picks for waiting orders on an existing
		// position, share a builder that always sets TradeID and Stage "C".
		type = FXCMOrdTypeFactory.LIMIT;
		mBuilders.put(type, new StopLimitBuilder(type));
		
		type = FXCMOrdTypeFactory.STOP;
		mBuilders.put(type, new StopLimitBuilder(type));
		
		// Range entries use the open-range builder, which adds SIDE and trailing fields only when
		// its stored type is one of the two range-entry types.
		type = FXCMOrdTypeFactory.RANGE_ENTRY;
		mBuilders.put(type, new OpenRangeBuilder(type));
		
		type = FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY;
		mBuilders.put(type, new OpenRangeBuilder(type));
		
		// Both requote types use one builder, which returns an accept command and skips the shared
		// fields in build.
		type = FXCMOrdTypeFactory.OPEN_REQUOTE;
		mBuilders.put(type, new RequoteBuilder(type));
		
		type = FXCMOrdTypeFactory.CLOSE_REQUOTE;
		mBuilders.put(type, new RequoteBuilder(type));
	}
	
	/**
	 * Compares by identity with the factory constants: DAY, GOOD_TILL_DATE and GOOD_TILL_CANCEL
	 * count as waiting orders, while FILL_OR_KILL, IMMEDIATE_OR_CANCEL and null do not.
	 */
	private boolean isWaitingOrder(ITimeInForce timeInForce) {
		return (timeInForce == TimeInForceFactory.DAY) ||
		       (timeInForce == TimeInForceFactory.GOOD_TILL_DATE) ||
			   (timeInForce == TimeInForceFactory.GOOD_TILL_CANCEL);
	}

	/**
	 * Build an {@link FXCMRequest} that will place an order for us.
	 *
	 * @param transportable the OrderSingle that the user sent us 
	 * @return the FXCMRequest that we should send to FXCM.
	 * @throws Exception
	 * @see com.pridaria.fix.trade.OrderSingle
	 * @see com.pridaria.fix.custom.FXCMRequest
	 */
	public FXCMRequest buildFXCMRequest(ITransportable transportable) throws Exception {
		// Cast to a order single
		OrderSingle orderSingle = (OrderSingle) transportable;
		
		// Build the error string just in case
		StringBuffer errorBuff = new StringBuffer();
		// The prefix is set before the try, so every error rethrown below starts with it.
		errorBuff.append("Unsupported Order Type or Field Combination");
		try {
			// Validate that the currency pair is okay
			if (orderSingle.getInstrument() != null) {
				// The symbol is looked up through the session's parser; an order with no
				// instrument skips this check entirely.
				int offerID = mSession.getParser().getOfferId(orderSingle.getInstrument().getSymbol());
				// An offer ID of 0 marks an unknown symbol, and the order is rejected.
				if (offerID == 0) {
					throw new GenericException("Invalid currency pair: "
							+ orderSingle.getInstrument().getSymbol());
				} else {
					// The offer ID is written back onto the order's instrument, and build later
					// reads it from there to fill OfferID.
					orderSingle.getInstrument().setFXCMSymID(offerID);
				}
			}
			
			// Calculate the FXCM Order Type
			IFXCMOrdType fxcmOrderType = calcFXCMOrderType(orderSingle);
			// Get our builder
			ARequestBuilder requestBuilder = (ARequestBuilder) mBuilders.get(fxcmOrderType);
			
			// Build up our request and return it.
			FXCMRequest fxcmRequest = requestBuilder.build(orderSingle);
			// The user's transact time is copied onto the request after the builder has made it.
			fxcmRequest.setTransactTime(orderSingle.getTransactTime());
			return fxcmRequest;
		} catch (Exception ex) {
			// This also catches the case where calcFXCMOrderType returns null or the map has no
			// builder for the type: get then returns null and the build call throws. Every failure
			// is logged, then rethrown with the original as its cause.
			mLogger.error(ex.getMessage(), ex);
			errorBuff.append(", ");
			errorBuff.append(ex.getMessage());
			// The message is the fixed prefix, then the cause. For example:
			// "Unsupported Order Type or Field Combination, Unsupported Time In Force".
			throw new Exception(errorBuff.toString(), ex);
		}
	}
	
	/**
	 * Convert an {@link OrderSingle} into a rejected {@link ExecutionReport}
	 * with details about the error in the report.
	 *
	 * @param singleOrder the order that we are rejected
	 * @param ex the reason for the rejection
	 * @return an ExecutionReport that details why the order was rejected
	 * @see com.pridaria.fix.trade.OrderSingle
	 * @see com.pridaria.fix.trade.ExecutionReport
	 */
	public ExecutionReport buildReject(OrderSingle singleOrder, Exception ex) {
		// Use the user order id, or NONE if the user didn't specify one
		ExecutionReport report = new ExecutionReport();
		// Prefers the user's order ID for the report's OrderID. A null or empty ID becomes the
		// literal "NONE", so the field is never blank.
		String userOrderId = singleOrder.getOrderID();
		if ((userOrderId == null) || (userOrderId.length() == 0)) {
			userOrderId = "NONE";
		}
		
		// Set up all of our fields 
		report.setOrderID(userOrderId);
		report.setAccount(singleOrder.getAccount());
		report.setClOrdID(singleOrder.getClOrdID());
		report.setSecondaryClOrdID(singleOrder.getSecondaryClOrdID());
		report.setInstrument(singleOrder.getInstrument());
		report.setParties(singleOrder.getParties());
		report.setTradingSessionID(mSession.getTradingSessionID());
		report.setTradingSessionSubID(mSession.getTradingSessionSubID());
		// The report is stamped with a new timestamp taken now, not the order's transact time.
		report.setTransactTime(new UTCTimestamp());
		report.setExecID("0");
		report.setExecType(ExecTypeFactory.REJECTED);
		report.setFXCMOrdStatus(FXCMOrdStatusFactory.REJECTED);
		// The order type is worked out again from the rejected order, so it may be null if no
		// branch in calcFXCMOrderType matched.
		report.setFXCMOrdType(calcFXCMOrderType(singleOrder));
		report.setFXCMPosID(singleOrder.getFXCMPosID());
		// The exception message goes into both the error details and Text. For a build failure it
		// carries the "Unsupported Order Type or Field Combination" prefix.
		report.setFXCMErrorDetails(ex.getMessage());
		report.setFXCMRequestRejectReason(0);
		report.setLastRptRequested(true);
		report.setMassStatusReqID(null);
		report.setOrdStatus(OrdStatusFactory.REJECTED);
		report.setOrdType(singleOrder.getOrdType());
		report.setPrice(singleOrder.getPrice());
		report.setSide(singleOrder.getSide());
		report.setText(ex.getMessage());
		report.setTotNumReports(0);
		report.setTimeInForce(singleOrder.getTimeInForce());
		report.setCurrency(singleOrder.getCurrency());
		return report;
	}
	
	/**
	 * Calculates the FXCMOrderType based on the user specified order
	 * attributes.  See the Fix specification for details on which
	 * types generate which orders.
	 *
	 * @param singleOrder the order that the user sent us
	 * @return which {@link IFXCMOrdType} corresponds to this order single
	 * @see com.pridaria.fix.trade.OrderSingle
	 */
	public IFXCMOrdType calcFXCMOrderType(OrderSingle singleOrder) {
		// Get the basics;
		ITimeInForce timeInForce = singleOrder.getTimeInForce();
		// A null position ID means the order opens a new position; any non-null value means it
		// closes or acts on an existing one.
		String posId = singleOrder.getFXCMPosID();
		IOrdType ordType = singleOrder.getOrdType();
		String quoteId = singleOrder.getQuoteID();
		// The price is a primitive double, so "no price" shows up as 0.0 or less, not null.
		double price = singleOrder.getPrice();
		
		// Start working out the right type.
		IFXCMOrdType retVal = null;
		// Type checks use identity against the factory constants. An order type outside
		// PREVIOUSLY_QUOTED, MARKET, LIMIT, STOP and STOP_LIMIT falls through and returns null.
		if (ordType == OrdTypeFactory.PREVIOUSLY_QUOTED) {
			// A quote ID such as "Requote-42" marks a reply to a requote, so the order gets a
			// requote type instead of OPEN or CLOSE.
			if ((quoteId != null) && 
			    (quoteId.startsWith("Requote-") == true)) {
				// Opening or closing
				if (posId == null) {
					retVal = FXCMOrdTypeFactory.OPEN_REQUOTE;
				} else {
					retVal = FXCMOrdTypeFactory.CLOSE_REQUOTE;
				}
			} else {
				// Opening or closing
				if (posId == null) {
					retVal = FXCMOrdTypeFactory.OPEN;
				} else {
					retVal = FXCMOrdTypeFactory.CLOSE;
				}
			}
		} else if (ordType == OrdTypeFactory.MARKET) {
			// Opening or closing
			if (posId == null) {
				// Market orders depend only on the position ID; time in force and prices play no
				// part here.
				retVal = FXCMOrdTypeFactory.OPEN_MARKET;
			} else {
				retVal = FXCMOrdTypeFactory.CLOSE_MARKET;
			}
		} else {		
			// Get the peg instruction
			PegInstruction pegInstruction = singleOrder.getPegInstructions();
	
			// If it is a limit then check the price;
			if (ordType == OrdTypeFactory.LIMIT) {
				// If we dont have a price and a peg instruction
				// then this is a entry limit
				if (!(price > 0.0) && 
				    ((pegInstruction == null) || (pegInstruction.getPegOffsetValue() == 0.0))) {
					// With no positive price and no non-zero peg offset, a LIMIT is always an
					// entry limit, whatever the position ID or time in force.
					retVal = FXCMOrdTypeFactory.ENTRY_LIMIT;
				} else {
					// Example: LIMIT, price 1.25, no position, time in force DAY, no peg gives
					// ENTRY_LIMIT; the same order with a peg fluctuation of 5 gives
					// LIMIT_TRAILING_ENTRY; with FILL_OR_KILL it gives OPEN_LIMIT.
					if (posId == null) {
						if (isWaitingOrder(timeInForce) == true) {
							if ((pegInstruction != null) && 
								(pegInstruction.getFXCMPegFluctuatePts() != 0)) {
								retVal = FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY;
							} else {
								retVal = FXCMOrdTypeFactory.ENTRY_LIMIT;
							}
						} else if (timeInForce == TimeInForceFactory.FILL_OR_KILL) {
							retVal = FXCMOrdTypeFactory.OPEN_LIMIT;
						} else if (timeInForce == TimeInForceFactory.IMMEDIATE_OR_CANCEL) {
							retVal = FXCMOrdTypeFactory.OPEN_LIMIT;
						}
					} else {
						// Example: LIMIT, price 1.25, position "123", GOOD_TILL_CANCEL gives
						// LIMIT, while IMMEDIATE_OR_CANCEL gives CLOSE_LIMIT. A null time in force
						// leaves the result null.
						if (isWaitingOrder(timeInForce) == true) {
							retVal = FXCMOrdTypeFactory.LIMIT;
						} else if (timeInForce == TimeInForceFactory.FILL_OR_KILL) {
							retVal = FXCMOrdTypeFactory.CLOSE_LIMIT;
						} else if (timeInForce == TimeInForceFactory.IMMEDIATE_OR_CANCEL) {
							retVal = FXCMOrdTypeFactory.CLOSE_LIMIT;
						}
					}
				}
			} else if (ordType == OrdTypeFactory.STOP) {
				// If they specified a stop val or a price then this is anormal
				// order
				if ((singleOrder.getStopPx() > 0.0) || 
					(singleOrder.getPrice() > 0.0) ||
					((pegInstruction != null) && 
							(pegInstruction.getPegOffsetValue() != 0.0))) {
					// A priced STOP only gets a type when its time in force is a waiting one.
					// Example: STOP with StopPx 1.30 and FILL_OR_KILL returns null.
					if (posId == null) {
						if (isWaitingOrder(timeInForce) == true) {
							if ((pegInstruction != null) && 
								(pegInstruction.getFXCMPegFluctuatePts() != 0)) {
								retVal = FXCMOrdTypeFactory.STOP_TRAILING_ENTRY;
							} else {
								retVal = FXCMOrdTypeFactory.ENTRY_STOP;
							}
						}
					} else {
						if (isWaitingOrder(timeInForce) == true) {
							retVal = FXCMOrdTypeFactory.STOP;
						}
					}
				} else {
					// A STOP with no StopPx, no price and no peg offset becomes ENTRY_STOP,
					// whatever the position ID or time in force.
					retVal = FXCMOrdTypeFactory.ENTRY_STOP;
				}
			} else if (ordType == OrdTypeFactory.STOP_LIMIT) {
				// If StopPx && Price || Pegged then its RangeEntry
				// if no posId then OpenRange
				if (((singleOrder.getStopPx() > 0.0) && (singleOrder.getPrice() > 0.0)) ||
					((pegInstruction != null) && 
							(pegInstruction.getPegOffsetValue() != 0.0))) {
					// Now we depend on the Time In Force
					if (isWaitingOrder(timeInForce) == true) {
						// For waiting orders the position ID is not consulted: both opens and
						// closes become range entries.
						if ((pegInstruction != null) && 
							(pegInstruction.getFXCMPegFluctuatePts() != 0)) {
							retVal = FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY;
						} else {
							retVal = FXCMOrdTypeFactory.RANGE_ENTRY;
						}
					} else {
						// Example: STOP_LIMIT with StopPx 1.30, price 1.32, FILL_OR_KILL and
						// position "123" gives CLOSE_RANGE. Without both prices and without a peg
						// offset the result stays null.
						if (posId == null) {
							retVal = FXCMOrdTypeFactory.OPEN_RANGE;
						} else {
							retVal = FXCMOrdTypeFactory.CLOSE_RANGE;
						}
					}
				}
			}
		}
		// Returns null when no branch matches; callers get no exception from here.
		return retVal;		
	}
	
	/**
	 * Converts the user request into builds back to the FXCMServer.
	 *
	 * @see com.pridaria.messaging.util.fix.request.ARequestProcessor#process(com.pridaria.messaging.ITransportable)
	 */
	public void process(ITransportable transportable) throws GenericException {
		// The cast happens outside the try, so a message that is not an OrderSingle fails before
		// any reject can be built.
		OrderSingle singleOrder = (OrderSingle) transportable;
		// Both building and sending sit in this try, so a failure in sendToServer also turns into
		// a reject report for the user.
		try{
			// Build our request based on the message.
			FXCMRequest fxcmRequest = buildFXCMRequest(transportable);
			
			// Send it to the server.
			mSession.sendToServer(fxcmRequest);
		}catch(Exception e){
			mLogger.error(e.getMessage(), e);
			// Send back a reject
			ExecutionReport executionReport = buildReject(singleOrder, e);
			
			// Now push it back to the user.
			mSession.sendBackToUser(executionReport);
		}
	}
	
	/////////////////////////////////////////////////////////////////////
	// RequestBuilder Classes
	public abstract class ARequestBuilder {
		/**
		 * The server order type this builder was registered under. It supplies the OrderType code
		 * and drives both side-mapping methods.
		 */
		protected IFXCMOrdType mType;
		
		public ARequestBuilder(IFXCMOrdType type) {
			mType = type;
		}
		
		/**
		 * Subclasses add their type-specific entries to fields and return the command to issue. A
		 * null return makes build refuse the order.
		 */
		abstract public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException;
		
		/**
		 * Runs fill first, so type-specific fields and errors come before the shared fields. The
		 * shared fields are put after fill and so overwrite any entry fill made under the same
		 * key.
		 */
		public FXCMRequest build(ITransportable transportable) throws GenericException {
			if (mLogger.isDebugEnabled() == true) {
				mLogger.debug(new StringBuffer().append("Order to send: ")
						.append(transportable).toString());
			}

			// A new map per call keeps builders free of per-order state, though one builder
			// instance serves every order of its type.
			Map fields = new HashMap();
			OrderSingle singleOrder = (OrderSingle) transportable;

			// Which command
			FXCMCommandType commandType = fill(singleOrder, fields);
			if (commandType == null) {
				throw new GenericException("Unsupported Order Type");
			}
			
			// Fill out the common fields
			if (singleOrder.getTimeInForce() == null) {
				// Because fill runs first, a null time in force still reaches fill, but the order
				// is then refused here.
				throw new GenericException("Unsupported Time In Force");
			}
			
			// Handle Requote Opening
			if ((singleOrder.getQuoteID() != null) &&
                (singleOrder.getQuoteID().startsWith("Requote-") == true)) {
				// Any order whose quote ID starts with "Requote-" leaves here with only the fields
				// fill added, with no account, instrument, quantity or side.
				return buildFXCMRequest(commandType, fields, transportable.getRequestID());
			}
			
			// Account
			fields.put("AcctReportID", toStringSafe(singleOrder.getAccount(),
							"No Account specified"));
			
			// FXCM Parties
			if (singleOrder.getParties() != null) {
				// Set FXCM Account ID
				if(singleOrder.getParties().getFXCMAcctID() != 0) {
					// AcctID is sent only when the parties carry a non-zero account ID.
					fields.put("AcctID", String.valueOf(singleOrder.getParties().getFXCMAcctID()));
				}
				
				// Deal with all the normal parties
				Iterator itParties = singleOrder.getParties().getParties();
				// PARTIES is added only when at least one party exists; an empty iterator adds
				// nothing.
				if ((itParties != null) && (itParties.hasNext() == true)) {
					StringBuffer partiesBuff = new StringBuffer();

					while (itParties.hasNext() == true) {
						Party party = (Party) itParties.next();

						// Each party becomes a bracketed, comma-separated group, and groups are
						// joined with no separator. Example: party "P1", source "D", role 1 with
						// sub-party "S", type 2 gives "[P1,D,1,S,2]". A party with no sub-parties
						// keeps a trailing comma, as in "[P1,D,1,]".
						partiesBuff.append("[");
						partiesBuff.append(party.getPartyId());
						partiesBuff.append(",");
						partiesBuff.append(party.getPartyIdSource());
						partiesBuff.append(",");
						partiesBuff.append(party.getPartyRole());
						partiesBuff.append(",");

						// Sub-parties are written as id,type pairs, with a comma only between
						// pairs.
						Iterator itSubParties = party.getSubParties();
						while (itSubParties.hasNext() == true) {
							Party.SubParty subParty = (Party.SubParty) itSubParties.next();
							partiesBuff.append(subParty.getPartySubId());
							partiesBuff.append(",");
							partiesBuff.append(subParty.getPartySubIdType());

							if (itSubParties.hasNext() == true) {
								partiesBuff.append(",");
							}
						}

						partiesBuff.append("]");
					}

					fields.put("PARTIES", partiesBuff.toString());
				}
			}
			
			// Add the instrument details
			int instIndex = singleOrder.getInstrument().getFXCMSymID();
			fields.put("OfferID", String.valueOf(instIndex));
			fields.put("CCY1CCY2", singleOrder.getInstrument().getSymbol());
			
			// Quantity
			if (singleOrder.getOrderPercent() == 0.0) {
				// A zero order percent sends an explicit Quantity. Any other percent sends only
				// NET_QTY_FLG "Y" with no Quantity field.
				fields.put("Quantity", toQuantityStringSafe(singleOrder.getOrderQty(), 
						instIndex, "No Quantity specified"));
			} else {
				fields.put("NET_QTY_FLG", "Y");
			}
			
			// Side
			fields.put("BuySell", toBuySellStringSafe(mType, singleOrder.getSide(), "No Order Side specified"));

			// QuoteText
			fields.put("QTXT", avoidNull(singleOrder.getSecondaryClOrdID()));
			
			// OrderType
			fields.put("OrderType", mType.getCode());
			
			// Add client rate if any
			if (singleOrder.getPrevClosePx() != 0.0) {
				// PrevClosePx is passed through as the client rate only when it is non-zero.
				fields.put("CLIENTRATE", String.valueOf(singleOrder.getPrevClosePx()));
			}

			// Now lets build the request and return it
			return buildFXCMRequest(commandType, fields, transportable.getRequestID());
		}
		
		/**
		 * Turns the user's side into "B" or "S" for the builder's order type. Example: BUY with
		 * type LIMIT gives "S", while BUY with OPEN_LIMIT gives "B". A requote type, or a side
		 * other than BUY or SELL, leaves the code null and throws errorMessage.
		 */
		public String toBuySellStringSafe(IFXCMOrdType throwErrorCode, ISide side,
				String errorMessage) throws GenericException {
			// Find out if we are buy or sell.
			String sideCode = null;
			// For STOP and LIMIT, the order acts on an existing position, so the side is inverted.
			if ((throwErrorCode == FXCMOrdTypeFactory.STOP) ||
					(throwErrorCode == FXCMOrdTypeFactory.LIMIT)) {
				// So effectively what we want is the opposite.
				if (side == SideFactory.BUY) {
					sideCode = "S";
				} else if (side == SideFactory.SELL) {
					sideCode = "B";
				}
			} else if ((throwErrorCode == FXCMOrdTypeFactory.OPEN_MARKET) ||
					(throwErrorCode == FXCMOrdTypeFactory.CLOSE_MARKET) ||
					(throwErrorCode == FXCMOrdTypeFactory.OPEN) ||
					(throwErrorCode == FXCMOrdTypeFactory.CLOSE) ||
					(throwErrorCode == FXCMOrdTypeFactory.ENTRY_STOP) ||
					(throwErrorCode == FXCMOrdTypeFactory.ENTRY_LIMIT) ||
					(throwErrorCode == FXCMOrdTypeFactory.OPEN_LIMIT) ||
					(throwErrorCode == FXCMOrdTypeFactory.OPEN_RANGE) ||
					(throwErrorCode == FXCMOrdTypeFactory.CLOSE_RANGE) ||
					(throwErrorCode == FXCMOrdTypeFactory.CLOSE_LIMIT) || 
					(throwErrorCode == FXCMOrdTypeFactory.STOP_TRAILING_ENTRY) || 
					(throwErrorCode == FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY) ||
					(throwErrorCode == FXCMOrdTypeFactory.RANGE_ENTRY) ||
					(throwErrorCode == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY)) {
				// Same same effectively.
				if (side == SideFactory.BUY) {
					sideCode = "B";
				} else if (side == SideFactory.SELL) {
					sideCode = "S";
				}
			}
			
			// Throw the error?
			if (sideCode == null) {
				// Reached for unlisted types and unknown sides alike, so the caller's message is
				// the only error text.
				throw new GenericException(errorMessage);
			}
			
			return sideCode;
		}
		
		/**
		 * Produces the SIDE field, "1" or "-1". For STOP and LIMIT: BUY with STOP gives "-1", BUY
		 * with LIMIT gives "1", SELL with STOP gives "1", SELL with LIMIT gives "-1". The entry
		 * types give the opposite. Range entries give "1" for BUY and "-1" for SELL.
		 */
		public String toSideStringSafe(IFXCMOrdType throwErrorCode, ISide side, 
				IOrdType ordType, String errorMessage) throws GenericException {
			// Starts at "-1", so branches that assign nothing return "-1"; branches that set null
			// end in the exception below.
			String sideCode = "-1";
			// Here any order type other than STOP or LIMIT, such as STOP_LIMIT, sets null and
			// throws.
			if ((throwErrorCode == FXCMOrdTypeFactory.STOP) ||
					(throwErrorCode == FXCMOrdTypeFactory.LIMIT)) {
				// So effectively what we want is the opposite with a couple of tweaks!
				if (side == SideFactory.BUY) {
					if (ordType == OrdTypeFactory.STOP) {
						
					} else if (ordType == OrdTypeFactory.LIMIT) {
						sideCode = "1";
					} else {
						sideCode = null;
					}
				} else if (side == SideFactory.SELL) {
					if (ordType == OrdTypeFactory.STOP) {
						sideCode = "1";
					} else if (ordType == OrdTypeFactory.LIMIT) {
						
					} else {
						sideCode = null;
					}
				} else {
					sideCode = null;
				}
			} else if ((throwErrorCode == FXCMOrdTypeFactory.ENTRY_STOP) ||
					(throwErrorCode == FXCMOrdTypeFactory.ENTRY_LIMIT) ||
					(throwErrorCode == FXCMOrdTypeFactory.OPEN_LIMIT) ||
					(throwErrorCode == FXCMOrdTypeFactory.CLOSE_LIMIT) || 
					(throwErrorCode == FXCMOrdTypeFactory.STOP_TRAILING_ENTRY) || 
					(throwErrorCode == FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY)) {
				// For the entry types, BUY with a STOP and SELL with a LIMIT give "1", and the
				// reverse pairs keep "-1".
				if (side == SideFactory.BUY) {
					if (ordType == OrdTypeFactory.STOP) {
						sideCode = "1";
					} else if (ordType == OrdTypeFactory.LIMIT) {
						
					} else {
						sideCode = null;
					}
				} else if (side == SideFactory.SELL) {
					if (ordType == OrdTypeFactory.STOP) {
						
					} else if (ordType == OrdTypeFactory.LIMIT) {
						sideCode = "1";
					} else {
						sideCode = null;
					}
				} else {
					sideCode = null;
				}
			} else if ((throwErrorCode == FXCMOrdTypeFactory.RANGE_ENTRY) ||
					(throwErrorCode == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY)) {
				// Range entries ignore the order type and look only at the side.
				if (side == SideFactory.BUY) {
					sideCode = "1";
				} else if (side != SideFactory.SELL) {
					sideCode = null;
				}
			} else {
				// OPEN, CLOSE, market, requote and range open or close types are not handled and
				// always throw.
				sideCode = null;
			}
			
			// Throw the error?
			if (sideCode == null) {
				throw new GenericException(errorMessage);
			}
			
			return sideCode;
		}
	}
	
	/**
	 * Used only for the OPEN type, meaning previously quoted orders with no position.
	 */
	public class OpenBuilder extends ARequestBuilder {
		public OpenBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		/**
		 * A previously quoted open needs both a price and the quote ID it was priced against;
		 * toStringSafe raises the given message when either is rejected.
		 */
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("Rate", toStringSafe(singleOrder.getPrice(),
					"No Price specified"));
			fields.put("RateID", toStringSafe(singleOrder.getQuoteID(),
					"No Quote ID specified"));
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Used for market opens. The Rate is optional here and is sent only for a non-zero price.
	 */
	public class OpenMarketBuilder extends ARequestBuilder {
		public OpenMarketBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			// The StopPx path runs only after a non-zero price, so a stop order with only a StopPx
			// sends no Rate.
			if (singleOrder.getPrice() != 0.0) {
				// Stop orders use the StopPx, falling back to the price
				if ((singleOrder.getOrdType() == OrdTypeFactory.STOP) ||
						(singleOrder.getOrdType() == OrdTypeFactory.STOP_LIMIT)) {
					// The fallback relies on toStringSafe throwing GenericException for a value it
					// rejects.
					try{
						fields.put("Rate", toStringSafe(singleOrder.getStopPx(),
								"No Price specified"));
					}catch(GenericException e){
						fields.put("Rate", toStringSafe(singleOrder.getPrice(),
								"No Price specified"));
					}
				} else {
					fields.put("Rate", toStringSafe(singleOrder.getPrice(),
							"No Price specified"));
				}				
			}
			
			if (singleOrder.getQuoteID() != null) {
				fields.put("RateID", singleOrder.getQuoteID());
			}
			if (singleOrder.getTimeInForce() != null) {
				// A good-till-date order needs an expiry. ExpireTime is used as is; otherwise
				// ExpireDate's text gets the "-21:00:00" suffix. With neither, the order fails.
				if (TimeInForceFactory.GOOD_TILL_DATE == singleOrder.getTimeInForce()) {
					if (singleOrder.getExpireTime() != null) {
						fields.put("EXPIRE_DT", singleOrder.getExpireTime().toString());
					} else if (singleOrder.getExpireDate() != null) {
						fields.put("EXPIRE_DT", new StringBuffer().
								append(singleOrder.getExpireDate().toString()).
								append("-21:00:00").toString());
					} else {
						throw new GenericException("GTD order specified without accompanying ExpireTime or ExpireDate");
					}
				}
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Used for OPEN_LIMIT, which calcFXCMOrderType picks for LIMIT orders with fill-or-kill or
	 * immediate-or-cancel and no position.
	 */
	public class OpenLimitBuilder extends ARequestBuilder {
		public OpenLimitBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("Rate", toStringSafe(singleOrder.getPrice(),
					"No Price specified"));
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			} else {
				// "Y" is the default sent when the order has no time in force, though build then
				// refuses such orders after fill.
				fields.put("GTC", "Y");
			}
			
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Handles OPEN_RANGE, RANGE_ENTRY and RANGE_TRAILING_ENTRY. The stored type decides whether
	 * SIDE and trailing fields are added.
	 */
	public class OpenRangeBuilder extends ARequestBuilder {
		public OpenRangeBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			if ((mType == FXCMOrdTypeFactory.RANGE_ENTRY) || 
				(mType == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY)) {
				fields.put("SIDE", toSideStringSafe(mType, singleOrder.getSide(), 
						singleOrder.getOrdType(), "No Side specified"));

				if (mType == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY) {
					PegInstruction pegInstruction = singleOrder.getPegInstructions();
					if ((pegInstruction != null) && 
							(pegInstruction.getFXCMPegFluctuatePts() != 0)) {
						fields.put("TrailUpdatePips", String.valueOf(pegInstruction.getFXCMPegFluctuatePts()));
					}
					// A peg price type of 4 is sent as PEG_TYPE "1" for trailing range entries.
					// Other values add nothing here.
					if ((pegInstruction != null) && (pegInstruction.getPegPriceType() == 4)) {
						fields.put("PEG_TYPE", "1");
					}
				}
			}

			// With no peg offset the range is sent as Rate3 from the price and Rate2 from the
			// StopPx. With an offset, Rate and an AtMarket point count are sent instead.
			if ((singleOrder.getPegInstructions() == null) || 
				(singleOrder.getPegInstructions().getPegOffsetValue() == 0.0)) {
				fields.put("Rate3", toStringSafe(singleOrder.getPrice(),
						"No Price specified"));
				fields.put("Rate2", toStringSafe(singleOrder.getStopPx(),
						"No Stop Price specified"));
			} else {
				fields.put("Rate", toStringSafe(singleOrder.getPrice(),
						"No Price specified"));
				// The peg offset is cast to int, dropping any fraction. Example: 12.7 is sent as
				// 12.
				fields.put("AtMarket", toStringSafe((int) singleOrder.getPegInstructions().getPegOffsetValue(),
						"No At Market Points specified"));				
			}
			
			if (singleOrder.getQuoteID() != null) {
				fields.put("RateID", singleOrder.getQuoteID());
			}
			
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Closes a previously quoted order against an existing position. Each close builder sets
	 * TradeID from the position ID and Stage "C".
	 */
	public class CloseBuilder extends ARequestBuilder {
		public CloseBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		/**
		 * A close needs the position ID, the price and the quote ID; a rejected value fails the
		 * order with the message given.
		 */
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("TradeID", toStringSafe(singleOrder.getFXCMPosID(),
					"No Ticket No specified"));
			fields.put("Rate", toStringSafe(singleOrder.getPrice(),
					"No Price specified"));
			fields.put("RateID", toStringSafe(singleOrder.getQuoteID(),
					"No Quote ID specified"));
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			fields.put("Stage", "C");
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Market close: only the position ID is required, and good-till-date orders need an expiry as
	 * in the market open builder.
	 */
	public class CloseMarketBuilder extends ARequestBuilder {
		public CloseMarketBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("TradeID", toStringSafe(singleOrder.getFXCMPosID(),
					"No Ticket No specified"));
			if (singleOrder.getTimeInForce() != null) {
				if (TimeInForceFactory.GOOD_TILL_DATE == singleOrder.getTimeInForce()) {
					if (singleOrder.getExpireTime() != null) {
						fields.put("EXPIRE_DT", singleOrder.getExpireTime().toString());
					} else if (singleOrder.getExpireDate() != null) {
						fields.put("EXPIRE_DT", new StringBuffer().
								append(singleOrder.getExpireDate().toString()).
								append("-21:00:00").toString());
					} else {
						throw new GenericException("GTD order specified without accompanying ExpireTime or ExpireDate");
					}
				}
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			fields.put("Stage", "C");
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Same rate logic as OpenRangeBuilder, but always with a TradeID and Stage "C" and never SIDE
	 * or trailing fields.
	 */
	public class CloseRangeBuilder extends ARequestBuilder {
		public CloseRangeBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("TradeID", toStringSafe(singleOrder.getFXCMPosID(),
					"No Ticket No specified"));
			
			if ((singleOrder.getPegInstructions() == null) || 
				(singleOrder.getPegInstructions().getPegOffsetValue() == 0.0)) {
				fields.put("Rate3", toStringSafe(singleOrder.getPrice(),
						"No Price specified"));
				fields.put("Rate2", toStringSafe(singleOrder.getStopPx(),
						"No Stop Price specified"));
			} else {
				fields.put("Rate", toStringSafe(singleOrder.getPrice(),
						"No Price specified"));
				fields.put("AtMarket", toStringSafe((int) singleOrder.getPegInstructions().getPegOffsetValue(),
						"No At Market Points specified"));				
			}
						
			if (singleOrder.getQuoteID() != null) {
				fields.put("RateID", singleOrder.getQuoteID());
			}
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			}
			fields.put("Stage", "C");
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Used for CLOSE_LIMIT: a LIMIT on a position with fill-or-kill or immediate-or-cancel.
	 */
	public class CloseLimitBuilder extends ARequestBuilder {
		public CloseLimitBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("TradeID", toStringSafe(singleOrder.getFXCMPosID(),
					"No Ticket No specified"));
			fields.put("Rate", toStringSafe(singleOrder.getPrice(),
					"No Price specified"));
			if (singleOrder.getTimeInForce() != null) {
				fields.put("GTC", singleOrder.getTimeInForce().getLabel());
			} else {
				fields.put("GTC", "Y");
			}
			fields.put("Stage", "C");
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Shared by ENTRY_LIMIT, ENTRY_STOP, STOP_TRAILING_ENTRY and LIMIT_TRAILING_ENTRY. It sends
	 * either fixed rates or peg data, plus SIDE and expiry.
	 */
	public class EntryStopLimitBuilder extends ARequestBuilder {
		public EntryStopLimitBuilder(IFXCMOrdType type) {
			super(type);
		}
		
		/**
		 * A non-zero peg fluctuation is always sent as TrailUpdatePips, whether or not a price was
		 * given.
		 */
		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			PegInstruction pegInstruction = singleOrder.getPegInstructions();
			if (pegInstruction != null) {
				if (pegInstruction.getFXCMPegFluctuatePts() != 0) {
					fields.put("TrailUpdatePips", String.valueOf(pegInstruction.getFXCMPegFluctuatePts()));
				}
			}
    	    // With neither StopPx nor price, the order is pegged. Peg price type 3 sends PEG_TYPE
    	    // "0" and 4 sends "1", and the offset is always sent. With no peg instruction either,
    	    // no rate field is set at all.
    	    if ((singleOrder.getStopPx() == 0.0) && (singleOrder.getPrice() == 0.0)) {
    	    	if (pegInstruction != null) {
    	    		if (pegInstruction.getPegPriceType() == 3) {
					    fields.put("PEG_TYPE", "0");
    	    		} else if (pegInstruction.getPegPriceType() == 4) {
					    fields.put("PEG_TYPE", "1");
    	    		}
				    fields.put("PRICE_OFFSET_PIPS", toStringSafe(pegInstruction.getPegOffsetValue(), "No PegOffsetValue specified"));
    	    	}				
    	    } else {
    	    	// The order type decides which price becomes Rate.
    	    	if ((singleOrder.getOrdType() == OrdTypeFactory.STOP) ||
    	    		(singleOrder.getOrdType() == OrdTypeFactory.STOP_LIMIT)) {
    	    		// Use the StopPx, falling back to the price
    	    		try{
    	    			fields.put("Rate", toStringSafe(singleOrder.getStopPx(),
    	    					"No Price specified"));
    	    		}catch(GenericException e){
    	    			fields.put("Rate", toStringSafe(singleOrder.getPrice(),
    	    					"No Price specified"));
    	    		}
    	    	} else {
					fields.put("Rate", toStringSafe(singleOrder.getPrice(),
							"No Price specified"));
    	    	}
    	    }
    	    
    	    // SIDE comes from toSideStringSafe, so an entry order whose order type is neither STOP
    	    // nor LIMIT fails here.
    	    fields.put("SIDE", toSideStringSafe(mType, singleOrder.getSide(), 
    	    		singleOrder.getOrdType(), "No Side specified"));

    	    if (singleOrder.getTimeInForce() != null) {
    	    	// The good-till-date expiry rules match the market builders, and a missing time in
    	    	// force falls back to GTC "Y".
    	    	if (TimeInForceFactory.GOOD_TILL_DATE == singleOrder.getTimeInForce()) {
					// Effectively they are the same field
					if (singleOrder.getExpireTime() != null) {
						fields.put("EXPIRE_DT", singleOrder.getExpireTime().toString());
					} else if (singleOrder.getExpireDate() != null) {
						fields.put("EXPIRE_DT", new StringBuffer().
								append(singleOrder.getExpireDate().toString()).
								append("-21:00:00").toString());
					} else {
						throw new GenericException("GTD order specified without accompanying ExpireTime or ExpireDate");
					}
					
				}
	            fields.put("GTC", singleOrder.getTimeInForce().getLabel());
    	    } else {
    	    	fields.put("GTC", "Y");
    	    }
		
			return FXCMCommandType.CREATE_ORDER;
		}
	}
	
	/**
	 * Accepts a requote. Build returns right after fill for these orders, so only the fields set
	 * here are sent.
	 */
	public class RequoteBuilder extends ARequestBuilder {
		public RequoteBuilder(IFXCMOrdType type) {
			super(type);
		}

		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			// OrderID
			String quoteId = toStringSafe(singleOrder.getQuoteID(),
					"No Qoute ID specified");
			// Strips the 8-character "Requote-" prefix to get the order ID. Example: "Requote-42"
			// gives "42", while the full quote ID is still sent as RateID.
			fields.put("OrderID", quoteId.substring(8));
			
			// TradeID
			if (singleOrder.getFXCMPosID() != null) {
				fields.put("TradeID", singleOrder.getFXCMPosID());
			}
		
			// Rate
			fields.put("Rate", (singleOrder.getPrice() != 0.0) ? String.valueOf(singleOrder.getPrice()) : "");
			
			// Requote Id
			fields.put("RateID", quoteId);
		
			// The only builder that returns ACCEPT_ORDER instead of CREATE_ORDER.
			return FXCMCommandType.ACCEPT_ORDER;
		}
	}
	
	/**
	 * Used for LIMIT and STOP on an existing position. It always needs a position ID and an
	 * accepted SIDE, and ends with Stage "C".
	 */
	public class StopLimitBuilder extends ARequestBuilder {
		public StopLimitBuilder(IFXCMOrdType type) {
			super(type);
		}

		public FXCMCommandType fill(OrderSingle singleOrder, Map fields) throws GenericException {
			fields.put("TradeID", toStringSafe(singleOrder.getFXCMPosID(),
					"No Ticket No specified"));
			
    	    // With the stored LIMIT or STOP type, the order type must itself be STOP or LIMIT, or
    	    // the side mapping throws.
    	    fields.put("SIDE", toSideStringSafe(mType, singleOrder.getSide(), 
    	    		singleOrder.getOrdType(), "No Side specified"));
    	    
    	    PegInstruction pegInstruction = singleOrder.getPegInstructions();
    	    if ((pegInstruction != null) && (pegInstruction.getFXCMPegFluctuatePts() != 0)) {
    	    	fields.put("TrailUpdatePips", String.valueOf(pegInstruction.getFXCMPegFluctuatePts()));
    	    }
    	    
    	    // The pegged case matches the entry builder: with no StopPx and no price, peg type and
    	    // offset are sent instead of a Rate.
    	    if ((singleOrder.getStopPx() == 0.0) && (singleOrder.getPrice() == 0.0)) {
    	    	if (pegInstruction != null) {
    	    		if (pegInstruction.getPegPriceType() == 3) {
					    fields.put("PEG_TYPE", "0");
    	    		} else if (pegInstruction.getPegPriceType() == 4) {
					    fields.put("PEG_TYPE", "1");
    	    		}
				    fields.put("PRICE_OFFSET_PIPS", toStringSafe(pegInstruction.getPegOffsetValue(),
				    		"No PegOffsetValue specified"));
    	    	}
    	    } else if (singleOrder.getOrdType() == OrdTypeFactory.STOP) {
    	    	// Peg offset first, then StopPx, then the price
    	    	double stopPx = 0;
    	    	// Example: no peg instruction, StopPx 0 and price 1.30 give a Rate of 1.30. A peg
    	    	// offset of 15 would be used before either of them.
    	    	if (pegInstruction != null) {
    	    		stopPx = pegInstruction.getPegOffsetValue();
    	    	}
    	    	if (stopPx == 0.0) {
    	    		stopPx = singleOrder.getStopPx();
    	    	}
    	    	if (stopPx == 0.0) {
    	    		stopPx = singleOrder.getPrice();
    	    	}
		    	fields.put("Rate", toStringSafe(stopPx,
						"No Price specified"));
    	    } else {
		    	fields.put("Rate", toStringSafe(singleOrder.getPrice(),
						"No Price specified"));
    	    }
    	    
			// Stage "C" is added last, after every rate path, so every order through this builder
			// is sent as a close.
			fields.put("Stage", "C");
			
			return FXCMCommandType.CREATE_ORDER;
		}
	}
}
