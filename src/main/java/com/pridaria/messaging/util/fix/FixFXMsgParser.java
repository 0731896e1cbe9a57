/*
 * Turns semicolon-separated text records into account, order, trade, closed-trade, market data,
 * instrument, mail, quote and parameter objects. Batch messages are split on newlines and each
 * line goes to a single-record parser. Most single-record parsers read fields at fixed positions
 * relative to startIdx: single-message callers pass 0, where token 1 holds a message type, and
 * batch callers pass -2, which shifts every field two places left. Field reads go through the
 * *Safe helpers, which turn missing, empty or marker-valued tokens into null or zero. Instrument
 * IDs and timestamps are resolved against the shared session status set by init.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.ExecTypeFactory;
import com.pridaria.fix.FXCMOrdStatusFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.IExecType;
import com.pridaria.fix.IFXCMOrdStatus;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IOrdStatus;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.OrdStatusFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.PriceStream;
import com.pridaria.fix.QuoteTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataSnapshot;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.util.DateTimeFormatterMs;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Holds no per-message state beyond its configuration fields, so one instance can parse many
 * messages; init must run before any parse that resolves a non-zero instrument ID.
 */
public class FixFXMsgParser {

    /**
     * Cached Class object for this parser, filled lazily by the constructor through classForName
     * and used only to obtain the logger.
     */
    static Class fixFXMsgParserClass;

	/**
	 * Maps each order-type constant from FXCMOrdTypeFactory to a standard order type; several keys
	 * share one target, e.g. OPEN, OPEN_REQUOTE, CLOSE and RFQ all map to PREVIOUSLY_QUOTED. Read
	 * through toOrdType, where a key not in the table gives null.
	 */
	private static final Map cOrdTypes;
	/**
	 * Maps each order-status constant to a standard order status, e.g. EXECUTED to FILLED and
	 * REQUOTED to REJECTED; parseOrder uses the value as the order status and toExecType reuses
	 * the same values as the starting exec type.
	 */
	private static final Map cOrdStatuses;

	static {
	    //noinspection unchecked
        cOrdTypes = new HashMap();
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN, OrdTypeFactory.PREVIOUSLY_QUOTED);
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN_PHONE,
                OrdTypeFactory.MARKET);
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN_MARKET,
                OrdTypeFactory.MARKET);
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN_LIMIT,
                OrdTypeFactory.LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN_REQUOTE,
                OrdTypeFactory.PREVIOUSLY_QUOTED);
	    cOrdTypes.put(FXCMOrdTypeFactory.OPEN_RANGE,
                OrdTypeFactory.STOP_LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE, OrdTypeFactory.PREVIOUSLY_QUOTED);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_PHONE,
                OrdTypeFactory.MARKET);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_MARKET,
                OrdTypeFactory.MARKET);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_LIMIT,
                OrdTypeFactory.LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_REQUOTE,
                OrdTypeFactory.PREVIOUSLY_QUOTED);
	    cOrdTypes.put(FXCMOrdTypeFactory.CLOSE_RANGE,
                OrdTypeFactory.STOP_LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.ENTRY_LIMIT,
                OrdTypeFactory.LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.ENTRY_STOP, OrdTypeFactory.STOP);
	    cOrdTypes.put(FXCMOrdTypeFactory.LIMIT, OrdTypeFactory.LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.STOP, OrdTypeFactory.STOP);
	    cOrdTypes.put(FXCMOrdTypeFactory.MARGIN_CALL,
                OrdTypeFactory.MARKET);
	    cOrdTypes.put(FXCMOrdTypeFactory.EQUITY_STOP,
                OrdTypeFactory.MARKET);
	    // Both trailing forms map to PEG, while the trailing entry types below keep LIMIT and
	    // STOP; parseOrder promotes STOP and LIMIT to these trailing forms when a fluctuation
	    // value is present, which changes the mapped order type to PEG.
	    cOrdTypes.put(FXCMOrdTypeFactory.TRAILING_STOP,
                OrdTypeFactory.PEG);
	    cOrdTypes.put(FXCMOrdTypeFactory.TRAILING_LIMIT,
                OrdTypeFactory.PEG);
	    cOrdTypes.put(FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY,
                OrdTypeFactory.LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.STOP_TRAILING_ENTRY,
                OrdTypeFactory.STOP);
        cOrdTypes.put(FXCMOrdTypeFactory.RFQ, OrdTypeFactory.PREVIOUSLY_QUOTED);
	    cOrdTypes.put(FXCMOrdTypeFactory.RANGE_ENTRY, OrdTypeFactory.STOP_LIMIT);
	    cOrdTypes.put(FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY,
                OrdTypeFactory.STOP_LIMIT);

	    //noinspection unchecked
        cOrdStatuses = new HashMap();
	    cOrdStatuses.put(FXCMOrdStatusFactory.WAITING,
                OrdStatusFactory.NEW);
	    cOrdStatuses.put(FXCMOrdStatusFactory.INPROCESS,
                OrdStatusFactory.NEW);
	    cOrdStatuses.put(FXCMOrdStatusFactory.DEALER_INTERVENTION,
                OrdStatusFactory.NEW);
	    cOrdStatuses.put(FXCMOrdStatusFactory.REQUOTED,
                OrdStatusFactory.REJECTED);
	    // EXECUTING maps to STOPPED rather than FILLED; parseOrder and toExecType test for this
	    // EXECUTING/STOPPED pair and then treat the order like a fill.
	    cOrdStatuses.put(FXCMOrdStatusFactory.EXECUTING,
                OrdStatusFactory.STOPPED);
	    cOrdStatuses.put(FXCMOrdStatusFactory.PEDNING_CALCULATED,
                OrdStatusFactory.STOPPED);
	    cOrdStatuses.put(FXCMOrdStatusFactory.PENDING_CANCEL,
                OrdStatusFactory.PENDING_CANCEL);
	    cOrdStatuses.put(FXCMOrdStatusFactory.PENDING_CANCEL_CALCULATED,
                OrdStatusFactory.PENDING_CANCEL);
	    cOrdStatuses.put(FXCMOrdStatusFactory.CANCELLED,
                OrdStatusFactory.CANCELLED);
	    cOrdStatuses.put(FXCMOrdStatusFactory.REJECTED,
                OrdStatusFactory.REJECTED);
	    cOrdStatuses.put(FXCMOrdStatusFactory.EXPIRED,
                OrdStatusFactory.EXPIRED);
	    cOrdStatuses.put(FXCMOrdStatusFactory.EXECUTED,
                OrdStatusFactory.FILLED);
	}

	/**
	 * Session state used to look up securities by ID or symbol, read parameters and supply the
	 * server calendar. The constructor leaves it null and init sets it, so toSecuritySafe with a
	 * non-zero ID, parseInstrument and setInstruments need init first; parseOffer returns null
	 * while it is unset.
	 */
	protected TradingSessionStatusAdj mTradingSessionStatus;

	private final Log mLogger;
	/**
	 * Token value that stands for an unchanged field; toStringSafe treats a token equal to it like
	 * an empty one and returns null. Starts as "!=" and init may replace it from the session
	 * parameters.
	 */
	protected String mNonChangedTag;
    /**
     * When true and the caller's product is 24, order, trade and closed-trade parsing take prices
     * from the alternate rate fields; the constructor sets it to true.
     */
    protected boolean mUseOriginRate;

    public CollateralReport parseAccount(String msg,
                                         String tradingSessionID,
                                         String tradingSessionSubID)
	{
        // Single-message form: startIdx 0 keeps fields at their raw positions, with token 1
        // holding the message type.
        return parseAccount(msg, 0, tradingSessionID, tradingSessionSubID);
    }

    public ClosedPositionReport parseClosedTrade(String msg,
                                                 String tradingSessionID,
                                                 String tradingSessionSubID,
                                                 int product) {
        // Delegates with startIdx 0, so the message type in token 1 is also stored as the report
        // text.
        return parseClosedTrade(msg, 0, tradingSessionID, tradingSessionSubID, product);
    }

    public MarketDataSnapshot parseOffer(String msg,
                                         String tradingSessionID,
                                         String tradingSessionSubID,
                                         int product) {
        // Unlike its siblings, this overload passes startIdx as the last argument.
        return parseOffer(msg, tradingSessionID, tradingSessionSubID, product, 0);
    }

    public ExecutionReportEx parseOrder(String msg,
                                        String tradingSessionID,
                                        String tradingSessionSubID,
                                        int product) {
        // Delegates with startIdx 0; see the private overload for how prices and quantities are
        // derived.
        return parseOrder(msg, 0, tradingSessionID, tradingSessionSubID, product);
    }

    public PositionReport parseTrade(String msg,
                                     String tradingSessionID,
                                     String tradingSessionSubID,
                                     int product) {
        // Delegates with startIdx 0, which enables the message-type checks on token 1 that can
        // return null.
        return parseTrade(msg, 0, tradingSessionID, tradingSessionSubID, product);
    }

    /**
     * Returns null when the message splits into fewer than two tokens; otherwise every field is
     * read by position, and positions beyond the end of the array give null or zero instead of
     * failing. With startIdx -2 the account ID at offset 2 comes from token 0, and end cash at
     * offset 48 from token 46.
     */
    private CollateralReport parseAccount(String msg,
                                          int startIdx,
                                          String tradingSessionID,
                                          String tradingSessionSubID)
	{
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing account message = " + msg);
        }

        CollateralReport cr = null;

        String[] tokens = Util.splitToArray(msg, ";");
        if (tokens.length > 1) {
            cr = new CollateralReport();
            cr.getParties().setFXCMAcctID(toLongSafe(tokens, startIdx + 2));
            cr.setCollRptID(toStringSafe(tokens, startIdx + 3));
            cr.setCashOutstanding(toDoubleSafe(tokens, startIdx + 6));
            cr.setFXCMUsedMargin(toDoubleSafe(tokens, startIdx + 7));
            cr.setFXCMMarginCall(toStringSafe(tokens, startIdx + 8));
            cr.setAccount(toStringSafe(tokens, startIdx + 9));
            cr.getParties().setFXCMTraderLoginId(toStringSafe(tokens, startIdx + 10));
            cr.getParties().setFXCMAcctName(toStringSafe(tokens, startIdx + 11));
	        cr.getParties().setFXCMAcctType(toIntSafe(tokens, startIdx + 15));
            cr.setFXCMUsedMargin3(toDoubleSafe(tokens, startIdx + 17));
            cr.setStartCash(toDoubleSafe(tokens, startIdx + 18));
            cr.setFXCMCashDaily(toDoubleSafe(tokens, startIdx + 19));
            cr.getParties().setFXCMPositionMaintenance(toStringSafe(tokens, startIdx + 36));
            cr.setMarginRatio(toDoubleSafe(tokens, startIdx + 38));
            cr.setQuantity(toDoubleSafe(tokens, startIdx + 41));
            cr.setTradingSessionID(tradingSessionID);
            cr.setTradingSessionSubID(tradingSessionSubID);
            cr.setEndCash(toDoubleSafe(tokens, startIdx + 48));
        }

        return cr;
	}

    /**
     * Builds an execution report in stages: identifiers and price first, then the peg instruction
     * and order type, then status and exec type, then quantities, partial-fill promotion, leaves
     * quantity, order type and stop price, time in force, and finally rate overrides that replace
     * the earlier price. Later stages read values set by earlier ones, so their order matters.
     */
    private ExecutionReportEx parseOrder(String msg,
                                         int startIdx,
                                         String tradingSessionID,
                                         String tradingSessionSubID,
                                         int product)
	{
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug("parsing order message = " + msg);
		}

        ExecutionReportEx er = null;

		String[] tokens = Util.splitToArray(msg, ";");
		if (tokens.length > 1)
		{
            boolean isReject = false;

            // The status field is read before anything else because the value "G" drops the line:
            // the method returns null and the batch parser skips it.
            String statusValue = toStringSafe(tokens, startIdx + 35);

            if ("G".equals(statusValue)) {
                return er;
            }

			er = new ExecutionReportEx();
			er.setOrderID(toStringSafe(tokens, startIdx + 2));
			er.setExecID(toStringSafe(tokens, startIdx + 3));
			er.setClOrdID(toStringSafe(tokens, startIdx + 4));
			er.setSecondaryClOrdID(toStringSafe(tokens, startIdx + 5));
			er.setTransactTime(toTimeSafe(tokens, startIdx + 6));
			er.setLifeTime(toStringSafe(tokens, startIdx + 8));
            // The order price goes to both price and last price; later steps may overwrite them,
            // and the last one applied wins: origin rate at offset 21, peg last price at 30, the
            // rate at 43 and then the rate at 44.
            double price = toDoubleSafe(tokens, startIdx + 9);
            er.setPrice(price); // price
            er.setLastPx(price); // last px
			er.setFXCMPosID(toStringSafe(tokens, startIdx + 11));
			er.getParties().setFXCMAcctID(toLongSafe(tokens, startIdx + 12));
			er.setAccount(toStringSafe(tokens, startIdx + 13));
			TradingSecurity ts = toSecuritySafe(tokens, startIdx + 14);
			er.setInstrument(ts);
			ISide side = toSideSafe(tokens, startIdx + 15);
			er.setSide(side);

            // Lot count at offset 16 times the security's round lot; with a null security the
            // helper gives 0. This quantity feeds the cumulative, last and leaves calculations
            // below.
            double qty = toQtySafe(tokens, startIdx + 16, ts);

			er.getParties().setFXCMTraderLoginId(toStringSafe(tokens, startIdx + 19));
			er.getParties().setFXCMAcctName(toStringSafe(tokens, startIdx + 20));

            double originRate = toDoubleSafe(tokens, startIdx + 21);
            // Only product 24 with mUseOriginRate on replaces the price with the origin rate; the
            // stop price below follows the same rule.
            if (product == 24 && mUseOriginRate) {
                //noinspection SuspiciousNameCombination
                er.setPrice(originRate);
                //noinspection SuspiciousNameCombination
                er.setLastPx(originRate);
            }

			er.getParties().setFXCMAcctType(toIntSafe(tokens, startIdx + 28));

            // Order type falls back to OPEN when offset 34 is missing, empty, the unchanged marker
            // or unknown to the factory.
            IFXCMOrdType fxcmOrdType = toFXCMOrdType(toStringSafe(tokens, startIdx + 34));
            int pegFluctuatePts = toIntSafe(tokens, startIdx + 29);
            double pegOffsetValue = toDoubleSafe(tokens, startIdx + 48);

            // A non-zero fluctuation value marks a trailing order: STOP becomes TRAILING_STOP,
            // LIMIT becomes TRAILING_LIMIT, the trailing entry types and all others keep their
            // type, and every one of them gets a peg instruction.
            if (pegFluctuatePts != 0) {
                if (fxcmOrdType == FXCMOrdTypeFactory.LIMIT_TRAILING_ENTRY
                        || fxcmOrdType == FXCMOrdTypeFactory.STOP_TRAILING_ENTRY) {
                    // SKIP
                } else if (fxcmOrdType == FXCMOrdTypeFactory.STOP) {
                    fxcmOrdType = FXCMOrdTypeFactory.TRAILING_STOP;
                } else if (fxcmOrdType == FXCMOrdTypeFactory.LIMIT) {
                    fxcmOrdType = FXCMOrdTypeFactory.TRAILING_LIMIT;
                }

                PegInstruction pi = new PegInstruction();
                pi.setPegMoveType(0);
                // With a zero price the offset comes from offset 48 as type 1; otherwise the price
                // itself is the offset with type 0. Example: price 1.2500 and peg value 0.0020
                // give offset type 0 and value 1.2500.
                if( price == 0 ){
                    pi.setPegOffsetType(1);
                    pi.setPegOffsetValue(pegOffsetValue);
                } else {
                    pi.setPegOffsetType(0);
                    pi.setPegOffsetValue(price);
                }
                pi.setFXCMPegFluctuatePts(pegFluctuatePts);
                er.setPegInstructions(pi);
                // For pegged orders the last price is taken from offset 30 instead of the order
                // price.
                er.setLastPx(toDoubleSafe(tokens, startIdx + 30));
            } else if (pegOffsetValue != 0) {
                PegInstruction pi = new PegInstruction();
                int pegPriceIndex = startIdx + 53;
                String pegPriceType = toStringSafe(tokens, pegPriceIndex);
                if (pegPriceType != null) {
                    pi.setPegPriceType(toIntSafe(tokens, pegPriceIndex));
                }
                pi.setPegMoveType(0);
                pi.setPegOffsetType(1);
                pi.setPegOffsetValue(pegOffsetValue);
                er.setPegInstructions(pi);
            }

            // Recorded after the promotion above, so a trailing stop or limit is stored in its
            // trailing form.
            er.setFXCMOrdType(fxcmOrdType);

            // Falls back to WAITING when the status field is empty or unknown; "G" never reaches
            // here.
            IFXCMOrdStatus fxcmOrdStatus = toFXCMOrdStatus(statusValue);
			er.setFXCMOrdStatus(fxcmOrdStatus);

            String origClOrdId = toStringSafe(tokens, startIdx + 36);
            er.setOrigClOrdID(origClOrdId);

			// Exec type depends on both the status and whether an original client order ID is
			// present; a non-blank one on a new order means a replacement.
			er.setExecType(toExecType(fxcmOrdStatus, origClOrdId));
			er.setTradingSessionID(tradingSessionID);
			er.setTradingSessionSubID(tradingSessionSubID);

            // A replacement forces the order status to REPLACED instead of the table value.
            if (er.getExecType() == ExecTypeFactory.REPLACED) {
                er.setOrdStatus(OrdStatusFactory.REPLACED);
            } else {
			    er.setOrdStatus((IOrdStatus) cOrdStatuses.get(fxcmOrdStatus));
            }

            // Both quantities are lot counts scaled by the round lot, so a null security makes
            // them 0.
            double orderQty = toQtySafe(tokens, startIdx + 40, ts);
            double lastQty = toQtySafe(tokens, startIdx + 41, ts);

            er.setOrderQty(orderQty);

            // Filled or executing orders count the whole order as done. Otherwise cumulative
            // equals order quantity minus the offset-16 quantity: order 10000 and remaining 4000
            // give cumulative 6000. With no order quantity both stay 0.
            if (er.getOrdStatus() == OrdStatusFactory.FILLED
                    || (fxcmOrdStatus == FXCMOrdStatusFactory.EXECUTING
                            && er.getOrdStatus() == OrdStatusFactory.STOPPED)) {
                er.setCumQty(orderQty);
                if (lastQty == 0) {
                    er.setLastQty(qty);
                } else {
                    er.setLastQty(lastQty);
                }
            } else if (orderQty != 0) {
                er.setCumQty(orderQty - qty);
                er.setLastQty(lastQty);
            } else {
                er.setCumQty(0);
                er.setLastQty(0);
            }

            // These states leave nothing open: rejected, filled, cancelled, or executing.
            if (er.getOrdStatus() == OrdStatusFactory.REJECTED
			    || (er.getOrdStatus() == OrdStatusFactory.FILLED)
                || (er.getFXCMOrdStatus() == FXCMOrdStatusFactory.EXECUTING)
                || (er.getOrdStatus() == OrdStatusFactory.CANCELLED)) {
                isReject = true;
            }

            // Example: status WAITING, order quantity 10000, last 6000: not a closing state and
            // 6000 is below 10000, so the status becomes PARTIALLY_FILLED and the exec type TRADE.
            if (!isReject && lastQty > 0 && lastQty < orderQty) {
                er.setOrdStatus(OrdStatusFactory.PARTIALLY_FILLED);
                er.setExecType(ExecTypeFactory.TRADE);
            }

            // Continuing that example, leaves equal 10000 minus cumulative 6000, so 4000; closing
            // states get 0, and without an order quantity the offset-16 quantity is used.
            if (isReject) {
			    er.setLeavesQty(0);
            } else if (orderQty != 0) {
                er.setLeavesQty(orderQty - er.getCumQty());
            } else {
                er.setLeavesQty(qty);
            }
            // Standard order type from the static table; a type missing from it leaves null. Only
            // a STOP result gets a stop price.
            er.setOrdType(toOrdType(fxcmOrdType));
            if (er.getOrdType() == OrdTypeFactory.STOP) {
                er.setStopPx(price);
                //noinspection SuspiciousNameCombination
                if (product == 24 && mUseOriginRate) {
                    er.setStopPx(originRate);
                }
            }
            // Text is set only for margin call, equity stop or a deleted status.
            er.setText(toExecText(fxcmOrdType, fxcmOrdStatus));
			// Time in force comes from its label at offset 31; an unknown or missing label falls
			// back to a value derived from the order type.
			ITimeInForce tif = TimeInForceFactory.toCodeByLabel(toStringSafe(
                    tokens, startIdx + 31));
            if (tif == null) {
                tif = toTimeInForce(fxcmOrdType);
            }
            // An expired day or good-till-date order is reported as done for day rather than
            // expired.
            if (((tif == TimeInForceFactory.DAY) || (tif == TimeInForceFactory.GOOD_TILL_DATE)) &&
                    (er.getFXCMOrdStatus() == FXCMOrdStatusFactory.EXPIRED)) {
                er.setOrdStatus(OrdStatusFactory.DONE_FOR_DAY);
            }
            er.setTimeInForce(tif);

			// Any exception, including a null security, leaves the currency unset and the report
			// is still returned.
			try {
                er.setCurrency(ts.getCurrency());
			} catch (Exception e) {
				/* ignore! */
			}

            String listId = toStringSafe(tokens, startIdx + 42);
            er.setListID(listId);

            boolean rateUpdated = false;
            // A non-zero rate at offset 43 replaces price, last price and, for stop orders, the
            // stop price, whatever the product or flag.
            double originNonAdjacentRate = toDoubleSafe(tokens, startIdx + 43);
            if (originNonAdjacentRate != 0) {
                //noinspection SuspiciousNameCombination
                er.setPrice(originNonAdjacentRate);
                //noinspection SuspiciousNameCombination
                er.setLastPx(originNonAdjacentRate);
                if (er.getOrdType() == OrdTypeFactory.STOP) {
                    //noinspection SuspiciousNameCombination
                    er.setStopPx(originNonAdjacentRate);
                }
                rateUpdated = true;
            }
            double realOrigRate = toDoubleSafe(tokens, startIdx + 44);
            // A non-zero rate at offset 44 applies only for product 24 with the flag on, and is
            // applied after the offset-43 rate, so it wins when both are present.
            if (realOrigRate != 0 && product == 24 && mUseOriginRate) {
                //noinspection SuspiciousNameCombination
                er.setPrice(realOrigRate);
                //noinspection SuspiciousNameCombination
                er.setLastPx(realOrigRate);
                if (er.getOrdType() == OrdTypeFactory.STOP) {
                    //noinspection SuspiciousNameCombination
                    er.setStopPx(realOrigRate);
                }
                rateUpdated = true;
            }

            // Range entry orders keep an overridden rate with a zero stop price; when no rate was
            // overridden, price comes from offset 49 and stop price from offset 51.
            if (fxcmOrdType == FXCMOrdTypeFactory.RANGE_ENTRY
                    || fxcmOrdType == FXCMOrdTypeFactory.RANGE_TRAILING_ENTRY) {
                if (rateUpdated) {
                    er.setStopPx(0);
                } else {
                    //noinspection SuspiciousNameCombination
                    er.setPrice(toDoubleSafe(tokens, startIdx + 49));
                    //noinspection SuspiciousNameCombination
                    er.setStopPx(toDoubleSafe(tokens, startIdx + 51));
                }
            }

            er.setFXCMContingencyID(toStringSafe(tokens, startIdx + 47));
            // Offset 54 equal to "Y" in any case gives 1; anything else, including a missing
            // field, gives 0.
            er.setOrderPercent("Y".equalsIgnoreCase(toStringSafe(tokens, startIdx + 54)) ? 1 : 0);
            er.setContingencyType(ContingencyTypeFactory.toCode(
                    toStringSafe(tokens, startIdx + 55)));
            er.setSecondaryOrderID(toStringSafe(tokens, startIdx + 56));
            er.setExpireTime(toTimeSafe(tokens, startIdx + 57));
            er.setEffectiveTime(toTimeSafe(tokens, startIdx + 58));
        }

		return er;
	}

    /**
     * Builds a closed position report by position; null for fewer than two tokens. Batch lines
     * arrive with startIdx -2.
     */
    public ClosedPositionReport parseClosedTrade(String msg,
                                                 int startIdx,
                                                 String tradingSessionID,
                                                 String tradingSessionSubID,
                                                 int product) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing closed trade message = " + msg);
        }

        ClosedPositionReport pr = null;

        String[] tokens = Util.splitToArray(msg, ";");
        if (tokens.length > 1) {
            pr = new ClosedPositionReport();

            // Only a single message has the message type at token 1; in batch lines that token is
            // a data field, so the text is left unset.
            if (startIdx == 0) {
                pr.setText(tokens[1]);
            }

            pr.setPosReqType(PosReqTypeFactory.TRADES);
            pr.setFXCMPosID(toStringSafe(tokens, startIdx + 2));
            pr.setPosMaintRptID(toStringSafe(tokens, startIdx + 3));
            pr.getParties().setFXCMAcctID(toLongSafe(tokens, startIdx + 6));
            pr.setAccount(toStringSafe(tokens, startIdx + 7));
            TradingSecurity security = toSecuritySafe(tokens, startIdx + 8);
            pr.setInstrument(security);
            pr.setFXCMPosInterest(toDoubleSafe(tokens, startIdx + 9));
            pr.setFXCMPosCommission(toDoubleSafe(tokens, startIdx + 10));
            pr.setFXCMPosClosePNL(toDoubleSafe(tokens, startIdx + 11));
            pr.setFXCMPosOpenTime(toTimeSafe(tokens, startIdx + 12));
            // The close time doubles as the transaction time.
            pr.setFXCMPosCloseTime(toTimeSafe(tokens, startIdx + 13));
            pr.setTransactTime(toTimeSafe(tokens, startIdx + 13));
            pr.setSettlPrice(toDoubleSafe(tokens, startIdx + 14));
            pr.setFXCMCloseSettlPrice(toDoubleSafe(tokens, startIdx + 16));
            // Side at offset 18 and lot count at 19; the position quantity is null when the
            // security is unknown.
            PositionQty positionQty = toPositionQtySafe(tokens, startIdx + 18, startIdx + 19, security);
            pr.setPositionQty(positionQty);
            pr.getParties().setFXCMTraderLoginId(toStringSafe(tokens, startIdx + 20));
            pr.getParties().setFXCMAcctName(toStringSafe(tokens, startIdx + 21));
            // For product 24 with the flag on, both the open and close settlement prices come from
            // offsets 23 and 24.
            if (product == 24 && mUseOriginRate) {
                pr.setSettlPrice(toDoubleSafe(tokens, startIdx + 23));
            }
            if (product == 24 && mUseOriginRate) {
                pr.setFXCMCloseSettlPrice(toDoubleSafe(tokens, startIdx + 24));
            }

            pr.getParties().setFXCMAcctType(toIntSafe(tokens, startIdx + 26));
            pr.setOrderID(toStringSafe(tokens, startIdx + 27));
            pr.setClOrdID(toStringSafe(tokens, startIdx + 28));
            pr.setSecondaryClOrdID(toStringSafe(tokens, startIdx + 29));
            pr.setFXCMCloseOrderID(toStringSafe(tokens, startIdx + 30));
            pr.setFXCMCloseClOrdID(toStringSafe(tokens, startIdx + 31));
            pr.setFXCMCloseSecondaryClOrdID(toStringSafe(tokens, startIdx + 32));
            pr.setTradingSessionID(tradingSessionID);
            pr.setTradingSessionSubID(tradingSessionSubID);
            // Closed positions always report zero used margin.
            pr.setFXCMUsedMargin(0.0);

            try {
                pr.setCurrency(security.getCurrency());
            } catch (Exception e) {
                /* ignore! */
            }

            String listId = toStringSafe(tokens, startIdx + 33);
            pr.setListID(listId); // Index 33
            String posIdRef = toStringSafe(tokens, startIdx + 34);
            pr.setFXCMPosIDRef(posIdRef); // Index 34
        }

        return pr;
    }

	/**
	 * Builds a market data snapshot, or returns null when the line is too short, the session
	 * status is unset or the instrument ID at offset 2 is not known. Condition codes at offsets 15
	 * and 16 set the bid and ask quote condition and type, and a snapshot is tradeable only when
	 * both sides end up as condition "A" with type 1.
	 */
	public MarketDataSnapshot parseOffer(String msg,
                                         String tradingSessionID,
                                         String tradingSessionSubID,
                                         int product,
                                         int startIdx)
	{
		String[] tokens = Util.splitToArray(msg, ";");

        com.pridaria.fix.pretrade.inner.MarketDataSnapshot snap = null;
		if (tokens.length > 1)
		{
			snap = new com.pridaria.fix.pretrade.inner.MarketDataSnapshot();

            if (mTradingSessionStatus == null) {
                return null;
            }

            TradingSecurityAdj sec = toSecuritySafe(tokens, startIdx + 2);
			if (sec == null) {
                return null;
            }

            snap.setInstrument(sec);
			snap.setQuoteID(toStringSafe(tokens, startIdx + 3));
			// Offset 11 supplies both the general originator and the bid originator.
			snap.setOriginator(toStringSafe(tokens, startIdx + 11));
			snap.setOpenTimestamp(toTimeSafe(tokens, startIdx + 6));
			snap.setBidClose(toDoubleSafe(tokens, startIdx + 7));
			snap.setAskClose(toDoubleSafe(tokens, startIdx + 8));
			snap.setBidId(toStringSafe(tokens, startIdx + 9));
			snap.setAskId(toStringSafe(tokens, startIdx + 10));
			snap.setBidOriginator(toStringSafe(tokens, startIdx + 11));
			snap.setAskOriginator(toStringSafe(tokens, startIdx + 12));
			// The same token feeds both the expire date and the expire time; a missing token
			// leaves both null.
			String s = toStringSafe(tokens, startIdx + 13);
			snap.setBidExpireDate((s == null)
                    ? null
                    : new com.pridaria.fix.UTCDate(s));
			snap.setBidExpireTime((s == null) ? null : new com.pridaria.fix.UTCTimeOnly(s));
			s = toStringSafe(tokens, startIdx + 14);
			snap.setAskExpireDate((s == null) ? null : new com.pridaria.fix.UTCDate(s));
			snap.setAskExpireTime((s == null) ? null : new com.pridaria.fix.UTCTimeOnly(s));

			String ba = toStringSafe(tokens, startIdx + 15);
            if (ba != null) {
                // indexOf picks the case: position 0 gives condition "A" type 0, position 1 gives
                // "A" type 1, position 2 gives "B" type 0. A value not found gives -1 and leaves
                // the defaults, which makes the snapshot untradeable.
                switch ("ITN".indexOf(ba)) {
                    case 0: {
                        snap.setBidQuoteCondition("A");
                        snap.setBidQuoteType(0);
                        break;
                    }
                    case 1: {
                        snap.setBidQuoteCondition("A");
                        snap.setBidQuoteType(1);
                        break;
                    }
                    case 2: {
                        snap.setBidQuoteCondition("B");
                        snap.setBidQuoteType(0);
                        break;
                    }
                }
            }

			ba = toStringSafe(tokens, startIdx + 16);
            if (ba != null) {
                switch ("ITN".indexOf(ba)) {
                    case 0: {
                        snap.setAskQuoteCondition("A");
                        snap.setAskQuoteType(0);
                        break;
                    }
                    case 1: {
                        snap.setAskQuoteCondition("A");
                        snap.setAskQuoteType(1);
                        break;
                    }
                    case 2: {
                        snap.setAskQuoteCondition("B");
                        snap.setAskQuoteType(0);
                        break;
                    }
                }
            }
			snap.setHigh(toDoubleSafe(tokens, startIdx + 17));
			snap.setLow(toDoubleSafe(tokens, startIdx + 18));
            // Except for product 24, the security's adjustments are added: bid adjustment to bid
            // close and to a non-zero low, ask adjustment to ask close and to a non-zero high.
            // Example: bid close 1.2000 with adjustment 0.0002 becomes 1.2002.
            if (product != 24) {
                if (sec.getBidAdjustment() != 0) {
                    snap.setBidClose(snap.getBidClose() + sec.getBidAdjustment());
                    if (snap.getLow() != 0) {
                        snap.setLow(snap.getLow() + sec.getBidAdjustment());
                    }
                }
                if (sec.getAskAdjustment() != 0) {
                    snap.setAskClose(snap.getAskClose() + sec.getAskAdjustment());
                    if (snap.getHigh() != 0) {
                        snap.setHigh(snap.getHigh() + sec.getAskAdjustment());
                    }
                }
            }
            snap.setTradingSessionID(tradingSessionID);
			snap.setTradingSessionSubID(tradingSessionSubID);

            String priceStream = toStringSafe(tokens, startIdx + 22);
            snap.setPriceStream(priceStream);

            // Tradeable only when both sides resolved to the position-1 case above; any other
            // combination counts as rejected.
            boolean isRequestRejected = !"A".equals(snap.getAskQuoteCondition())
                    || 1 != snap.getAskQuoteType()
                    || !"A".equals(snap.getBidQuoteCondition())
                    || 1 != snap.getBidQuoteType();
            snap.setTradeable(!isRequestRejected);
        }

		return snap;
	}

    /**
     * Builds an open position report by position. Returns null for a short line, for a single
     * message of type "D", or when offset 8 parses to zero.
     */
    public PositionReport parseTrade(String msg,
                                     int startIdx,
                                     String tradingSessionID,
                                     String tradingSessionSubID,
                                     int product)
	{
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug("parsing trade message = " + msg);
		}

        PositionReport pr = null;

		String[] tokens = Util.splitToArray(msg, ";");
		if (tokens.length > 1)
		{
			pr = new PositionReport();

            // For a single message, token 1 becomes the text; type "I" with a value at offset 29
            // is reported as "R", and type "D" returns null after the report was created.
            if (startIdx == 0) {
                String msgType = tokens[1];
                pr.setText(msgType);
                String msgID = toStringSafe(tokens, startIdx + 29);
                if ("I".equals(msgType) && msgID != null) {
                    pr.setText("R");
                }
                if ("D".equals(msgType)) {
                    return null;
                }
            }

			// Offset 8 is the same token read below as the security ID, so a line whose ID is
			// missing, unparsable or zero is skipped.
			int qty = toIntSafe(tokens, startIdx + 8);
			if (qty == 0)
			{
				mLogger.debug("skipping dummy trade msg");
				return null;
			}

			pr.setPosReqType(PosReqTypeFactory.POSITIONS);
			pr.setFXCMPosID(toStringSafe(tokens, startIdx + 2));
			pr.setPosMaintRptID(tokens[startIdx + 3]);
			pr.getParties().setFXCMAcctID(toLongSafe(tokens, startIdx + 6));
			pr.setAccount(toStringSafe(tokens, startIdx + 7));
			TradingSecurity security = toSecuritySafe(tokens, startIdx + 8);
			pr.setInstrument(security);
			pr.setFXCMPosInterest(toDoubleSafe(tokens, startIdx + 9));
			pr.setFXCMPosCommission(toDoubleSafe(tokens, startIdx + 10));
			pr.setFXCMPosOpenTime(toTimeSafe(tokens, startIdx + 11));
			pr.setTransactTime(toTimeSafe(tokens, startIdx + 11));
			pr.setSettlPrice(toDoubleSafe(tokens, startIdx + 12));
			PositionQty positionQty = toPositionQtySafe(tokens, startIdx + 14, startIdx + 15,
                    security);
			pr.setPositionQty(positionQty);
			pr.getParties().setFXCMTraderLoginId(toStringSafe(tokens, startIdx + 16));
			pr.getParties().setFXCMAcctName(toStringSafe(tokens, startIdx + 17));
            // For product 24 with the flag on, the settlement price comes from offset 19.
            if (product == 24 && mUseOriginRate) {
			    pr.setSettlPrice(toDoubleSafe(tokens, startIdx + 19));
            }
			// Unlike closed trades, open positions carry a used margin from the message.
			pr.setFXCMUsedMargin(toDoubleSafe(tokens, startIdx + 22));
			pr.getParties().setFXCMAcctType(toIntSafe(tokens, startIdx + 23));
			pr.setOrderID(toStringSafe(tokens, startIdx + 24));
			pr.setClOrdID(toStringSafe(tokens, startIdx + 25));
			pr.setSecondaryClOrdID(toStringSafe(tokens, startIdx + 26));

			try {
                pr.setCurrency(security.getCurrency());
			} catch (Exception e) { /* */ }

			pr.setTradingSessionID(tradingSessionID);
			pr.setTradingSessionSubID(tradingSessionSubID);

            String listId = toStringSafe(tokens, startIdx + 28);
            pr.setListID(listId); // Index 28

            // Offset 29 is the same field tested above to turn type "I" into "R".
            String posIdRef = toStringSafe(tokens, startIdx + 29);
            pr.setFXCMPosIDRef(posIdRef); // Index 29
        }

		return pr;
	}

	/**
	 * Resolves the class once and caches it in the static field, then sets the default unchanged
	 * marker and turns on origin rates; the session status stays null until init.
	 */
	public FixFXMsgParser() {
        Class fixFXMsgParserClassLocal = fixFXMsgParserClass;
        if (fixFXMsgParserClassLocal == null) {
            fixFXMsgParserClassLocal = fixFXMsgParserClass = classForName("com.pridaria.messaging.util.fix.FixFXMsgParser");
        }
        mLogger = Utils.getLog(fixFXMsgParserClassLocal);
		mNonChangedTag = "!=";
        mUseOriginRate = true;
	}

    /**
     * Removes each "0x" together with the two characters after it, four characters in all,
     * repeating until none remain, then drops every non-ASCII character. Example: "a0x41b" becomes
     * "ab". Null gives null, and an exception is logged and gives "empty".
     */
    private String cleanText(String s) {
        if (s == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(s);
        try {
            int idx = sb.indexOf("0x");
            while (idx != -1) {
                sb.replace(idx, idx + 4, "");
                idx = sb.indexOf("0x");
            }

            String text = sb.toString();
            // remove all non ASCII characters
            text = text.replaceAll("[^\\p{ASCII}]", "");
            return text;
        } catch (Exception e) {
            mLogger.error("failed parsing: " + e.getMessage(), e);
            return "empty";
        }
    }

	/**
	 * Starts from the status table value used as an exec type. A filled status, or EXECUTING
	 * mapped to STOPPED, gives TRADE; WAITING or INPROCESS with a non-blank original client order
	 * ID gives REPLACED; any other case keeps the table value, which is null for a status not in
	 * the table.
	 */
	private IExecType toExecType(IFXCMOrdStatus fxcmOrdStatus, String origClOrdId) {
        IExecType execType = (IExecType) cOrdStatuses.get(fxcmOrdStatus);
        if (execType == OrdStatusFactory.FILLED
                || ((fxcmOrdStatus == FXCMOrdStatusFactory.EXECUTING)
                && (execType == OrdStatusFactory.STOPPED))) {
            execType = ExecTypeFactory.TRADE;
        } else {
            boolean isNew = fxcmOrdStatus == FXCMOrdStatusFactory.INPROCESS
                    || fxcmOrdStatus == FXCMOrdStatusFactory.WAITING;
            boolean isReplace = origClOrdId != null && origClOrdId.trim().length() != 0;
            if (isNew && isReplace) {
                execType = ExecTypeFactory.REPLACED;
            }
        }

        return execType;
	}

	/**
	 * Plain lookup in the static table; a type not in the table gives null.
	 */
	public static IOrdType toOrdType(IFXCMOrdType fxcmOrdType) {
        return (IOrdType) cOrdTypes.get(fxcmOrdType);
	}

    /**
     * Absolute lot count times the round lot: token "-3" with round lot 1000 gives 3000. Any
     * exception, such as a null security, gives 0.
     */
    private double toQtySafe(String[] tokens, int i, TradingSecurity sec) {
        double qty = Math.abs(toLongSafe(tokens, i));
        double s = 0;
        try {
            s = qty * sec.getRoundLot();
        } catch (Exception e) { /* ignore! */ }
        return s;
    }

	/**
	 * Converts an absolute amount to whole lots: 25000 with round lot 1000 gives 25, while 25500
	 * leaves a remainder and throws. An unknown offer ID also throws. Fractions of the amount are
	 * dropped before the check.
	 */
	public int absoluteToLots(double tradeableAmount, int offerId) throws GenericException
	{
		TradingSecurityAdj sec = mTradingSessionStatus.getTradingSecurityAdj(offerId);
		if (sec == null)
		{
			throw new GenericException("Incorrect security: " + offerId);
		}
		long roundLot = (long) sec.getRoundLot();
		long amount = (long) tradeableAmount;
		if (amount % roundLot != 0)
		{
			throw new GenericException("Incorrect Amount: " + tradeableAmount);
		}
		return (int) (amount / roundLot);
	}

	/**
	 * Returns 0 when no instrument has the symbol.
	 */
	public int getOfferId(String symbol)
	{
		Instrument sec = mTradingSessionStatus.getSecurity(symbol);
		return (sec != null ? sec.getFXCMSymID() : 0);
	}

	public TradingSessionStatusAdj getTradingSessionStatus()
	{
		return mTradingSessionStatus;
	}

	/**
	 * Must run before parsing that resolves securities or times. A non-empty NON_CHANGED_VALUE
	 * parameter replaces the unchanged marker; otherwise the current marker stays.
	 */
	public void init(TradingSessionStatusAdj sessionStatus) {
		mTradingSessionStatus = sessionStatus;
		String tag = mTradingSessionStatus.getParameterValue("NON_CHANGED_VALUE");
		if (tag != null && tag.length() > 0) {
			mNonChangedTag = tag;
		}
	}

	/**
	 * Multiplies lots by the round lot, using 1 when the offer is unknown or its round lot fails:
	 * 5 lots at 1000 give 5000.0.
	 */
	public double lotsToAbsolute(int amountLots, int offerId)
	{
		TradingSecurity sec = mTradingSessionStatus.getTradingSecurityAdj(offerId);
        long roundLot = 1;
        if (sec != null) {
            try {
                roundLot = (long) sec.getRoundLot();
            } catch (Exception e) { }
        }
		return amountLots * roundLot;
	}

    /**
     * Each newline-separated line is parsed with startIdx -2, and lines that give null are left
     * out, so the array may be shorter than the line count.
     */
    public ClosedPositionReport[] parseClosedTrades(String msg,
                                                    String tradingSessionID,
                                                    String tradingSessionSubID,
                                                    int product) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing closed positions batch message = " + msg);
        }
        List result = new ArrayList();
        String[] tokens = Util.splitToArray(msg, "\n");
        for (int i = 0; i < tokens.length; i++) {
            ClosedPositionReport pos = parseClosedTrade(tokens[i], -2, tradingSessionID,
                    tradingSessionSubID, product);
            if (pos != null) {
                result.add(pos);
            }
        }
        return (ClosedPositionReport[]) result.toArray(new ClosedPositionReport[result.size()]);
    }

    /**
     * Same batch pattern as the other batch parsers: one account per line at startIdx -2, with
     * null results dropped.
     */
    public CollateralReport[] parseInitialAccountRetrieval(
            String msg,
            String tradingSessionID,
            String tradingSessionSubID) {

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("parsing account batch message = " + msg);
		}
        List result = new ArrayList();
		String[] tokens = Util.splitToArray(msg, "\n");
        for (int i = 0; i < tokens.length; i++) {
            CollateralReport collRep = parseAccount(tokens[i], -2, tradingSessionID, tradingSessionSubID);
            if (collRep != null) {
                result.add(collRep);
            }
        }
        return (CollateralReport[]) result.toArray(new CollateralReport[result.size()]);
    }

	/**
	 * Returns null for fewer than two tokens. The ID at offset 2 is looked up in the session, and
	 * any existing entry is passed to fill before the line's own fields are applied; each later
	 * field is set only when its token is present, so missing or unchanged-marked fields leave the
	 * instrument's current value.
	 */
	public TradingSecurityAdj parseInstrument(String msg, int startIdx)
	{
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug("parsing instrument message = " + msg);
		}

		TradingSecurityAdj instrument = null;

		String[] tokens = Util.splitToArray(msg, ";");
		if (tokens.length > 1)
		{
			instrument = new TradingSecurityAdj();
			instrument.setFXCMSymID(toIntSafe(tokens, startIdx + 2));

			TradingSecurityAdj origInstrument = mTradingSessionStatus
					.getTradingSecurityAdj(instrument.getFXCMSymID());
			if (origInstrument != null)
			{
				instrument.fill(origInstrument);
			}

            if (toStringSafe(tokens, startIdx + 6) != null) {
                instrument.setFXCMSymInterestBuy(toDoubleSafe(tokens, startIdx + 6));
            }

            if (toStringSafe(tokens, startIdx + 7) != null) {
                instrument.setFXCMSymInterestSell(toDoubleSafe(tokens, startIdx + 7));
            }

            if (toStringSafe(tokens, startIdx + 11) != null) {
                instrument.setSymbol(toStringSafe(tokens, startIdx + 11));
            }

            if (toStringSafe(tokens, startIdx + 12) != null) {
                instrument.setCurrency(toStringSafe(tokens, startIdx + 12));
            }

            if (toStringSafe(tokens, startIdx + 13) != null) {
                instrument.setRoundLot(toDoubleSafe(tokens, startIdx + 13));
            }

            if (toStringSafe(tokens, startIdx + 14) != null) {
                instrument.setFXCMSymPrecision(toIntSafe(tokens, startIdx + 14));
            }

            if (toStringSafe(tokens, startIdx + 15) != null) {
                instrument.setFXCMSymPointSize(toDoubleSafe(tokens, startIdx + 15));
            }

            if (toStringSafe(tokens, startIdx + 16) != null) {
                instrument.setFXCMSymSortOrder(toIntSafe(tokens, startIdx + 16));
            }

            if (toStringSafe(tokens, startIdx + 17) != null) {
                instrument.setBidAdjustment(toDoubleSafe(tokens, startIdx + 17));
            }

            if (toStringSafe(tokens, startIdx + 18) != null) {
                instrument.setAskAdjustment(toDoubleSafe(tokens, startIdx + 18));
            }

            if (toStringSafe(tokens, startIdx + 20) != null) {
			    instrument.setFXCMSubscriptionStatus(toStringSafe(tokens, startIdx + 20));
            }

            if (toStringSafe(tokens, startIdx + 23) != null) {
                int idProduct = toIntSafe(tokens, startIdx + 23);

			    instrument.setFXCMProductID(idProduct);
                // The product ID from the message is translated to an internal product code: 1 to
                // 4, 2 to 7, 3, 5 and 6 to 2, 4 to 6, and 7 or any other value to 12.
                if (idProduct == 1) {
			        instrument.setProduct(4);
                } else if (idProduct == 2) {
			        instrument.setProduct(7);
                } else if (idProduct == 3) {
			        instrument.setProduct(2);
                } else if (idProduct == 4) {
			        instrument.setProduct(6);
                } else if (idProduct == 5) {
			        instrument.setProduct(2);
                } else if (idProduct == 6) {
			        instrument.setProduct(2);
                } else if (idProduct == 7) {
			        instrument.setProduct(12);
                } else {
			        instrument.setProduct(12);
                }
            }

            // Unlike the other fields, the price stream is always replaced, with 0 and null for
            // missing tokens.
            PriceStream priceStream = new PriceStream(toIntSafe(tokens, startIdx + 24),
                    toStringSafe(tokens, startIdx + 25));
            instrument.setPriceStream(priceStream);

            if (toStringSafe(tokens, startIdx + 27) != null) {
                instrument.setContractMultiplier(toDoubleSafe(tokens, startIdx + 27));
            }

            if (toStringSafe(tokens, startIdx + 29) != null) {
                double distStop = toDoubleSafe(tokens, startIdx + 29);
                instrument.setFXCMCondDistStop(distStop);
            }

            if (toStringSafe(tokens, startIdx + 30) != null) {
                double distLimit = toDoubleSafe(tokens, startIdx + 30);
                instrument.setFXCMCondDistLimit(distLimit);
            }

            if (toStringSafe(tokens, startIdx + 31) != null) {
                double distEntryStop = toDoubleSafe(tokens, startIdx + 31);
                instrument.setFXCMCondDistEntryStop(distEntryStop);
            }

            if (toStringSafe(tokens, startIdx + 32) != null) {
                double distEntryLimit = toDoubleSafe(tokens, startIdx + 32);
                instrument.setFXCMCondDistEntryLimit(distEntryLimit);
            }

            if (toStringSafe(tokens, startIdx + 33) != null) {
                double maxQty = toDoubleSafe(tokens, startIdx + 33);
                instrument.setFXCMMaxQuantity(maxQty);
            }

            if (toStringSafe(tokens, startIdx + 34) != null) {
                double minQty = toDoubleSafe(tokens, startIdx + 34);
                instrument.setFXCMMinQuantity(minQty);
            }

            if (toStringSafe(tokens, startIdx + 35) != null) {
                String tradingStatus = toStringSafe(tokens, startIdx + 35);
                instrument.setFXCMTradingStatus(tradingStatus);
            }

            if (toStringSafe(tokens, startIdx + 38) != null) {
                int factor = toIntSafe(tokens, startIdx + 38);
                instrument.setFactor(factor);
            }
		}
		return instrument;
	}

    /**
     * Fields sit at fixed indices without startIdx. A body starting with the BASE64 marker returns
     * null; otherwise the body is passed through cleanText. A message too short for index 9 still
     * gives a mail with null fields.
     */
    public EMail parseMail(String msg, String tradingSessionID, String tradingSessionSubID) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing mail message = " + msg);
        }
        EMail m = new EMail();

        String[] tokens = Util.splitToArray(msg, ";");

        String text = toStringSafe(tokens, 9);
        // not support !binary data!
        if (text != null && text.startsWith("<BASE64-DATA>")) {
            return null;
        }

        m.setOrigTime(toTimeSafe(tokens, 5));
        m.setFrom(toStringSafe(tokens, 6));
        m.setText(cleanText(text));
        m.setSubject(toStringSafe(tokens, 10));
        m.setEmailThreadID(toStringSafe(tokens, 11));

        m.setTradingSessionID(tradingSessionID);
        m.setTradingSessionSubID(tradingSessionSubID);

        return m;
    }

    /**
     * Each line is parsed at startIdx -2; lines with an unknown instrument or too few tokens are
     * dropped.
     */
    public MarketDataSnapshot[] parseOffers(String msg,
                                            String tradingSessionID,
                                            String tradingSessionSubID,
                                            int product) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing offers message = " + msg);
        }
        List result = new ArrayList();
        String[] tokens = Util.splitToArray(msg, "\n");
        for (int i = 0; i < tokens.length; i++) {
            MarketDataSnapshot offer = parseOffer(tokens[i], tradingSessionID, tradingSessionSubID, product, -2);
            if (offer != null) {
                result.add(offer);
            }
        }
        return (MarketDataSnapshot[]) result.toArray(new MarketDataSnapshot[result.size()]);
    }

    /**
     * Each line is parsed at startIdx -2; since token 1 is not checked in this mode, only short
     * lines and zero IDs are dropped.
     */
    public PositionReport[] parseOpenTrades(String msg,
                                            String tradingSessionID,
                                            String tradingSessionSubID,
                                            int product) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing open positions batch message = " + msg);
        }
        List result = new ArrayList();
        String[] tokens = Util.splitToArray(msg, "\n");
        for (int i = 0; i < tokens.length; i++) {
            PositionReport pos = parseTrade(tokens[i], -2, tradingSessionID, tradingSessionSubID, product);
            if (pos != null) {
                result.add(pos);
            }
        }
        return (PositionReport[]) result.toArray(new PositionReport[result.size()]);
    }

    /**
     * Each line is parsed at startIdx -2; lines with status "G" or too few tokens are dropped.
     */
    public ExecutionReportEx[] parseOrders(String msg,
                                           String tradingSessionID,
                                           String tradingSessionSubID,
                                           int product) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("parsing orders batch message = " + msg);
		}
        List result = new ArrayList();
		String[] tokens = Util.splitToArray(msg, "\n");
        for (int i = 0; i < tokens.length; i++) {
            ExecutionReportEx order =
                    parseOrder(tokens[i], -2, tradingSessionID, tradingSessionSubID, product);
            if (order != null) {
                result.add(order);
            }
        }
        return (ExecutionReportEx[]) result.toArray(new ExecutionReportEx[result.size()]);
	}

	/**
	 * Needs more than six tokens; the name comes from token 2 and the value from token 6, read
	 * raw, so an empty or marker value is kept as is.
	 */
	public Parameter parseParam(String input)
	{
		String[] tokens = Util.splitToArray(input, ";");

		if (tokens.length > 6)
		{
			return new Parameter(tokens[2], tokens[6]);
		}

		return null;
	}

    /**
     * Returns null for fewer than two tokens or message type "D". The quote is always indicative,
     * its transaction time is the current time, and it stays valid until now plus the seconds at
     * index 12.
     */
    public Quote parseRFQ(String input, String tradingSessionID, String tradingSessionSubID) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing rfq message = " + input);
        }

        Quote quote = null;

        String[] tokens = Util.splitToArray(input, ";");
        if (tokens.length > 1) {
            String msgType = tokens[1];

            quote = new Quote();

            if ("D".equals(msgType)) {
                return null;
            }

            quote.setQuoteType(QuoteTypeFactory.INDICATIVE);
            quote.setQuoteRespID(toStringSafe(tokens, 2));
            quote.setQuoteReqID(toStringSafe(tokens, 4));
            quote.setParties(new Parties());
            quote.getParties().setFXCMAcctID(toLongSafe(tokens, 6));
            quote.setAccount(toStringSafe(tokens, 7));

            TradingSecurity ts = toSecuritySafe(tokens, 8);
            quote.setInstrument(ts);

            // An undefined currency is logged and the quote is still returned. A null security
            // leaves the currency unset.
            if (ts != null) {
                try {
                    quote.setCurrency(ts.getCurrency());
                } catch (NotDefinedException e) {
                    mLogger.error(e.getMessage(), e);
                }
            }

            quote.setOrderQty(toDoubleSafe(tokens, 9)); // Index 9

            int validSeconds = toIntSafe(tokens, 12);
            Calendar validUntil = Calendar.getInstance();

            // Zero or missing seconds leave the validity at the current time; toIntSafe returns
            // absolute values, so a negative count also extends it.
            if (validSeconds > 0) {
                validUntil.add(Calendar.SECOND, validSeconds);
            }

            quote.setValidUntilTime(new UTCTimestamp(validUntil.getTime()));
            quote.setOfferPx(toDoubleSafe(tokens, 13));
            quote.setBidPx(toDoubleSafe(tokens, 14));
            quote.setQuoteID(toStringSafe(tokens, 15));
            quote.getParties().setFXCMTraderLoginId(toStringSafe(tokens, 16));
            quote.getParties().setFXCMAcctName(toStringSafe(tokens, 17));
            quote.setTransactTime(new UTCTimestamp());
            quote.setTradingSessionID(tradingSessionID);
            quote.setTradingSessionSubID(tradingSessionSubID);
        }

        return quote;
    }

    /**
     * Each line is "name;value"; when the value itself contains separators, tokens 1 onward are
     * joined again with ";", so "A;b;c" gives name A and value "b;c". Lines with a single token
     * are dropped.
     */
    public Parameter[] parseSystemParameters(String msg) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing system parameters batch message= " + msg);
        }
        List result = new ArrayList();

        String[] strs = Util.splitToArray(msg, "\n");
        for (int i = 0; i < strs.length; i++) {
            String[] tokens = Util.splitToArray(strs[i], ";");
            if (tokens.length == 2) {
                result.add(new Parameter(tokens[0], tokens[1]));
            } else if (tokens.length > 2) {
                StringBuffer value = new StringBuffer();
                for (int j = 1; j < tokens.length; j++) {
                    value.append(tokens[j]);
                    if (j != tokens.length - 1) {
                        value.append(";");
                    }
                }
                result.add(new Parameter(tokens[0], value.toString()));
            }
        }

        return (Parameter[]) result.toArray(new Parameter[result.size()]);
    }

	/**
	 * Clears the session's instruments, then parses each line at startIdx -2. A security already
	 * present under the same ID is updated through fill; otherwise a valid one is added and an
	 * invalid one is only logged at debug level.
	 */
	public void setInstruments(String input) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("parsing initial currency message = " + input);
        }
        mTradingSessionStatus.clearInstruments();

		String[] tokens = Util.splitToArray(input, "\n");
        for (int i = 0; i < tokens.length; i++) {
            TradingSecurityAdj cur = parseInstrument(tokens[i], -2);
            if (cur != null) {
                TradingSecurityAdj origCurrency = mTradingSessionStatus
                        .getTradingSecurityAdj(cur.getFXCMSymID());
                if (origCurrency != null) {
                    origCurrency.fill(cur);
                } else if (cur.isValid()) {
                    mTradingSessionStatus.setSecurity(cur);
                } else {
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("-- skip adding invalid security " + cur);
                    }
                }
            }
        }
	}

    /**
     * Affects only messages parsed after the call.
     */
    public void setUseOriginRate(boolean useOriginRate) {
        mUseOriginRate = useOriginRate;
    }

    /**
     * Missing, empty or marker-valued fields and unparsable text all give 0, so callers cannot
     * tell a true zero from an absent value.
     */
    public double toDoubleSafe(String[] tokens, int index) {
        String value = toStringSafe(tokens, index);
        double result = 0;
        if (value != null) {
            try {
                result = Double.parseDouble(value);
            } catch (Exception e) { /* */
            }
        }
        return result;
    }

    /**
     * Margin call and equity stop take priority over the status; otherwise the status description
     * is used only when the status is deleted, else null.
     */
    public String toExecText(IFXCMOrdType ordType, IFXCMOrdStatus fxcmOrdStatus) {
        String text = null;
        if (ordType == FXCMOrdTypeFactory.MARGIN_CALL) {
            text = "Margin Call";
        } else if (ordType == FXCMOrdTypeFactory.EQUITY_STOP) {
            text = "Equity Stop";
        } else if (fxcmOrdStatus.isDeleted()) {
            text = fxcmOrdStatus.getDesc();
        }
        return text;
    }

    /**
     * Null, empty or unknown values give WAITING, never null.
     */
    public IFXCMOrdStatus toFXCMOrdStatus(String value) {
        IFXCMOrdStatus res = null;
        if ((value != null) && (value.length() > 0)) {
            res = FXCMOrdStatusFactory.toCode(value);
        }
        return (res != null) ? res : FXCMOrdStatusFactory.WAITING;
    }

    /**
     * Null, empty or unknown values give OPEN, never null.
     */
    public IFXCMOrdType toFXCMOrdType(String value) {
        IFXCMOrdType res = null;
        if ((value != null) && (value.length() > 0)) {
            res = FXCMOrdTypeFactory.toCode(value);
        }
        return (res != null) ? res : FXCMOrdTypeFactory.OPEN;
    }

	/**
	 * Returns the absolute value of the parsed number, so "-5" gives 5; missing or unparsable
	 * fields give 0.
	 */
	public int toIntSafe(String[] tokens, int index)
	{
		String value = toStringSafe(tokens, index);
        int result = 0;
		if (value != null)
		{
			try
			{
				result = Math.abs(Integer.parseInt(value));
			}
            catch (Exception e)
			{ /* */
			}
		}
		return result;
	}

	/**
	 * Same rules as toIntSafe for long values: absolute value, 0 when missing or unparsable.
	 */
	public long toLongSafe(String[] tokens, int index)
	{
		String value = toStringSafe(tokens, index);
        long result = 0;
		if (value != null)
		{
			try
			{
				result = Math.abs(Long.parseLong(value));
			}
            catch (Exception e)
			{ /* */
			}
		}
		return result;
	}

    /**
     * Side and lot count are read separately and the quantity is scaled by the round lot; any
     * exception, such as a null security, gives null.
     */
    public PositionQty toPositionQtySafe(String[] tokens, int sideIndex, int qtyIndex,
                                TradingSecurity sec) {
        ISide side = toSideSafe(tokens, sideIndex);
        long qty = toLongSafe(tokens, qtyIndex);
        PositionQty result = null;
        try {
            result = new PositionQty(side, qty * sec.getRoundLot());
        } catch (Exception e) {
            /* ignore! */
        }
        return result;
    }

    /**
     * An ID of 0, including a missing or unparsable field, returns null without touching the
     * session; other IDs are looked up and may also give null.
     */
    public TradingSecurityAdj toSecuritySafe(String[] tokens, int idx)
	{
		TradingSecurityAdj security = null;
		int id = toIntSafe(tokens, idx);
		if (id != 0)
		{
			security = mTradingSessionStatus.getTradingSecurityAdj(id);
		}
		return security;
	}

    /**
     * Only "B" and "S" are recognised; anything else, including a missing field, gives
     * UNDISCLOSED.
     */
    public ISide toSideSafe(String[] tokens, int idx)
	{
		ISide side = SideFactory.UNDISCLOSED;
		String si = toStringSafe(tokens, idx);
		if ("B".equals(si))
		{
			side = SideFactory.BUY;
		}
		else if ("S".equals(si))
		{
			side = SideFactory.SELL;
		}
		return side;
	}

	/**
	 * Null when the index is past the end, or the token is empty or equals the unchanged marker;
	 * otherwise the token unchanged. Every parser reads through this, so the marker acts like a
	 * missing field everywhere.
	 */
	public String toStringSafe(String[] tokens, int i) {
        String result = null;
        String tsi = (tokens.length > i) ? tokens[i] : null;
        if ((tsi != null) && (tsi.length() > 0) && !mNonChangedTag.equals(tsi)) {
            result = tokens[i];
        }
        return result;
	}

    /**
     * The listed types, mostly resting orders, get good-till-cancel; every other type, including
     * null, gets immediate-or-cancel.
     */
    public ITimeInForce toTimeInForce(IFXCMOrdType fxcmOrdType) {
        ITimeInForce tif = null;
        if ((fxcmOrdType == FXCMOrdTypeFactory.ENTRY_LIMIT)
                || (fxcmOrdType == FXCMOrdTypeFactory.ENTRY_STOP)
                || (fxcmOrdType == FXCMOrdTypeFactory.LIMIT)
                || (fxcmOrdType == FXCMOrdTypeFactory.STOP)
                || (fxcmOrdType == FXCMOrdTypeFactory.OPEN_MARKET)
                || (fxcmOrdType == FXCMOrdTypeFactory.CLOSE_MARKET)
                || (fxcmOrdType == FXCMOrdTypeFactory.TRAILING_STOP)) {
            tif = TimeInForceFactory.GOOD_TILL_CANCEL;
        } else {
            tif = TimeInForceFactory.IMMEDIATE_OR_CANCEL;
        }
        return tif;
    }

	/**
	 * Parses with the session's server calendar; a missing field gives null, and any parse
	 * failure, including an unset session, is logged and gives null.
	 */
	public UTCTimestamp toTimeSafe(String[] tokens, int i)
	{
		String tis = toStringSafe(tokens, i);
        UTCTimestamp time = null;
		if (tis != null)
		{
			try
			{
				time = new UTCTimestamp(DateTimeFormatterMs.parseDasDate(tis,
						mTradingSessionStatus.getServerCalendar()));
			}
            catch (Exception e)
			{
				mLogger.error("problem parsing time: " + tis, e);
			}
		}
		return time;
	}

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
     * callers need no checked exception handling.
     */
    public static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return clazz;
    }
}
