/*
 * Declares the callbacks and lookups that connect a trading provider to the rest of the app.
 * Through the fire methods a provider pushes instrument lists and categories, exchange rates,
 * wallets, account data, login and password events, notifications, trades, OTP messages, prices,
 * and order and position loads and events. Other methods look up instruments, subscription state,
 * related instruments, the orders cache and the account summary. forceCustomActions installs the
 * handlers for the order and position windows and returns a ChartOrderNotifier for reporting order
 * changes.
 */
package com.veldefen.trade.api;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.Wallet;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.log.ActivityLogObject;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.order.OrdersCache;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.password.otp.OTPNotification;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.CurrencyExchangeRate;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Interface that defines a trading link.
 */
public interface VeldeFenTradingLink {

    /**
     * VeldeFenTradingAPI.setVeldeFenTradingLink hands this link to a provider, which reports its
     * events through the fire methods.
     */
    OrdersCache getOrdersCache();

    void fireInstrumentSubscriptionEvent(InstrumentSubscriptionEvent event);

    /**
     * Takes the same tickerCode and milli arguments as VeldeFenTradingAPI.subscribeInstrument.
     */
    void fireInstrumentSubscriptionRequest(String tickerCode, boolean milli);

    /**
     * Add and remove are keyed by a trade item string rather than a listener object.
     */
    void addTradePriceUpdateSynchListener(String tradeItem);

    void removeTradePriceUpdateSynchListener(String tradeItem);

    void fireSupportedInstrumentCategories(List<InstrumentCategory> categories);

    void fireSupportedInstrumentUpdated(InstrumentInformation info);

    /**
     * List form of fireSupportedInstrumentUpdated, for many instruments in one call.
     */
    void fireSupportedInstrumentsUpdated(List<InstrumentInformation> info);

    /**
     * Looks up a single instrument by code, while getSupportedInstruments returns the whole list.
     */
    InstrumentInformation getInstrumentInformation(final String code);

    List<InstrumentInformation> getSupportedInstruments();

    void fireExchangeRatesUpdated(List<CurrencyExchangeRate> rates);

    void fireAccountWalletsUpdated(List<Wallet> wallets);

    void fireAccountDataUpdated(AccountData data);

    void fireTradeInstrumentGroupResolved(InstrumentInformation info);

    /**
     * Counterpart of VeldeFenTradingAPI.requestRelatedInstruments, keyed by the same ticker code.
     */
    void fireRelatedInstrumentsUpdated(String tickerCode, List<InstrumentInformation> instruments);

    void fireOrderEntitlementUpdated(OrderEntitlement orderEntitlement, String symbol);

    void fireLoginEvent(LoginEvent event);

    void firePasswordChangedEvent(PasswordChangeEvent event);

    void fireMultipleAccountsAvailable(List<AccountData> accounts, String username);

    void fireActivityLogEvent(List<ActivityLogObject> logEvents);

    void fireTradingNotification(ClientNotificationMessage message);

    void fireTradeEvent(TradeData data);

    void fireOTPNotification(OTPNotification otpNotification);

    /**
     * The PriceBook parameter is named first, and each call carries one book for one instrument.
     */
    void firePriceUpdated(String instrument, PriceBook first);

    /**
     * Bulk loads of all positions and orders, as opposed to firePositionOccurred and
     * fireOrderOccurred, which each carry a single event.
     */
    void fireAllPositionsLoaded(List<PositionWrapper> positions);

    void fireAllOrdersLoaded(List<Order> orders);

    void firePositionOccurred(PositionEvent positionEvent);

    void fireOrderOccurred(OrderEvent orderEvent);

    /**
     * Takes the CustomActions handlers and returns the ChartOrderNotifier through which order
     * adds, edits and cancels are reported.
     */
    ChartOrderNotifier forceCustomActions(CustomActions customActions);

    /**
     * Keyed by the same ticker code as VeldeFenTradingAPI.subscribeInstrument.
     */
    boolean isInstrumentSubscribed(String tickerCode);

    /**
     * Takes the same ticker-code key as fireRelatedInstrumentsUpdated.
     */
    List<InstrumentInformation> getRelatedInstruments(String tickerCode);

    AccountData getAccountSummary();

}
