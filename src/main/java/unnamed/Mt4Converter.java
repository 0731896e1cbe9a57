/*
 * Converts between the MT4 client API protobuf messages and the VeldeFen trading model, in both
 * directions: incoming orders, quotes, bars, contracts and account states become positions,
 * trades, price books, historical data and instrument details, and outgoing orders, closes,
 * modifications, logons and subscriptions become protobuf requests. Amounts travel as integer
 * hundredths and prices as integers scaled by the instrument's digit count, so most conversions go
 * through toPrice or toRawPrice. Enum switches do not use the protobuf ordinals directly: each
 * goes through a lazily built table that maps an ordinal to a fixed case number, and the table is
 * cached in a volatile static array. The only other shared state is the caller's price-book map,
 * which toPriceBook and mergePriceBook update.
 */
package unnamed;

import com.calravik.client_api.mt4.ClientApiMt4;
import com.calravik.client_api.mt4_router.ClientApiMt4Router;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.AccountOperationTypeWrapper;
import com.veldefen.trade.api.account.AccountOperationsHistoryWrapper;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.HistoricalData;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.position.PositionWrapper;
import android.util.Base64;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;
import com.veldefen.trade.commons.util.InstrumentsUtil;
import com.veldefen.trade.commons.util.MarginCalculationMode;
import com.veldefen.trade.commons.util.Swap3days;
import com.veldefen.trade.commons.util.SwapType;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.trade.commons.util.TradingUtilities;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.time.DayOfWeek;

/**
 * Static conversions between the MT4 client API protobuf messages and the VeldeFen trading model.
 * The class has only static members.
 */
public abstract class Mt4Converter {

    /**
     * Equals 3. It is used to strip the "ND-" prefix and to check id lengths; for example, a
     * 22-character Base64 body gives a total of 25 characters.
     */
    public final static int PREFIX_LENGTH = "ND-".length();
    /**
     * Each table array starts null and is filled on the first call of its matching *Indexes
     * method. Two threads may both build one, but every build puts the same numbers in the same
     * slots, so it does not matter which assignment lands last.
     */
    public static volatile int[] orderTypeIndexMap;
    public static volatile int[] marginCalcIndexMap;
    public static volatile int[] swapTypeIndexMap;
    public static volatile int[] dayOfWeekIndexMap;
    public static volatile int[] protoOrderTypeIndexMap;
    public static volatile int[] orderSideIndexMap;
    public static volatile int[] logonErrorIndexMap;
    public static volatile int[] rejectReasonIndexMap;

    /**
     * Builds a position from an MT4 order. The amount, commission and swap arrive in hundredths
     * and prices in digit-scaled integers. Stop-loss and take-profit prices that
     * TradingUtilities.isValidAmount rejects produce no related order. A nonzero close time marks
     * the position closed.
     */
    public static PositionWrapper toPositionWrapper(
            ClientApiMt4.Order order, VeldeFenTradingLink link) {
        InstrumentInformation instrumentInformation = link.getInstrumentInformation(order.getContract().getSymbol());
        // The track is the numeric MT4 order id in decimal text, for example 12345 becomes
        // "12345". toOrderId parses it back when a close or modify request is built.
        String track = order.getOrderId().getOrderId() + "";
        Date openTime = new Date(order.getOpenTime());
        double amount = order.getAmount() / 100.0;
        OrderSide orderSide = ClientApiMt4.Direction.BUY == order.getDirection() ? OrderSide.BUY : OrderSide.SELL;
        double price = toPriceFor(order.getOpenRate(), instrumentInformation);
        // The commission sign is flipped, so a raw value of 250 becomes -2.5.
        double commission = -1 * order.getCommission() / 100.0;
        double interest = order.getSwap() / 100.0;
        double slPrice = toPriceFor(order.getSl(), instrumentInformation);
        // The protective orders take the opposite side and the full position amount, and they
        // carry the position's track. A stop for a BUY position is therefore a SELL stop-loss.
        Order stopOrder = !TradingUtilities.isValidAmount(slPrice) ? null
                : new Order(OrderType.STOP_LOSS, instrumentInformation, orderSide.getOpposite(), amount, slPrice,
                        OrderTimeInForceType.GTC, 0.0, 0.0, track);
        double tpPrice = toPriceFor(order.getTp(), instrumentInformation);
        Order limitOrder = !TradingUtilities.isValidAmount(tpPrice) ? null
                : new Order(OrderType.LIMIT_TP, instrumentInformation, orderSide.getOpposite(), amount, tpPrice,
                        OrderTimeInForceType.GTC, 0.0, 0.0, track);
        String commissionCurrency = link.getAccountSummary().getAccountCurrency();

        PositionWrapper position = new PositionWrapper(instrumentInformation, track, null,
                openTime, amount, orderSide, price, commission, commissionCurrency, 0.0, interest, null);
        if (stopOrder != null) {
            // The parent is attached before buildOrderId runs. buildOrderId can then resolve the
            // track and add the "sl" suffix for this position-related order.
            stopOrder.setParentPosition(position);
            stopOrder.setOrderID(buildOrderId(stopOrder));
            position.addRelatedOrder(stopOrder);
        }
        if (limitOrder != null) {
            limitOrder.setParentPosition(position);
            limitOrder.setOrderID(buildOrderId(limitOrder));
            position.addRelatedOrder(limitOrder);
        }
        // A close time of zero (the protobuf default) means the order is still open. Any other
        // value records the close time and the close price.
        if (order.getCloseTime() != 0L) {
            position.setClosed(true);
            position.setLastUpdateTime(new Date(order.getCloseTime()));
            position.setCloseMarket(toPriceFor(order.getCloseRate(), instrumentInformation));
        }
        return position;
    }

    /**
     * Builds one fill record. For an open order it uses the open rate, the MT4 direction and the
     * open time. For a closed order it uses the close rate, the opposite direction and the close
     * time, so closing a BUY order is recorded as a SELL trade.
     */
    public static TradeData toTradeData(ClientApiMt4.Order order,
            VeldeFenTradingLink link) {
        InstrumentInformation instrumentInformation = link.getInstrumentInformation(order.getContract().getSymbol());
        double amount = order.getAmount() / 100.0;
        OrderSide side = order.getDirection() == ClientApiMt4.Direction.BUY ? OrderSide.BUY : OrderSide.SELL;
        long priceRaw = order.getOpenRate();
        if (order.getCloseTime() != 0L) {
            priceRaw = order.getCloseRate();
            // The side is inverted on purpose for the closing fill: a SELL order yields BUY, and
            // anything else yields SELL.
            side = order.getDirection() == ClientApiMt4.Direction.SELL ? OrderSide.BUY : OrderSide.SELL;
        }
        double price = toPrice(priceRaw, instrumentInformation.getAllDecimals());
        String orderId = order.getOrderId().getOrderId() + "";
        Date time = order.getCloseTime() != 0 ? new Date(order.getCloseTime()) : new Date(order.getOpenTime());
        // The MT4 order id string is passed both as the trade's id and as its later id argument,
        // so the two always match.
        TradeData data = new TradeData(instrumentInformation, side, amount, price, orderId, time, orderId, null);
        // As in toPositionWrapper, the commission is negated and divided by 100.
        data.setCommission(-order.getCommission() / 100.0);
        data.setCommissionCcy(link.getAccountSummary().getAccountCurrency());
        return data;
    }

    public static ClientApiMt4Router.Request buildRouterRequest(String username, String password,
            long accountNumber) {
        return ClientApiMt4Router.Request.newBuilder().setUserName(username).setPassword(password).setMt4Login(accountNumber).build();
    }

    /**
     * Accepts only "ND-" followed by exactly 22 characters, or by 24 characters ending in "==".
     * These are the unpadded and padded Base64 lengths of 16 bytes. Such a value is turned back
     * into the 36-character UUID text. Any other input, including null, is returned unchanged.
     */
    public static String decodeClientOrderId(String clientOrderId) {
        if (clientOrderId != null && clientOrderId.startsWith("ND-")) {
            int len = clientOrderId.length();
            int minRawLen = PREFIX_LENGTH + 22;
            int maxRawLen = PREFIX_LENGTH + 24;
            if (len == minRawLen || (len == maxRawLen && clientOrderId.endsWith("=="))) {
                try {
                    // Bad Base64 input, or a decoded length under 16 bytes that makes
                    // readLongBigEndian index past the array, lands in the catch below.
                    return "ND-" + base64ToUuid(clientOrderId.substring(PREFIX_LENGTH));
                } catch (Exception e) {
                    System.err.println("Exception occured while decoding " + clientOrderId + " as clientOrderId");
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                    // On failure the encoded value is returned as it is, so the caller still gets
                    // a usable id string.
                    return clientOrderId;
                }
            }
        }
        return clientOrderId;
    }

    /**
     * Shortens "ND-" plus a 36-character UUID text (39 characters) to "ND-" plus 24 Base64
     * characters (27 characters). The result falls in the padded case that decodeClientOrderId
     * accepts, so the two round-trip. Other lengths and null pass through untouched.
     */
    public static String encodeClientOrderId(String clientOrderId) {
        if (clientOrderId != null && clientOrderId.startsWith("ND-")) {
            int len = clientOrderId.length();
            if (len == PREFIX_LENGTH + 36) {
                //including prefix
                try {
                    // UUID.fromString throws IllegalArgumentException for malformed text, and that
                    // exception is caught below.
                    return "ND-" + uuidToBase64(clientOrderId.substring(PREFIX_LENGTH));
                } catch (Exception e) {
                    System.err.println("Exception occured while encoding " + clientOrderId + " as clientOrderId");
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                    return clientOrderId;
                }
            }
        }
        return clientOrderId;
    }

    /**
     * Returns the resolved track, or null when none exists. For position-related orders a suffix
     * marks the role: LIMIT and LIMIT_TP (table values 2 and 3) get "tp", and STOP and STOP_LOSS
     * (4 and 5) get "sl". A stop-loss on track "12345" becomes "12345sl". Market, stop-limit and
     * unmapped types keep the bare track.
     */
    public static String buildOrderId(com.veldefen.trade.commons.order.Order order) {
        String track = resolveTrack(order);
        if (track == null) {
            return null;
        }
        if (order.isRelatedToPosition()) {
            switch (orderTypeIndexes()[order.getOrderType().ordinal()]) {
                case 2:
                case 3:
                    return new StringBuilder(track).append("tp").toString();
                case 4:
                case 5:
                    return new StringBuilder(track).append("sl").toString();
                default:
            }
        }
        return track;
    }

    /**
     * The timescale must be one of the second counts that toBarTimeFrame maps, because any other
     * count yields a null time frame.
     */
    public static ClientApiMt4.BarRequest buildBarRequest(HistoricalChartRequest historicalDataRequest, InstrumentInformation instrumentInformation, long endTime) {
        return ClientApiMt4.BarRequest.newBuilder()
                .setTime(endTime)
                .setBarsNumber(historicalDataRequest.getHistoricalPoints())
                .setTimeFrame(toBarTimeFrame(historicalDataRequest.getTimescale()))
                .setContractId(instrumentInformation.getId())
                .build();
    }

    /**
     * Returns null both for a null result and for a successful logon, so a non-null event always
     * means failure. With the logon-error table, WRONG_PASSWORD (2), ACCOUNT_DISABLED (3) and
     * ACCOUNT_NOT_FOUND (4) get specific errors. ABSENT_ERROR, UNALLOWED_COMPANY and UNRECOGNIZED
     * keep the default LOG_OUT_NOT_AUTHENTICATED.
     */
    public static LoginEvent toLoginEvent(ClientApiMt4.LogonResult logonResult) {
        if (logonResult == null) {
            return null;
        } else if (logonResult.getIsSuccess()) {
            return null;
        } else {
            LoginError error = LoginError.LOG_OUT_NOT_AUTHENTICATED;
            switch (logonErrorIndexes()[logonResult.getError().ordinal()]) {
                case 2:
                    error = LoginError.INCORRECT_USERNAME_OR_PASSWORD;
                    break;
                case 3:
                    error = LoginError.LOG_ON_FAILED_USER_NOT_ACTIVE;
                    break;
                case 4:
                    error = LoginError.AUTHORIZING_USER_FAILED;
            }
            return new LoginEvent(LoginState.LOGIN_FAILED, error, null);
        }
    }

    /**
     * Only a gRPC StatusRuntimeException adds detail: its status description is always copied, and
     * the error is set only for code UNAUTHENTICATED. Other codes give a null error with a
     * description. Any other throwable gives a failed event with a null error and a null
     * description.
     */
    public static LoginEvent exceptionToLoginEvent(Throwable throwable) {
        String description = null;
        LoginError loginError = null;
        if (throwable instanceof StatusRuntimeException) {
            StatusRuntimeException sre = (StatusRuntimeException) throwable;
            Status status = sre.getStatus();
            System.err.println("status" + status);
            description = status.getDescription();
            switch (status.getCode()) {
                case UNAUTHENTICATED:
                    loginError = LoginError.LOG_OUT_NOT_AUTHENTICATED;
            }
        }
        System.err.println(throwable);
        return new LoginEvent(LoginState.LOGIN_FAILED, loginError, description);
    }

    public static ClientApiMt4.Logon buildLogonFromAccount(TradingAccount account) {
        return buildLogon(account.getTradingUsername(), account.getTradingPassword());
    }

    public static ClientApiMt4.Logon buildLogon(String username, String password) {
        // The logon always announces protocol version 1.1 together with the given credentials.
        return ClientApiMt4.Logon.newBuilder().setProtocolVersionMajor(1).setProtocolVersionMinor(1).setUserName(username).setPassword(password).build();
    }

    /**
     * Returns null when the position's track is not a decimal long, because toOrderId fails on it.
     * The request is marked IOC. The volume is sent in hundredths, for example 1.25 lots becomes
     * 125. A null volume leaves the amount at its protobuf default.
     */
    public static ClientApiMt4.OrderCloseRequest buildOrderCloseRequest(PositionWrapper position, Double closingVolume) {
        ClientApiMt4.OrderId id = toOrderId(position.getTrack());
        if (id == null) {
            return null;
        }
        ClientApiMt4.OrderCloseRequest.Builder builder = ClientApiMt4.OrderCloseRequest.newBuilder().setOrderId(
                id)
                .setIoc(true);
        if (closingVolume != null) {
            builder.setAmount(Math.round(closingVolume * 100));
        }
        ClientApiMt4.OrderCloseRequest closeRequest = builder.build();
        return closeRequest;
    }

    /**
     * Wraps one symbol in a contract message. buildQuoteSubscriptions then puts this single
     * subscription into a list.
     */
    public static ClientApiMt4.QuoteSubscription buildQuoteSubscription(String symbol) {
        ClientApiMt4.QuoteSubscription quoteSubscription = ClientApiMt4.QuoteSubscription.newBuilder()
                .setContract(ClientApiMt4.Contract.newBuilder()
                        .setSymbol(symbol))
                .build();
        return quoteSubscription;
    }

    public static final ClientApiMt4.QuoteSubscriptions buildQuoteSubscriptions(String symbol) {
        return ClientApiMt4.QuoteSubscriptions.newBuilder().addQuoteSubscriptions(buildQuoteSubscription(symbol)).build();
    }

    /**
     * Describes closing a position as a GTC market order on the opposite side. It uses the
     * requested volume, or the whole position amount when the volume is null. The given track is
     * used as the order id, the track and the client order id.
     */
    public static com.veldefen.trade.commons.order.Order buildCloseOrder(String track, PositionWrapper position, Double closingVolume) {
        Order order  = new Order(position.getInstrumentInformation());
        order.setAmount(closingVolume != null ? closingVolume : position.getAmount());
        order.setOrderType(OrderType.MARKET);
        order.setOrderDuration(OrderTimeInForceType.GTC);
        order.setOrderSide(position.getDirection() == OrderSide.SELL ? OrderSide.BUY : OrderSide.SELL);
        order.setTrack(track);
        order.setOrderID(track);
        order.setClientOrderID(track);
        return order;
    }

    public static ClientApiMt4.TimePeriod buildTimePeriod(long startTime, long endTime) {
        return ClientApiMt4.TimePeriod.newBuilder().setFromTime(startTime).setToTime(endTime).build();
    }

    /**
     * Looks first at the order's own track and then at its parent position's track. A null or
     * whitespace-only value counts as absent, so "  " falls through. Returns null when neither
     * gives a value or the order is null.
     */
    public static String resolveTrack(com.veldefen.trade.commons.order.Order order) {
        if (order == null) {
            return null;
        }
        String orderTrack = order.getTrack();
        if (orderTrack != null && !orderTrack.trim().isEmpty()) {
            return orderTrack;
        }
        PositionWrapper positionWrapper = order.getParentPosition();
        if (positionWrapper == null) {
            return null;
        }
        String positionTrack = positionWrapper.getTrack();
        if (positionTrack != null && !positionTrack.trim().isEmpty()) {
            return positionTrack;
        }
        return null;
    }

    /**
     * Forex instruments show their symbol. Other instruments show their name, unless that name
     * occurs more than once, in which case the symbol is placed in front. Two CFDs named "Gold"
     * with symbols A1 and A2 become "A1 (Gold)" and "A2 (Gold)". A null count, or a count of 1,
     * keeps the plain name.
     */
    public static String buildDisplayName(InstrumentInformation instrumentInformation, Integer nameOccurenceTime) {
        if (instrumentInformation == null) {
            return null;
        } else if (instrumentInformation.getInstrumentType() == InstrumentType.FOREX) {
            return instrumentInformation.getSymbol();
        } else {
            if (nameOccurenceTime != null && nameOccurenceTime != 1) {
                return new StringBuilder(String.valueOf(instrumentInformation.getSymbol())).append(" (")
                        .append(instrumentInformation.getName()).append(")").toString();
            }
        }
        return instrumentInformation.getName();
    }

    public static boolean isVisible(InstrumentInformation instrumentInformation) {
        return InstrumentsUtil.isVisible(instrumentInformation);
    }

    /**
     * A null symbol or link counts as not visible, so the lookup is never tried on them.
     */
    public static boolean isVisibleSymbol(String requestSymbol, VeldeFenTradingLink link) {
        if (requestSymbol == null || link == null) {
            return false;
        }
        return isVisible(link.getInstrumentInformation(requestSymbol));
    }

    /**
     * Fills eight bytes from the last position backwards, shifting the value right each time.
     * 0x0102030405060708 becomes bytes 01 through 08 at offset to offset+7. The array must have
     * eight bytes free from the offset.
     */
    public static void writeLongBigEndian(long longToWrite, byte[] output, int offset) {
        for (int i = 7; i >= 0; i--) {
            output[offset + i] = (byte) (0xFF & longToWrite);
            longToWrite >>= 8;
        }
    }

    public static ClientApiMt4.Order.Type toProtoOrderType(OrderType orderType) {
        // Only MARKET (1), LIMIT (2) and STOP (4) have protobuf types. LIMIT_TP, STOP_LOSS,
        // STOP_LIMIT and unmapped values return null, so callers building orders must use one of
        // the three mapped types.
        switch (orderTypeIndexes()[orderType.ordinal()]) {
            case 1:
                return ClientApiMt4.Order.Type.MKT;
            case 2:
                return ClientApiMt4.Order.Type.LMT;
            case 4:
                return ClientApiMt4.Order.Type.STP;
            default:
                return null;
        }
    }

    /**
     * Returns the same array when it is null, empty or shorter than newSize. Otherwise it returns
     * a copy of the first newSize elements; equal lengths also produce a copy.
     */
    public static double[] truncateArray(double v[], int newSize) {
        if (v == null || v.length == 0 || v.length < newSize) {
            return v;
        } else {
            return Arrays.copyOf(v, newSize);
        }
    }

    /**
     * Scales an integer price down by 10^decimals. A precomputed table is used when the exponent
     * fits it, and Math.pow is used otherwise. For example, 123456 with 5 decimals gives 1.23456.
     */
    public static double toPrice(long integerValue, int decimals) {
        double res;
        if (decimals < TradingUtilities.NEGATIVE_TEN_POWERS.length) {
            res = integerValue * TradingUtilities.NEGATIVE_TEN_POWERS[decimals];
        } else {
            res = integerValue / Math.pow(10, decimals);
        }
        return res;
    }

    public static double toPriceFor(long integerValue, InstrumentInformation instrumentInformation) {
        return toPrice(integerValue, instrumentInformation.getAllDecimals());
    }

    /**
     * The inverse of toPrice. Rounding the product removes floating error: 1.1 times 100000
     * evaluates slightly above 110000, and rounding returns exactly 110000.
     */
    public static int toRawPrice(double price, int decimals) {
        return (int) Math.round(decimals < TradingUtilities.TEN_POWERS.length ? Math.round(price * TradingUtilities.TEN_POWERS[decimals]) : price * Math.pow(10, decimals));
    }

    // Lazily built ordinal lookups; a constant missing at runtime leaves its slot at 0.
    public static int[] dayOfWeekIndexes() {
        // Every later call returns the cached array without rebuilding it.
        if (dayOfWeekIndexMap != null) {
            return dayOfWeekIndexMap;
        }
        // The array is sized by the protobuf enum's constant count, so every ordinal has a slot.
        // Unlisted slots stay 0, and the switches treat 0 as no match.
        int[] indexesMap = new int[ClientApiMt4.DayOfWeek.values().length];
        try {
            // Sunday through Saturday are numbered 1 to 7 and UNRECOGNIZED is 8. addSessionFrame
            // uses only 1 to 7.
            indexesMap[ClientApiMt4.DayOfWeek.FRIDAY.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.MONDAY.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.SATURDAY.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.SUNDAY.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.THURSDAY.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.TUESDAY.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.UNRECOGNIZED.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.DayOfWeek.WEDNESDAY.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        dayOfWeekIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * Keeps one PriceBook per symbol in the caller's map, holding only the last known high and
     * low. The map must hold PriceBook values keyed by symbol strings. On the first sighting of a
     * symbol it stores a copy of the incoming high and low and leaves the incoming book unchanged.
     */
    public static void mergePriceBook(PriceBook priceBook, Map priceBooks) {
        if (priceBooks == null) {
            return;
        }
        String symbol = priceBook.getInstrumentSymbol();
        if (symbol == null) {
            return;
        }
        PriceBook oldPriceBook = (PriceBook) priceBooks.get(symbol);
        if (oldPriceBook == null) {
            oldPriceBook = new PriceBook(symbol);
            oldPriceBook.setHigh(priceBook.getHigh());
            oldPriceBook.setLow(priceBook.getLow());
            priceBooks.put(symbol, oldPriceBook);
            return;
        }
        // 0.0 means "not sent". A side is filled from the cache only when the cache holds a
        // non-zero value, and the cache is written back when a side was filled or arrived fresh.
        boolean necessaryChange = false;
        // Trace: the cache holds high 1.2 and low 1.1, and the incoming book has high 0 and low
        // 1.05. The high is filled to 1.2, the low stays 1.05, and the cache becomes 1.2 and 1.05.
        if (priceBook.getHigh() == 0.0 && oldPriceBook.getHigh() != 0.0) {
            priceBook.setHigh(oldPriceBook.getHigh());
            necessaryChange = true;
        }
        if (priceBook.getLow() == 0.0 && oldPriceBook.getLow() != 0.0) {
            priceBook.setLow(oldPriceBook.getLow());
            necessaryChange = true;
        } else if (!necessaryChange && priceBook.getHigh() == 0.0 && priceBook.getLow() == 0.0) {
            return;
        }
        oldPriceBook.setHigh(priceBook.getHigh());
        oldPriceBook.setLow(priceBook.getLow());
    }

    /**
     * ABSENT_ERROR is 1, WRONG_PASSWORD 2, ACCOUNT_DISABLED 3, ACCOUNT_NOT_FOUND 4,
     * UNALLOWED_COMPANY 5 and UNRECOGNIZED 6. toLoginEvent maps only 2 to 4 to specific errors.
     */
    public static int[] logonErrorIndexes() {
        if (logonErrorIndexMap != null) {
            return logonErrorIndexMap;
        }
        int[] indexesMap = new int[ClientApiMt4.LogonError.values().length];
        try {
            indexesMap[ClientApiMt4.LogonError.ABSENT_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.LogonError.ACCOUNT_DISABLED.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.LogonError.ACCOUNT_NOT_FOUND.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.LogonError.UNALLOWED_COMPANY.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.LogonError.UNRECOGNIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.LogonError.WRONG_PASSWORD.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        logonErrorIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * Decodes Base64 to 16 bytes. The first eight become the most significant half of the UUID and
     * the next eight the least significant half, the reverse of uuidToBase64. Invalid input
     * throws, and decodeClientOrderId catches that.
     */
    public static String base64ToUuid(String clientOrderId) {
        byte[] reps = Base64.decode(clientOrderId, Base64.DEFAULT);
        UUID u = new UUID(readLongBigEndian(reps, 0), readLongBigEndian(reps, 8));
        return u.toString();
    }

    /**
     * FOREX is 1, CFD 2, FUTURES 3, CFDINDEX 4, CFDLEVERAGE 5 and UNRECOGNIZED 6.
     * toInstrumentInformation sets a margin mode for 1 to 5 only.
     */
    public static int[] marginCalcIndexes() {
        if (marginCalcIndexMap != null) {
            return marginCalcIndexMap;
        }
        int[] indexesMap = new int[ClientApiMt4.MarginCalculation.values().length];
        try {
            indexesMap[ClientApiMt4.MarginCalculation.MARGIN_CALC_CFD.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.MarginCalculation.MARGIN_CALC_CFDINDEX.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.MarginCalculation.MARGIN_CALC_CFDLEVERAGE.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.MarginCalculation.MARGIN_CALC_FOREX.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.MarginCalculation.MARGIN_CALC_FUTURES.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.MarginCalculation.UNRECOGNIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        marginCalcIndexMap = indexesMap;
        return marginCalcIndexMap;
    }

    /**
     * Writes the two UUID halves big-endian into 16 bytes and encodes them without line breaks.
     * The result is 24 ASCII characters ending in "==". Because Base64 output is ASCII, the
     * default-charset String constructor reproduces it exactly.
     */
    public static String uuidToBase64(String clientOrderId) {
        UUID uuid = UUID.fromString(clientOrderId);
        byte[] reps = new byte[16];
        writeLongBigEndian(uuid.getMostSignificantBits(), reps, 0);
        writeLongBigEndian(uuid.getLeastSignificantBits(), reps, 8);
        byte[] base64Bytes = Base64.encode(reps, Base64.NO_WRAP);
        return new String(base64Bytes);
    }

    /**
     * UNDEFINED_TYPE is 1, MKT 2, LMT 3, STP 4 and UNRECOGNIZED 5. toOrder acts only on 3 and 4.
     */
    public static int[] protoOrderTypeIndexes() {
        if (protoOrderTypeIndexMap != null) {
            return protoOrderTypeIndexMap;
        }
        int[] indexesMap = new int[ClientApiMt4.Order.Type.values().length];
        try {
            indexesMap[ClientApiMt4.Order.Type.LMT.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.Order.Type.MKT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.Order.Type.STP.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.Order.Type.UNDEFINED_TYPE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.Order.Type.UNRECOGNIZED.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        protoOrderTypeIndexMap = indexesMap;
        return protoOrderTypeIndexMap;
    }

    /**
     * Numbers each reject reason from 1 to 16 in the order of the messages in rejectReasonMessage.
     * A reason missing from this table stays 0 and falls back to its enum name.
     */
    public static int[] rejectReasonIndexes() {
        if (rejectReasonIndexMap != null) {
            return rejectReasonIndexMap;
        }
        int[] indexesMap = new int[ClientApiMt4.RejectReason.values().length];
        try {
            indexesMap[ClientApiMt4.RejectReason.CHECK_IE_PRICES_FAIL.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.DUPLICATED_ORDER_ID.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.EXCEED_NECESSARY_MARGIN.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.EXPIRATION_IN_PAST.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.INCORRECT_VOLUME.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.INVALID_STOPS.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.MARKET_IS_TRADE_OFF.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.NO_REASON.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.ORDER_ALREADY_CLOSED.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.ORDER_AMOUNT_VIOLATION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.SYMBOL_IS_IN_CLOSE_ONLY.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.SYMBOL_IS_IN_LONG_ONLY.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.TECHNICAL_OR_MARKET_REASON.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.TOO_CLOSE_TO_MARKET.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.TRADING_DISABLED.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.RejectReason.UNRECOGNIZED.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {
        }
        rejectReasonIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * SWAP_BY_POINTS is 1, SWAP_BY_DOLLARS 2, SWAP_BY_INTEREST 3, SWAP_BY_MARGIN_CURRENCY 4,
     * SWAP_NOT_ENABLED 5 and UNRECOGNIZED 6. Only 1 to 5 set a swap type.
     */
    public static int[] swapTypeIndexes() {
        if (swapTypeIndexMap != null) {
            return swapTypeIndexMap;
        }
        int[] indexesMap = new int[ClientApiMt4.SwapType.values().length];
        try {
            indexesMap[ClientApiMt4.SwapType.SWAP_BY_DOLLARS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.SwapType.SWAP_BY_INTEREST.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.SwapType.SWAP_BY_MARGIN_CURRENCY.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.SwapType.SWAP_BY_POINTS.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.SwapType.SWAP_NOT_ENABLED.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[ClientApiMt4.SwapType.UNRECOGNIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        swapTypeIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * Unlike the other tables, this one is indexed by the domain OrderSide enum: BUY is 1 and SELL
     * is 2. toProtoDirection reads it.
     */
    public static int[] orderSideIndexes() {
        if (orderSideIndexMap != null) {
            return orderSideIndexMap;
        }
        int[] indexesMap = new int[com.veldefen.trade.commons.order.OrderSide.values().length];
        try {
            indexesMap[com.veldefen.trade.commons.order.OrderSide.BUY.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderSide.SELL.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        orderSideIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * MARKET is 1, LIMIT 2, LIMIT_TP 3, STOP 4, STOP_LOSS 5 and STOP_LIMIT 6. Both buildOrderId
     * and toProtoOrderType depend on these exact numbers.
     */
    public static int[] orderTypeIndexes() {
        if (orderTypeIndexMap != null) {
            return orderTypeIndexMap;
        }
        int[] indexesMap = new int[OrderType.values().length];
        try {
            indexesMap[OrderType.LIMIT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderType.LIMIT_TP.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderType.MARKET.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderType.STOP.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderType.STOP_LIMIT.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        try {
            indexesMap[OrderType.STOP_LOSS.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        orderTypeIndexMap = indexesMap;
        return indexesMap;
    }

    /**
     * Works in two passes. The first counts how often each name appears, and the second renames
     * through buildDisplayName. Counting must finish before renaming, because renaming changes the
     * names being counted. Three non-forex instruments named "Oil" all end up as "SYMBOL (Oil)".
     * Null entries are skipped, and forex entries still add to the counts.
     */
    public static void disambiguateNames(List<InstrumentInformation> instruments) {
        if (instruments == null) {
            return;
        }
        HashMap<String, Integer> map = new HashMap<>();
        for (InstrumentInformation instrumentInformation : instruments) {
            if (instrumentInformation == null) {
                continue;
            }
            Integer occurenceTime = map.get(instrumentInformation.getName());
            if (occurenceTime == null) {
                occurenceTime = 1;
            } else {
                occurenceTime += 1;
            }
            map.put(instrumentInformation.getName(), occurenceTime);
        }
        for (InstrumentInformation instrumentInformation : instruments) {
            if (instrumentInformation == null) {
                continue;
            }
            String newName = buildDisplayName(instrumentInformation, map.get(instrumentInformation.getName()));
            instrumentInformation.setName(newName);
        }
    }

    /**
     * Maps the protobuf day through the day table onto java.time.DayOfWeek and appends a frame
     * with the start and end unchanged. UNRECOGNIZED (8) and unmapped days (0) append nothing, so
     * the list can be shorter than the input.
     */
    public static void addSessionFrame(List<TradingSessionFrame> sessionFrames, ClientApiMt4.SessionFrame frame) {
        switch (dayOfWeekIndexes()[frame.getDay().ordinal()]) {
            case 1:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.SUNDAY, frame.getStart(), frame.getEnd()));
                break;
            case 2:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.MONDAY, frame.getStart(), frame.getEnd()));
                break;
            case 3:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.TUESDAY, frame.getStart(), frame.getEnd()));
                break;
            case 4:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.WEDNESDAY, frame.getStart(), frame.getEnd()));
                break;
            case 5:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.THURSDAY, frame.getStart(), frame.getEnd()));
                break;
            case 6:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.FRIDAY, frame.getStart(), frame.getEnd()));
                break;
            case 7:
                sessionFrames.add(new TradingSessionFrame(DayOfWeek.SATURDAY, frame.getStart(), frame.getEnd()));
                break;
        }
    }

    /**
     * Changes one protective level of a position. The order id comes from the parent position's
     * track. Both levels are first zeroed, and then a limit order writes take-profit while any
     * other order writes stop-loss. When isNewPrice is false the chosen field gets -1, the same
     * value toOrderModifyRequest sends for an absent level.
     */
    public static ClientApiMt4.OrderModifyRequest toPositionModifyRequest(Order order, boolean isNewPrice) {
        ClientApiMt4.OrderModifyRequest.Builder builder = ClientApiMt4.OrderModifyRequest.newBuilder();
        int decimals = order.getInstrumentInformation().getAllDecimals();
        builder.setOrderId(toOrderId(order.getParentPosition().getTrack()));
        builder.setExpiration(0L);
        {
            int priceRaw = isNewPrice ? toRawPrice(order.getPrice(), decimals) : -1;
            builder.setSl(0);
            builder.setTp(0);
            if (order.isLimit()) {
                builder.setTp(priceRaw);
            } else {
                builder.setSl(priceRaw);
            }
        }
        return builder.build();
    }

    /**
     * The inverse of writeLongBigEndian: it shifts in eight bytes, most significant first. The &
     * 0xFF stops sign extension; without it, byte 0xFF would become -1 and set all higher bits.
     */
    public static long readLongBigEndian(byte[] buf, int offset) {
        long longToWrite = 0L;
        for (int i = 0; i < 8; i++) {
            longToWrite = (longToWrite << 8) | (buf[offset + i] & 0xFF);
        }
        return longToWrite;
    }

    /**
     * Builds a fully loaded instrument from a contract description. The instrument is visible
     * unless its mode is TRADE_NO. The profit calculation picks the instrument type and currency;
     * types other than forex, CFD and futures leave both unset.
     */
    public static InstrumentInformation toInstrumentInformation(ClientApiMt4.ContractInfo contractInfo,
            VeldeFenTradingLink link) {
        String symbol = contractInfo.getContract().getSymbol();
        InstrumentInformation instrument = new InstrumentInformation(contractInfo.getContractId(),
                symbol, contractInfo.getSymbolName());
        instrument.setAllDecimals(contractInfo.getDigits());
        instrument.setPipDecimals(contractInfo.getSpreadScale());
        instrument.setMinOrderSize(contractInfo.getMinAmount());
        instrument.setAmountStep(contractInfo.getIncrementAmount());
        instrument.setMaxOrderSize(contractInfo.getMaxAmount());
        instrument.setContractMultiplier(contractInfo.getContractSize());
        instrument.setVisible(contractInfo.getMode() != ClientApiMt4.TradeMode.TRADE_NO);
        ClientApiMt4.ProfitCalculation calc = contractInfo.getProfitCalculation();
        if (calc == ClientApiMt4.ProfitCalculation.PROFIT_CALC_FOREX) {
            instrument.setInstrumentType(InstrumentType.FOREX);
            // For forex the currency is characters 3 to 5 of the symbol, so "EURUSD" gives "USD".
            // The symbol must have at least six characters.
            instrument.setBaseCurrency(symbol.substring(3, 6));
        } else if (calc == ClientApiMt4.ProfitCalculation.PROFIT_CALC_CFD) {
            instrument.setBaseCurrency(contractInfo.getCurrency());
            instrument.setInstrumentType(InstrumentType.CFD);
        } else if (calc == ClientApiMt4.ProfitCalculation.PROFIT_CALC_FUTURES) {
            instrument.setBaseCurrency(contractInfo.getCurrency());
            instrument.setInstrumentType(InstrumentType.FUTURE);
            // Futures profit per unit is tick price divided by tick size, for example 12.5 / 0.25
            // = 50. A zero tick size gives 0, and a NaN result is also replaced by 0.
            double profitMultiplier = contractInfo.getTickSize() != 0 ? contractInfo.getTickPrice() / contractInfo.getTickSize() : 0.0;
            profitMultiplier = !Double.isNaN(profitMultiplier) ? profitMultiplier : 0.0;
            instrument.setProfitMultiplier(profitMultiplier);
        }
        instrument.setStopsLevel(contractInfo.getStopsLevel());
        instrument.setSessions(toSessions(contractInfo));
        ClientApiMt4.SwapValues swap = contractInfo.getSwap();
        // Short swap feeds interestSell and long swap feeds interestBuy.
        double interestSell = swap.getSwapShort();
        double interstBuy = swap.getSwapLong();
        instrument.setInterestBuy(interstBuy);
        instrument.setInterestSell(interestSell);
        MarginCalculationMode modeMarginCalculation = null;
        switch (marginCalcIndexes()[contractInfo.getMarginCalculation().ordinal()]) {
            case 1:
                modeMarginCalculation = MarginCalculationMode.MARGIN_CALC_FOREX;
                break;
            case 2:
                modeMarginCalculation = MarginCalculationMode.MARGIN_CALC_CFD;
                break;
            case 3:
                modeMarginCalculation = MarginCalculationMode.MARGIN_CALC_FUTURES;
                break;
            case 4:
                modeMarginCalculation = MarginCalculationMode.MARGIN_CALC_CFDINDEX;
                break;
            case 5:
                modeMarginCalculation = MarginCalculationMode.MARGIN_CALC_CFDLEVERAGE;
                break;
        }
        if (modeMarginCalculation != null) {
            instrument.setMarginCalculationMode(modeMarginCalculation);
        }
        Swap3days swap3Days = null;
        // The raw integer counts days from Sunday (0) to Saturday (6). Any other value leaves the
        // instrument's default triple-swap day.
        switch (contractInfo.getSwap3Days()) {
            case 0:
                swap3Days = Swap3days.SUNDAY;
                break;
            case 1:
                swap3Days = Swap3days.MONDAY;
                break;
            case 2:
                swap3Days = Swap3days.TUESDAY;
                break;
            case 3:
                swap3Days = Swap3days.WEDNESDAY;
                break;
            case 4:
                swap3Days = Swap3days.THURSDAY;
                break;
            case 5:
                swap3Days = Swap3days.FRIDAY;
                break;
            case 6:
                swap3Days = Swap3days.SATURDAY;
                break;
        }
        if (swap3Days != null) {
            instrument.setSwap3Days(swap3Days);
        }
        SwapType swapType = null;
        switch (swapTypeIndexes()[contractInfo.getSwapType().ordinal()]) {
            case 1:
                swapType = SwapType.SWAP_BY_POINTS;
                break;
            case 2:
                swapType = SwapType.SWAP_BY_DOLLARS;
                break;
            case 3:
                swapType = SwapType.SWAP_BY_INTERES;
                break;
            case 4:
                swapType = SwapType.SWAP_BY_MARGIN_CURRENCY;
                break;
            case 5:
                swapType = SwapType.SWAP_DISABLED;
                break;
        }
        if (swapType != null) {
            instrument.setSwapType(swapType);
        }
        // Characters after the sixth become the currency ending, for example "EURUSD.x" gives
        // ".x". Six-character symbols set none.
        if (symbol.length() > 6) {
            instrument.setCurrencyEnding(symbol.substring(6));
        }
        // A TRADE_NO mode or REQUEST execution disables both sides. Long-only contracts disable
        // only the bid side, so buying at the ask remains possible.
        if (contractInfo.getMode() == ClientApiMt4.TradeMode.TRADE_NO || contractInfo.getExecType() == ClientApiMt4.ExecType.REQUEST) {
            instrument.setBidTradable(false);
            instrument.setAskTradable(false);
        } else if (contractInfo.getLongOnly()) {
            instrument.setBidTradable(false);
        }
        instrument.setFullyLoaded(true);
        return instrument;
    }

    /**
     * Only BALANCE and CREDIT operations are converted; every other type returns null. The amount
     * is scaled by the precision and then truncated to long, so raw 12345 at precision 2 gives
     * 123.45 and then 123.
     */
    public static com.veldefen.trade.api.account.AccountOperationsHistoryWrapper toAccountOperationWrapper(ClientApiMt4.AccountOperation operation, int precision) {
        AccountOperationsHistoryWrapper anOperation = null;
        ClientApiMt4.AccountOperationType accOperation = operation.getOperationType();
        if (accOperation == ClientApiMt4.AccountOperationType.BALANCE) {
            anOperation = new AccountOperationsHistoryWrapper(operation.getCurrencyCode(), operation.getOperDate(), (long) toPrice(operation.getAmount(), precision), operation.getComment(), AccountOperationTypeWrapper.BALANCE);
        } else if (accOperation == ClientApiMt4.AccountOperationType.CREDIT) {
            anOperation = new AccountOperationsHistoryWrapper(operation.getCurrencyCode(), operation.getOperDate(), (long) toPrice(operation.getAmount(), precision), operation.getComment(), AccountOperationTypeWrapper.CREDIT);
        }
        return anOperation;
    }

    /**
     * Starts from the link's current account summary and overwrites the currency, balance, margin,
     * profit and credit. The balance excludes credit: a balance of 100000 and credit of 20000 at
     * scale 2 gives 800.0.
     */
    public static com.veldefen.trade.api.account.AccountData toAccountData(ClientApiMt4.AccountState state,
            VeldeFenTradingLink link) {
        AccountData data = new AccountData();
        data.update(link.getAccountSummary());
        data.setAccountCurrency(state.getCurrencyCode());
        int precision = state.getAmountScale();
        data.setBalance(toPrice((state.getBalance() - state.getCredit()), precision));
        data.setMarginUsed(toPrice(state.getMargin(), precision));
        data.setNetProfitLoss(toPrice(state.getProfit(), precision));
        data.setCredit(toPrice(state.getCredit(), precision));
        data.setAmountScale(precision);
        return data;
    }

    /**
     * The amount is rounded to hundredths, so 0.5 lots becomes 50. The open rate is sent only for
     * non-market types. A missing take-profit or stop-loss is sent as 0. The order type must be
     * market, limit or stop, because the other types map to null.
     */
    public static ClientApiMt4.Order toProtoOrder(com.veldefen.trade.commons.order.Order order) {
        com.calravik.client_api.mt4.ClientApiMt4.Order.Builder builder = ClientApiMt4.Order.newBuilder();
        int decimals = order.getInstrumentInformation().getAllDecimals();
        String symbol = order.getInstrumentInformation().getSymbol();
        builder.setContract(ClientApiMt4.Contract.newBuilder().setSymbol(symbol)).setDirection(toProtoDirection(order.getOrderSide())).setAmount(Math.round(order.getAmount() * 100)).setType(toProtoOrderType(order.getOrderType()));
        if (builder.getType() != ClientApiMt4.Order.Type.MKT) {
            builder.setOpenRate(toRawPrice(order.getPrice(), decimals));
        }
        com.veldefen.trade.commons.order.Order takeProfitOrder = order.getLimitOrder();
        builder.setTp(takeProfitOrder != null ? toRawPrice(takeProfitOrder.getPrice(), decimals) : 0);
        com.veldefen.trade.commons.order.Order slOrder = order.getStopOrder();
        builder.setSl(slOrder != null ? toRawPrice(slOrder.getPrice(), decimals) : 0);
        OrderTimeInForceType duration = order.getOrderDuration();
        // Only GTT and GTD carry an expiration, so such orders must have a non-null expiry date.
        // Other durations leave the protobuf default.
        if (OrderTimeInForceType.GTT.equals(duration) || OrderTimeInForceType.GTD.equals(duration)) {
            builder.setExpiration(order.getExpiryDate().getTime());
        }
        // The client order id goes into the comment, shortened by encodeClientOrderId. toOrder
        // decodes it again when the order comes back.
        builder.setComment(encodeClientOrderId(order.getClientOrderID()));
        ClientApiMt4.Order protoOrder = builder.build();
        return protoOrder;
    }

    /**
     * Returns null when the track does not parse as a long; this includes a null track, since
     * Long.parseLong(null) throws NumberFormatException.
     */
    public static ClientApiMt4.OrderId toOrderId(String track) {
        long number = 0L;
        try {
            number = Long.parseLong(track);
        } catch (Exception e) {
            System.err.println("Error occured for" + track);
            return null;
        }
        return ClientApiMt4.OrderId.newBuilder().setOrderId(number).build();
    }

    /**
     * The order id must be decimal text; unlike toOrderId, a parse failure here propagates to the
     * caller. The take-profit, stop-loss and expiration fields get -1 when absent, where
     * toProtoOrder would use 0.
     */
    public static ClientApiMt4.OrderModifyRequest toOrderModifyRequest(Order order) {
        com.calravik.client_api.mt4.ClientApiMt4.OrderModifyRequest.Builder builder = ClientApiMt4.OrderModifyRequest.newBuilder();
        int decimals = order.getInstrumentInformation().getAllDecimals();
        long internalId = Long.parseLong(order.getOrderID());
        builder.setOrderId(ClientApiMt4.OrderId.newBuilder().setOrderId(internalId));
        if (toProtoOrderType(order.getOrderType()) != ClientApiMt4.Order.Type.MKT) {
            builder.setOpenRate(toRawPrice(order.getPrice(), decimals));
        }
        com.veldefen.trade.commons.order.Order takeProfitOrder = order.getLimitOrder();
        builder.setTp(takeProfitOrder != null ? toRawPrice(takeProfitOrder.getPrice(), decimals) : -1);
        com.veldefen.trade.commons.order.Order slOrder = order.getStopOrder();
        builder.setSl(slOrder != null ? toRawPrice(slOrder.getPrice(), decimals) : -1);
        OrderTimeInForceType duration = order.getOrderDuration();
        if (OrderTimeInForceType.GTT.equals(duration) || OrderTimeInForceType.GTD.equals(duration)) {
            builder.setExpiration(order.getExpiryDate().getTime());
        } else {
            builder.setExpiration(-1L);
        }
        ClientApiMt4.OrderModifyRequest request = builder.build();
        return request;
    }

    public static ClientApiMt4.Direction toProtoDirection(OrderSide orderSide) {
        // Returns null for any side that is missing from the side table.
        switch (orderSideIndexes()[orderSide.ordinal()]) {
            case 1:
                return ClientApiMt4.Direction.BUY;
            case 2:
                return ClientApiMt4.Direction.SELL;
        }
        return null;
    }

    /**
     * The period is in seconds: 60 maps to MINUTE_1, 3600 to HOUR_1 and 2592000 (30 days) to
     * MONTH. Any other count, such as 120, returns null.
     */
    public static ClientApiMt4.BarTimeFrame toBarTimeFrame(long historicalPointPeriod) {
        switch ((int) historicalPointPeriod) {
            case 60:
                return ClientApiMt4.BarTimeFrame.MINUTE_1;
            case 300:
                return ClientApiMt4.BarTimeFrame.MINUTE_5;
            case 900:
                return ClientApiMt4.BarTimeFrame.MINUTE_15;
            case 1800:
                return ClientApiMt4.BarTimeFrame.MINUTE_30;
            case 3600:
                return ClientApiMt4.BarTimeFrame.HOUR_1;
            case 14400:
                return ClientApiMt4.BarTimeFrame.HOUR_4;
            case 86400:
                return ClientApiMt4.BarTimeFrame.DAY;
            case 604800:
                return ClientApiMt4.BarTimeFrame.WEEK;
            case 2592000:
                return ClientApiMt4.BarTimeFrame.MONTH;
            default:
                break;
        }
        return null;
    }

    public static HistoricalData toHistoricalData(ClientApiMt4.OhlcData ohlcData, ClientApiMt4.BarRequest request, VeldeFenTradingLink link, HistoricalChartRequest historicalDataRequest) {
        // The arrays are sized for every bar. Bars are filtered out below, so the arrays may be
        // cut down afterwards.
        int size = ohlcData.getVolumeCount();
        double[] timestamps = new double[size];
        double[] opens = new double[size];
        double[] closes = new double[size];
        double[] highs = new double[size];
        double[] lows = new double[size];
        double[] volumes = new double[size];
        // Scaling one raw unit once gives a multiplier, for example 0.00001 for 5 digits, which is
        // then applied to every open, high, low and close.
        double rawToPrice = toPrice(1L, link.getInstrumentInformation(historicalDataRequest.getSymbol()).getAllDecimals());
        int index = 0;
        long filterTime = request.getTime();
        System.err.println("endTime" + new Date(filterTime));
        // Bars come newest last; walk backwards and keep only those not after the requested end time.
        for (int i = size - 1; i >= 0; i--) {
            long currentTimestamp = ohlcData.getTimestamp(i);
            // Bars stamped after the request's end time are skipped, and the remaining bars are
            // stored newest first.
            if (currentTimestamp > filterTime) {
                continue;
            }
            // Timestamps are converted from milliseconds to whole seconds by integer division.
            timestamps[index] = currentTimestamp / 1000L;
            volumes[index] = ohlcData.getVolume(i);
            long open = ohlcData.getOpen(i);
            long high = ohlcData.getHigh(i);
            long low = ohlcData.getLow(i);
            long close = ohlcData.getClose(i);
            opens[index] = open * rawToPrice;
            highs[index] = high * rawToPrice;
            lows[index] = low * rawToPrice;
            closes[index] = close * rawToPrice;
            System.err.println(i + "open " + opens[index] + " " + ohlcData.getTimestamp(i) + " " + new Date(ohlcData.getTimestamp(i)));
            if (i == 1) {
                System.currentTimeMillis();
            }
            index++;
        }
        HistoricalData historicalData = new HistoricalData(historicalDataRequest);
        // If every bar was skipped, an empty result tied to the request is returned.
        if (index == 0) {
            return historicalData;
        }
        // Example: with 5 bars of which 2 are after the end time, index is 3, and every array is
        // cut to its first 3 entries.
        if (size != index) {
            timestamps = truncateArray(timestamps, index);
            opens = truncateArray(opens, index);
            closes = truncateArray(closes, index);
            highs = truncateArray(highs, index);
            lows = truncateArray(lows, index);
            volumes = truncateArray(volumes, index);
        }
        historicalData.putData(HistoricalData.TIMESTAMP_SECONDS, timestamps);
        historicalData.putData(HistoricalData.VOLUME, volumes);
        // OHLC values are stored only for BID requests. Other price sides receive only timestamps
        // and volumes.
        if (PriceSide.BID == historicalDataRequest.getPriceSide()) {
            historicalData.putData(HistoricalData.BID_OPEN, opens);
            historicalData.putData(HistoricalData.BID_CLOSE, closes);
            historicalData.putData(HistoricalData.BID_HIGH, highs);
            historicalData.putData(HistoricalData.BID_LOW, lows);
        }
        return historicalData;
    }

    /**
     * Builds a pending order. The MT4 id serves as its id, track and client order id until a
     * comment starting with "ND-" replaces the client id with the decoded value. Only LMT and STP
     * set a type; other types keep whatever the Order constructor sets. A positive expiration
     * means GTT; zero or negative means GTC.
     */
    public static com.veldefen.trade.commons.order.Order toOrder(ClientApiMt4.Order order, VeldeFenTradingLink link) {
        InstrumentInformation instrumentInformation = link.getInstrumentInformation(order.getContract().getSymbol());
        com.veldefen.trade.commons.order.Order anOrder = new Order(instrumentInformation);
        String orderId = String.valueOf(order.getOrderId().getOrderId());
        anOrder.setOrderID(orderId);
        anOrder.setTrack(orderId);
        anOrder.setClientOrderID(orderId);
        anOrder.setOrderSide(order.getDirection() == ClientApiMt4.Direction.BUY ? OrderSide.BUY : OrderSide.SELL);
        ClientApiMt4.Order.Type type = order.getType();
        switch (protoOrderTypeIndexes()[type.ordinal()]) {
            case 3:
                anOrder.setOrderType(OrderType.LIMIT);
                break;
            case 4:
                anOrder.setOrderType(OrderType.STOP);
                break;
        }
        anOrder.setAmount((double) order.getAmount() / 100);
        anOrder.setPrice(toPriceFor(order.getOpenRate(), instrumentInformation));
        anOrder.setTransactionTime(new Date(order.getOpenTime()));
        long expiry = order.getExpiration();
        if (expiry > 0) {
            anOrder.setOrderDuration(OrderTimeInForceType.GTT);
            anOrder.setExpiryDate(new Date(expiry));
        } else {
            anOrder.setOrderDuration(OrderTimeInForceType.GTC);
        }
        // Raw stop-loss and take-profit values that convert to invalid amounts are ignored, so no
        // stop or limit price is set for them.
        double sl = toPriceFor(order.getSl(), instrumentInformation);
        if (TradingUtilities.isValidAmount(sl)) {
            anOrder.setStopPrice(sl);
        }
        double tp = toPriceFor(order.getTp(), instrumentInformation);
        if (TradingUtilities.isValidAmount(tp)) {
            anOrder.setLimitPrice(tp);
        }
        String comment = order.getComment();
        if (comment != null && comment.startsWith("ND-")) {
            anOrder.setClientOrderID(decodeClientOrderId(comment));
        }
        return anOrder;
    }

    /**
     * Builds on toPositionWrapper and adds the net profit, converted from hundredths. The result
     * is always marked closed and stamped with the order's close time, whatever that time is.
     */
    public static PositionInfoWrapper toPositionInfo(ClientApiMt4.Order order, VeldeFenTradingLink link) {
        PositionWrapper wrapper = toPositionWrapper(order, link);
        if (wrapper == null) {
            return null;
        }
        double netNetProfitLoss = ((double) order.getProfit()) / 100;
        PositionInfoWrapper positionInfo = new PositionInfoWrapper(wrapper.getInstrumentInformation(), wrapper.getTrack(),
                wrapper.getDirection(), wrapper.getAmount(), wrapper.getOpenPrice(), wrapper.getRelatedOrdersList(),
                wrapper.getMarginUsage(), wrapper.getTime(), wrapper.getCloseMarket(), netNetProfitLoss,
                wrapper.getCommission(), wrapper.getInterest());
        positionInfo.setCommissionCcy(wrapper.getCommissionCcy());
        positionInfo.setClosed(true);
        positionInfo.setLastUpdateTime(new Date(order.getCloseTime()));
        return positionInfo;
    }

    /**
     * Builds a one-level book. Prices are scaled by the instrument's digits and the timestamp is
     * converted from milliseconds to seconds. A tradable side gets Double.MAX_VALUE as its size
     * and an untradable side gets 0.0. High and low are set only when nonzero, and then
     * mergePriceBook fills the missing ones from the cache, so the returned book can show cached
     * values.
     */
    public static PriceBook toPriceBook(InstrumentInformation instrumentInformation, ClientApiMt4.Quote quote,
            Map<String, PriceBook> priceBooksMap) {
        PriceBook priceBook = new PriceBook(instrumentInformation.getSymbol());
        priceBook.setTimestamp(quote.getTimestamp() / 1000L);
        int decimals = instrumentInformation.getAllDecimals();
        priceBook.setAsks(new Quote[]{new Quote(toPrice(quote.getAsk(), decimals),
            instrumentInformation.isAskTradable() ? Double.MAX_VALUE : 0.0)});
        priceBook.setBids(new Quote[]{new Quote(toPrice(quote.getBid(), decimals),
            instrumentInformation.isBidTradable() ? Double.MAX_VALUE : 0.0)});
        if (quote.getHigh() != 0) {
            priceBook.setHigh(toPrice(quote.getHigh(), decimals));
        }
        if (quote.getLow() != 0) {
            priceBook.setLow(toPrice(quote.getLow(), decimals));
        }
        mergePriceBook(priceBook, priceBooksMap);
        return priceBook;
    }

    /**
     * Maps a reject reason to a user-facing message through the reject table. A reason that maps
     * to 0 falls back to its enum name through String.valueOf; a null reason returns null.
     */
    public static String rejectReasonMessage(ClientApiMt4.RejectReason rejectReason) {
        if (rejectReason == null) {
            return null;
        }
        String errorMessage = null;
        switch (rejectReasonIndexes()[rejectReason.ordinal()]) {
            case 1:
                errorMessage = "Error." ;
                break;
            case 2:
                errorMessage = "Market is closed." ;
                break;
            case 3:
                errorMessage = "Invalid order volume." ;
                break;
            case 4:
                errorMessage = "Not enough money." ;
                break;
            case 5:
                errorMessage = "Trade is disabled." ;
                break;
            case 6:
                errorMessage = "Order is already closed" ;
                break;
            case 7:
                errorMessage = "Duplicated order." ;
                break;
            case 8:
                errorMessage = "No current prices are available or technical error on the server.";
                break;
            case 9:
                errorMessage = "Expiration is in the past." ;
                break;
            case 10:
                errorMessage = "Only close orders are allowed." ;
                break;
            case 11:
                errorMessage = "Only Buy orders are allowed." ;
                break;
            case 12:
                errorMessage = "Invalid trade volume.";
                break;
            case 13:
                errorMessage = "Invalid stops.";
                break;
            case 14:
                errorMessage = "Order cannot be modified because it is too close to market.";
                break;
            case 15:
                errorMessage = "Prices have moved.";
                break;
            case 16:
                errorMessage = "Unknown error.";
                break;
        }
        if (errorMessage == null) {
            errorMessage = String.valueOf(rejectReason);
        }
        return errorMessage;
    }

    /**
     * Converts the trade and quote session frames separately through addSessionFrame. The pair is
     * built with the quote frames first and the trade frames second, so swapping the arguments
     * would swap the two schedules.
     */
    public static ListPair toSessions(ClientApiMt4.ContractInfo contractInfo) {
        ClientApiMt4.Sessions sessions = contractInfo.getSessions();
        ClientApiMt4.Session tradeSession = sessions.getTradeSession();
        ClientApiMt4.Session quoteSession = sessions.getQuoteSession();
        List<ClientApiMt4.SessionFrame> tradingSessionFrames = tradeSession.getSessionFrameList();
        List<TradingSessionFrame> tradingTradingSessionFrames = new ArrayList<>();
        for (ClientApiMt4.SessionFrame tradingTradingSessionFrame : tradingSessionFrames) {
            addSessionFrame(tradingTradingSessionFrames, tradingTradingSessionFrame);
        }
        List<ClientApiMt4.SessionFrame> quotingSessionFrames = quoteSession.getSessionFrameList();

        List<TradingSessionFrame> quotingTradingSessionFrames = new ArrayList<>();
        for (ClientApiMt4.SessionFrame quotingSessionFrame : quotingSessionFrames) {
            addSessionFrame(quotingTradingSessionFrames, quotingSessionFrame);
        }

        ListPair tradingSessions = new ListPair(quotingTradingSessionFrames, tradingTradingSessionFrames);
        return tradingSessions;
    }
}
