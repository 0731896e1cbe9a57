/*
 * Converts between FIX message objects and the VeldeFen trading model in both directions.
 * Collateral reports become account data, securities become instrument information, execution
 * reports become orders and market snapshots become price books. Small mappings cover time in
 * force, side, contingency, order type, peg instructions and timing intervals. The inbound
 * mappings compare against factory singletons by reference and return null for unmapped input;
 * outbound side conversion falls back to UNDISCLOSED. toOrder needs the trading link for
 * instrument lookup and for the orders cache used to attach a parent position. No state is kept
 * between calls.
 */
package unnamed;

import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IFXCMOrdType;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.IOrdType;
import com.pridaria.fix.ISide;
import com.pridaria.fix.ITimeInForce;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.Parties;
import com.pridaria.fix.PegInstruction;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.fix.pretrade.inner.MarketDataSnapshot;
import com.pridaria.fix.trade.ExecutionReport;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An utility class for converting between FXCM objects and VeldeFen trading API types.
 */
public abstract class TradingConverters {
    
    /**
     * Build an account data object from its raw counterpart.
     */
    public static AccountData toAccountData(final CollateralReport rawObject) {
        final AccountData object = new AccountData();
        final Parties rawParties = rawObject.getParties();
        // Concatenating with an empty string turns the FXCM account ID into its string form.
        object.setAccountId("" + rawParties.getFXCMAcctID());
        object.setAccountName(rawObject.getAccount());
        object.setMarginUsed(rawObject.getFXCMUsedMargin());
        // Closed profit/loss is end cash minus start cash plus daily cash, e.g. start 1000, daily
        // 20, end 1050 gives 30.
        object.setClosedProfitLoss(rawObject.getEndCash() - (rawObject.getStartCash() + rawObject.getFXCMCashDaily()));
        object.setBalance(rawObject.getCashOutstanding());
        // Tracking counts as enabled only when position maintenance is exactly "Y".
        object.setTracksEnabled("Y".equals(rawParties.getFXCMPositionMaintenance()));
            
        return object;
    }
    
    
    /**
     * Build an instrument information object from its raw counterpart.
     * @return null if conversion failed (log file contains more details)
     */
    public static InstrumentInformation toInstrumentInformation(final TradingSecurity rawObject, final int symbolKey) {
        try {
            double amountStep;
            
            final boolean isForex = rawObject.isForex();
            
            if (isForex) {
                // Forex steps scale the minimum quantity by symbolKey, e.g. 1 × 1000 = 1000.
                amountStep = rawObject.getFXCMMinQuantity() * symbolKey;
            } else {
                // Other instruments use the larger of minimum quantity and factor, e.g. minimum 1
                // and factor 10 give 10.
                amountStep = Math.max(rawObject.getFXCMMinQuantity(), rawObject.getFactor());
            }
            
            
            // The point size becomes a digit count through -log10 truncated to int, e.g. a point
            // size of 0.0001 gives 4.
            final InstrumentInformation object = new InstrumentInformation(rawObject.getFXCMSymID(), rawObject.getSymbol(), rawObject.getSymbol(), rawObject.getFXCMSymPrecision(), (int) -Math.log10(rawObject.getFXCMSymPointSize()), amountStep);
            object.setAmountStep(amountStep);
            
            // Forex gets an explicit instrument type; other instruments instead take the security
            // currency as base currency.
            if (isForex) {
                object.setInstrumentType(InstrumentType.FOREX);
            } else {
                object.setBaseCurrency(rawObject.getCurrency());
            }
            object.setContractMultiplier(rawObject.getContractMultiplier());
            
            object.setInterestBuy(rawObject.getFXCMSymInterestBuy());
            object.setInterestSell(rawObject.getFXCMSymInterestSell());
            
            return object;
        } catch (NotDefinedException e) {
            // Any getter above may throw NotDefinedException; it is logged as a warning and null
            // is returned.
            Logger.getGlobal().log(Level.WARNING, e.toString());
            return null;
        }
    }
    
    
    /**
     * Build an order object from its raw counterpart.
     */
    public static Order toOrder(final ExecutionReport rawObject, final VeldeFenTradingLink link) {
        // retrieve the instrument information
        final String instrumentSymbol = symbolOf(rawObject.getInstrument());
        // An undefined instrument symbol reaches this lookup as null; with no instrument
        // information the whole conversion returns null.
        final InstrumentInformation instrumentInformation = link.getInstrumentInformation(instrumentSymbol);
        
        
        if (instrumentInformation != null) {
            final OrderTimeInForceType validity = toOrderTimeInForce(rawObject.getTimeInForce());
            // toOrderType and toOrderSide may yield null for unmapped raw values, and the order is
            // built with them anyway.
            final Order object = new Order(toOrderType(rawObject), instrumentInformation, toOrderSide(rawObject.getSide()), rawObject.getOrderQty(), rawObject.getPrice(), 
                    validity, 0, 0, rawObject.getFXCMPosID());
            
            // An expiry date is set only for good-till-date validity and only when the report
            // carries an expire time.
            if (validity == OrderTimeInForceType.GTT) {
                final UTCTimestamp expiryTimestamp = rawObject.getExpireTime();
                
                if (expiryTimestamp != null) {
                    object.setExpiryDate(new Date(expiryTimestamp.getTime()));
                }
            }
        
            // an OrderID of NONE is stored as an empty ID
            final String id = rawObject.getOrderID();
            object.setOrderID("NONE".equals(id) ? "" : id);


            // set client order ID
            object.setClientOrderID(rawObject.getSecondaryClOrdID());
            // The secondary ClOrdID becomes the client order ID, while the primary ClOrdID is kept
            // as the external client ID.
            object.setExtClientID(rawObject.getClOrdID());
        
            // set quantities
            object.setFilledAmount(rawObject.getCumQty());
        
            // contingency type
            object.setContingentType(TradingConverters.toOrderContingentType(rawObject.getContingencyType()));
            
            
            // A contingency ID is linked only when present.
            final String contingencyId = rawObject.getFXCMContingencyID();
            
            if (contingencyId != null) {
                object.addContingencyOrderId(contingencyId);
            }
            
            
            
            // trailing order information
            final PegInstruction pegInstruction = rawObject.getPegInstructions();
            
            if (pegInstruction != null) {
                // fluctuation points: up to 1 means dynamic trailing
                final int trailingPoints = pegInstruction.getFXCMPegFluctuatePts();
                
                // Points of 1 or less mark dynamic trailing with 0.1 fluctuation, e.g. 1 gives
                // DYNAMIC with 0.1 while 5 gives FIXED with 5; zero or negative points leave
                // trailing unset. toPegInstruction encodes the reverse, sending 1 for fluctuation
                // of 1 or less.
                if (trailingPoints > 0) {
                    object.setTrailingType(trailingPoints <= 1 ? TrailingType.DYNAMIC : TrailingType.FIXED);
                    object.setFluctuatePoints(trailingPoints <= 1 ? 0.1 : trailingPoints);
                }
           
            
                final double pegOffset  = pegInstruction.getPegOffsetValue();
                final int pegOffsetType = pegInstruction.getPegOffsetType();
                
                // Only pip offsets are copied, as absolute distances, e.g. -15 becomes 15; rate
                // offsets are ignored here.
                if (pegOffsetType == 1/* PegOffsetType in PIPS*/) {
                    object.setPipsDistance(Math.abs(pegOffset));
                }
            }
            
            // set last price
            object.setLastPrice(rawObject.getLastPx());
            
            // set transaction time (trigger timestamp)
            object.setTransactionTime(new Date(rawObject.getTransactTime().getTime()));
            
            // position tracks
            final PositionWrapper position = link.getOrdersCache().getPosition(instrumentInformation.getSymbol(), object.getTrack());
            // The position is looked up by symbol and track, and becomes the parent only for stop
            // or trailing-peg orders.
            if (position != null && (OrderTypeChecks.isStopOrder(rawObject) || OrderTypeChecks.isTrailingPegOrder(rawObject))) {
                object.setParentPosition(position);
            }
    
            return object;
        }

        return null;
    }
    
    
    /**
     * Build an {@link OrderTimeInForceType} object from its raw counterpart.
     */
    public static OrderTimeInForceType toOrderTimeInForce(final ITimeInForce rawObject) {
        // Matches factory constants by reference; null or any other value yields null.
        if (TimeInForceFactory.IMMEDIATE_OR_CANCEL == rawObject) {
            return OrderTimeInForceType.IOC;
        }
        if (TimeInForceFactory.FILL_OR_KILL == rawObject) {
            return OrderTimeInForceType.FOK;
        }
        if (TimeInForceFactory.GOOD_TILL_CANCEL == rawObject) {
            return OrderTimeInForceType.GTC;
        }
        if (TimeInForceFactory.DAY == rawObject) {
            return OrderTimeInForceType.DAY;
        }
        if (TimeInForceFactory.GOOD_TILL_DATE == rawObject) {
            return OrderTimeInForceType.GTT;
        }
        
        return null;
    }
    
    
    /**
     * Build an OrderSide object from its raw counterpart.
     */
    public static OrderSide toOrderSide(final ISide rawObject) {
        if (SideFactory.BUY == rawObject) {
            return OrderSide.BUY;
        }
        if (SideFactory.SELL == rawObject) {
            return OrderSide.SELL;
        }
        
        return null;
    }

    
    /**
     * Build an OrderContingentType object from its raw counterpart.
     */
    public static OrderContingentType toOrderContingentType(final IContingencyType rawObject) {
        if (ContingencyTypeFactory.ELS == rawObject) {
            return OrderContingentType.ELS;
        }
        if (ContingencyTypeFactory.OCO == rawObject) {
            return OrderContingentType.OCO;
        }
        if (ContingencyTypeFactory.OTO == rawObject) {
            return OrderContingentType.OTO;
        }
        if (ContingencyTypeFactory.OTOCO == rawObject) {
            return OrderContingentType.OTOCO;
        }
        
        return null;
    }
    
    
    /**
     * Build an OrderType object from its raw counterpart.
     */
    public static OrderType toOrderType(final ExecutionReport rawObject) {
        // Both the plain FIX order type and the FXCM-specific type decide the result.
        final IOrdType ordType = rawObject.getOrdType();
        final IFXCMOrdType fxcmType = rawObject.getFXCMOrdType();
        
        if (OrdTypeFactory.MARKET == ordType) {
            return OrderType.MARKET;
        }
        if (OrdTypeFactory.LIMIT == ordType) {
            // A limit that passes the stop or trailing-peg check becomes LIMIT_TP; otherwise it is
            // a plain LIMIT.
            if (OrderTypeChecks.isStopOrder(rawObject) || OrderTypeChecks.isTrailingPegOrder(rawObject)) {
                return OrderType.LIMIT_TP;
            }
            
            
            return OrderType.LIMIT;
        }
        // STOP, FXCM STOP_TRAILING_ENTRY under any plain type, or PEG with trailing stop/limit all
        // count as stops. Each becomes STOP_LOSS when the same checks hold, and otherwise STOP.
        if (OrdTypeFactory.STOP == ordType || FXCMOrdTypeFactory.STOP_TRAILING_ENTRY == fxcmType || 
            (OrdTypeFactory.PEG == ordType && (FXCMOrdTypeFactory.TRAILING_STOP == fxcmType || FXCMOrdTypeFactory.TRAILING_LIMIT == fxcmType))) {
            
            if (OrderTypeChecks.isStopOrder(rawObject) || OrderTypeChecks.isTrailingPegOrder(rawObject)) {
                return OrderType.STOP_LOSS;
            }
            
            
            return OrderType.STOP;
        }
        if (OrdTypeFactory.STOP_LIMIT == ordType) {
            // STOP_LIMIT is only logged and then falls through to null like any other unmapped
            // type.
            TradingUtilities.LOGGER.log(Level.WARNING, "NOT SUPPORTED: STOP_LIMIT order type");
        }
        
        
        return null;
    }
    
    
    /**
     * Translate trading time-frame to seconds.
     */
    public static long intervalToSeconds(final IFXCMTimingInterval intervalType) {
        // Uses equals on the argument, so intervalType must be non-null. TICK maps to 0 and any
        // unlisted interval to -1.
        if (intervalType.equals(FXCMTimingIntervalFactory.TICK)) {
            return 0;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.SEC10)) {
            return 10;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.MIN1)) {
            return 60;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.MIN5)) {
            return 300;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.MIN15)) {
            return 900;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.MIN30)) {
            return 1800;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR1)) {
            return 3600;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR2)) {
            return 7200;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR3)) {
            return 10800;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR4)) {
            return 14400;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR6)) {
            return 21600;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.HOUR8)) {
            return 28800;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.DAY1)) {
            return 24 * 60 * 60;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.WEEK1)) {
            return 24 * 60 * 60 * 7;
        }
        if (intervalType.equals(FXCMTimingIntervalFactory.MONTH1)) {
            // A month is counted as 30 days, i.e. 2,592,000 seconds, which still fits in the int
            // arithmetic before widening.
            return 24 * 60 * 60 * 30;
        }
        
        return -1;
    }
    
    
    /**
     * Returns the symbol of the instrument, or null if it is not defined.
     */
    public static String symbolOf(final Instrument object) {
        try {
            // An undefined symbol is logged and reported as null instead of propagating the
            // exception.
            return object.getSymbol();
        } catch (NotDefinedException e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
        
        
        return null;
    }
    
    
    /**
     * Build a price book object from its raw counterpart.
     */
    public static PriceBook toPriceBook(final MarketDataSnapshot rawObject) {
        String symbol;
        
        try {
            // A missing symbol still produces a price book, keyed by null.
            symbol = rawObject.getInstrument().getSymbol();
        } catch (NotDefinedException e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
            
            symbol = null;
        }
        
        final PriceBook object = new PriceBook(symbol);
        // Integer division by 1000 drops the remainder, e.g. 1699999 becomes 1699.
        object.setTimestamp(rawObject.getTime().getTime() / 1000);
        
        // entry types: "0" bid, "1" offer, "7" high, "8" low
        for (final MarketDataEntry entry : (Collection<MarketDataEntry>) rawObject.getMarketDataEntries()) {
            // Entry types other than those listed above are ignored.
            String type = entry.getMDEntryType();
            
            if (type.equals("0")) {
                // Each bid or offer entry replaces the whole side with one quote, so the last
                // entry of that type wins. Its size is Double.MAX_VALUE when the snapshot is
                // tradeable and 0 otherwise.
                object.setBids(new Quote[] { new Quote(entry.getMDEntryPx(), rawObject.isTradeable() ? Double.MAX_VALUE : 0d) });
            } else if (type.equals("1")) {
                object.setAsks(new Quote[] { new Quote(entry.getMDEntryPx(), rawObject.isTradeable() ? Double.MAX_VALUE : 0d) });
            } else if (type.equals("7")) {
                object.setHigh(entry.getMDEntryPx());
            } else if (type.equals("8")) {
                object.setLow(entry.getMDEntryPx());
            }
        }
        
        
        return object;
    }
    
    
    /**
     * Build an {@link IContingencyType} object from its raw counterpart.
     */
    public static IContingencyType toFxcmContingencyType(final OrderContingentType rawObject) {
        // Reverse of toOrderContingentType; null or unmapped values yield null.
        if (OrderContingentType.ELS == rawObject) {
            return ContingencyTypeFactory.ELS;
        }
        if (OrderContingentType.OCO == rawObject) {
            return ContingencyTypeFactory.OCO;
        }
        if (OrderContingentType.OTO == rawObject) {
            return ContingencyTypeFactory.OTO;
        }
        if (OrderContingentType.OTOCO == rawObject) {
            return ContingencyTypeFactory.OTOCO;
        }
        
        return null;
    }
    
    
    /**
     * Build an {@link ITimeInForce} object from its raw counterpart.
     */
    public static ITimeInForce toFxcmTimeInForce(final OrderTimeInForceType rawObject) {
        if (OrderTimeInForceType.IOC == rawObject) {
            return TimeInForceFactory.IMMEDIATE_OR_CANCEL;
        }
        if (OrderTimeInForceType.FOK == rawObject) {
            return TimeInForceFactory.FILL_OR_KILL;
        }
        if (OrderTimeInForceType.GTC == rawObject) {
            return TimeInForceFactory.GOOD_TILL_CANCEL;
        }
        if (OrderTimeInForceType.DAY == rawObject) {
            return TimeInForceFactory.DAY;
        }
        if (OrderTimeInForceType.GTT == rawObject) {
            return TimeInForceFactory.GOOD_TILL_DATE;
        }
        
        return null;
    }
    
    
    /**
     * Build an {@link ISide} object from its raw counterpart.
     */
    public static ISide toFxcmSide(final OrderSide rawObject) {
        // A switch on a null side throws NullPointerException; any non-BUY/SELL constant maps to
        // UNDISCLOSED.
        switch (rawObject) {
        case BUY:
            return SideFactory.BUY;
            
        case SELL:
            return SideFactory.SELL;    
            
        default:
            return SideFactory.UNDISCLOSED;
        }
    }
    
    
    /**
     * Build an {@link IOrdType} object from its raw counterpart.
     */
    public static IOrdType toFxcmOrdType(final OrderType rawObject) {
        switch (rawObject) {
            case MARKET:
                return OrdTypeFactory.MARKET;

            // LIMIT_TP and STOP_LOSS collapse to plain LIMIT and STOP, so the take-profit and
            // stop-loss distinction is not carried in the FIX type.
            case LIMIT: case LIMIT_TP:
                return OrdTypeFactory.LIMIT;
            
            case STOP: case STOP_LOSS:
                return OrdTypeFactory.STOP;
                
            default:
                // not supported
                return null; 
        }
    }
    
    
    /**
     * Build a {@link PegInstruction} object from its raw counterpart.
     */
    public static PegInstruction toPegInstruction(final Order orderDescr, final double distance, final int priceType) {
        final PegInstruction object = new PegInstruction();
        // The price type comes from the caller; the move type is always 0.
        object.setPegPriceType(priceType);
        object.setPegMoveType(0);
        
        // build peg offset info (0 = rate, 1 = pips)
        if (orderDescr.isPriceAsRate()) {
            object.setPegOffsetType(0);
        } else {
            object.setPegOffsetType(1);
        }
        
        // set distance value
        object.setPegOffsetValue(distance);
        
        // fluctuate distance
        final double fluctuate = orderDescr.getFluctuatePoints();
        // Fluctuation of 1 or less is sent as 1, and larger values are truncated, e.g. 0.1 gives 1
        // and 7.9 gives 7. Zero or negative leaves the field unset.
        if (fluctuate > 0)
            object.setFXCMPegFluctuatePts(fluctuate <= 1 ? 1 : (int)fluctuate);

        
        return object;
    }
    
    
    /**
     * Return the opposite side respect to the specified one.
     */
    public static ISide oppositeSide(final ISide side) {
        // Any side other than BUY or SELL, including null, yields UNDISCLOSED.
        if (side == SideFactory.BUY) {
            return SideFactory.SELL;
        } else if (side == SideFactory.SELL) {
            return SideFactory.BUY;
        }


        return SideFactory.UNDISCLOSED;
    }

}
