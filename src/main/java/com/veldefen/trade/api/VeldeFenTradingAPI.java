/*
 * Defines what a trading provider implementation exposes: connecting and disconnecting, instrument
 * subscription and entitlement requests, order and position operations, reports, password handling
 * and history requests. The provider receives its VeldeFenTradingLink through
 * setVeldeFenTradingLink. Many request methods return a String or a list of Strings, or take a
 * callback listener for the answer. Default methods let a provider skip optional features: they
 * return null or do nothing, and the two-argument connect just delegates to the one-argument form.
 */
package com.veldefen.trade.api;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.AccountOperationsHistoryCallbackListener;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.log.ActivityLogRequestObject;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.order.EstimatedFeesCallbackListener;
import com.veldefen.trade.api.order.EstimatedFeesRequest;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.ClosedPositionsRequest;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.orders.PriceLevelWarning;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.position.Position;
import com.veldefen.trade.commons.util.TradingAccount;

import java.util.List;

/**
 * A concrete version of a {@link VeldeFenTradingAPI} will 
 * bring the access to trading to some specific provider.
 */
public interface VeldeFenTradingAPI {

    /**
     * Sets the {@link VeldeFenTradingLink} used by the implementation.
     */
    void setVeldeFenTradingLink(VeldeFenTradingLink settings);

    /**
     * Get the {@link VeldeFenTradingInfo}
     */
    VeldeFenTradingInfo getTradingInfo();

    VeldeFenTradingSettings getTradingSettings();

    /**
     * Connects the given account; by default the extra argument is ignored.
     */
    default boolean connect(TradingAccount account, Object extra) {
        return connect(account);
    }

    boolean connect(TradingAccount account);

    boolean disconnect();

    boolean disconnect(boolean autoLogIn);

    boolean requestOrderEntitlementsForSymbol(String tickerCode);

    OrderEntitlement getOrderEntitlementsForSymbol(String tickerCode);

    boolean requestRelatedInstruments(String tickerCode);

    boolean resolveInstrumentForGroup(String tickerCode);

    String getLiveAccountUrl();

    String getAuthenticationToken();

    String getDepositUrl();

    String getAccountConversionUrl();

    boolean subscribeInstrument(String tickerCode, boolean milli);

    void unsubscribeInstrument(String tickerCode);

    LiquidityProviderInfo getLiquidityProvider(String tickerCode);

    /**
     * Returns null unless a provider overrides it, so callers of either getClosedPositions
     * overload have to handle null.
     */
    default String getClosedPositions(final ClosedPositionsRequest request, ClosedPositionsCallbackListener listener) {
        return null;
    }

    /**
     * Wraps the two timestamps in a ClosedPositionsRequest and delegates, so a provider that
     * overrides only the request form serves both overloads; for example, begin 1000 and end 2000
     * yield a request with those bounds.
     */
    default String getClosedPositions(long beginTimestamp, long endTimestamp, ClosedPositionsCallbackListener listener) {
        ClosedPositionsRequest request = new ClosedPositionsRequest();
        request.setBeginTimestamp(beginTimestamp);
        request.setEndTimestamp(endTimestamp);

        return getClosedPositions(request, listener);
    }

    String runFullReport(final FullReportRequest request, FullReportCallbackListener listener);

    /**
     * Returns null by default, and unlike closed positions there is no request-object form for a
     * provider to override.
     */
    default String getAccountOperationsHistory(long beginTimestamp, long endTimestamp, AccountOperationsHistoryCallbackListener listener) {
        return null;
    }

    boolean placeActivityLogRequest(ActivityLogRequestObject request);

    boolean changePassword(String oldPassword, String newPassword);

    LoginAuthenticationResult testAuthentication(String username, String password);

    SelectAccountStatus accountSelected(AccountData selected);

    void destroy();

    // Trade

    String placeOrder(Order order);

    String editOrder(Order order);

    /**
     * Takes several orders in one call through varargs, unlike editOrder, which takes one.
     */
    String editOCO(Order... order);

    String closePosition(final String positionId, final String accountId);

    /**
     * The instrument form and closeAllPositions return one String per result, where closePosition
     * returns a single String.
     */
    List<String> closePositions(final String instrument);

    List<String> closeAllPositions();

    List<String> cancelOrders(final List<Order> orders);

    /**
     * Takes several orders at once and returns one PriceLevelWarning for them all.
     */
    PriceLevelWarning checkPriceLevels(Order... orders);

    String requestHistoricalChart(final HistoricalChartRequest chartInfo, final TradeHistoricalDataListener historicalDataListener);

    InstrumentChartParameters getChartParamsForInstrument(String tickerCode);

    // fire methods

    default void fireSWSPriceUpdate(PriceBook priceBook) {

    }

    // security related

    PasswordPolicy getPasswordPolicy();

    /**
     * Defaults to null rather than zero, so the boxed Long has to be checked before unboxing.
     */
    default Long getServerTimezoneOffset() {
        return null;
    }

    default void changeCurrency(String currencyCode) {

    }

    /**
     * Default is a no-op, so providers that do not override it ignore order events pushed to them.
     */
    default void onOrderOccured(Order order, OrderStatus status) {

    }

    /**
     * This status is com.veldefen.trade.api.position.OrderStatus, a different type from the event
     * OrderStatus used by onOrderOccured.
     */
    default void onPositionOccured(Position position, com.veldefen.trade.api.position.OrderStatus status) {

    }

    /**
     * The default neither fetches anything nor calls the listener, so a caller waiting for fees
     * gets no answer from providers that do not override it.
     */
    default void requestOrderEstimatedFees(EstimatedFeesRequest feesRequest, EstimatedFeesCallbackListener listener) {

    }
}
