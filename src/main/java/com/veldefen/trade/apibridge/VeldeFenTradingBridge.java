package com.veldefen.trade.apibridge;

import com.veldefen.trade.api.ChartOrderNotifier;
import com.veldefen.trade.api.CustomActions;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.AccountOperationsHistoryCallbackListener;
import com.veldefen.trade.api.account.AccountTradingRights;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.InstrumentSubscriptionStatus;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.log.ActivityLogRequestObject;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.api.order.EstimatedFeesCallbackListener;
import com.veldefen.trade.api.order.EstimatedFeesRequest;
import com.veldefen.trade.api.order.OrdersCache;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.ClosedPositionsRequest;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.api.util.OpenProfitCalculator;
import com.veldefen.trade.api.util.OpenProfitLossProvider;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.orders.PriceLevelWarning;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.password.otp.OTPKey;
import com.veldefen.trade.commons.password.otp.OTPNotification;
import com.veldefen.trade.commons.password.otp.OTPNotificationType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentsUtil;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import unnamed.TradeTracker;
import unnamed.PriceBookListener;
import unnamed.CurrencyConverter;
import unnamed.PriceSubscriptionManager;
import unnamed.TradingEventListener;
import unnamed.TradingInfoWithName;
import unnamed.OtpNotificationListener;
import unnamed.LoginEventListener;
import unnamed.PositionBook;
import unnamed.ClientNotificationListener;
import unnamed.PasswordChangeEventListener;
import unnamed.RefreshTimer;

/**
 *
 * <p>VeldeFenTradingAPI bridge.
 *
 */
public final class VeldeFenTradingBridge implements VeldeFenTradingAPI {

    /**
     * Wrapped broker implementation; most request methods below forward to it, and registerLink
     * installs the callback link on it.
     */
    public VeldeFenTradingAPI broker;
    public PriceSubscriptionManager subscriptionManager;
    public PositionBook positionCache;

    /**
     * Category list returned by getSupportedCategories. It is guarded by categoriesLock rather
     * than by itself because the field is reassigned (set to null on disconnect, replaced in
     * handleInstrumentCategories), and a lock on the old list object would not cover the swap.
     */
    public List instrumentCategories;
    public OrdersCache ordersCache = new OrdersCache();

    /**
     * Symbol to InstrumentInformation. After handleInstrumentCategories it also holds invisible
     * instruments, so lookups apply their own visibility filter. Guarded by synchronizing on the
     * map itself.
     */
    public final Map instrumentsBySymbol = new HashMap();
    /**
     * Group name to the related instrument list last received in handleRelatedInstruments, stored
     * without visibility filtering.
     */
    public final Map relatedInstrumentsByGroup = new HashMap();
    /**
     * Group name to resolved instrument symbol, filled by fireTradeInstrumentGroupResolved and
     * searched token by token in findMatchingGroup and findRelatedInstruments.
     */
    public final Map groupResolutions = new HashMap();
    public final Object categoriesLock = new Object();
    /**
     * Copy-on-write lists let the handle methods iterate without locking while other threads add
     * or remove listeners; each add method checks contains first, so adding the same listener
     * again is ignored.
     */
    public CopyOnWriteArrayList tradingListeners = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList passwordListeners = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList loginListeners = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList notificationListeners = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList otpListeners = new CopyOnWriteArrayList();
    public RefreshTimer refreshTimer;
    /**
     * One shared AccountData instance: handleAccountData merges updates into it instead of
     * replacing it, and the same instance is what listeners receive. refreshOpenProfitLoss
     * synchronizes on it while writing totals.
     */
    public volatile AccountData accountData = new AccountData();
    /**
     * Last non-empty wallet list received; guarded by synchronizing on the list.
     */
    public List accountWallets = new ArrayList();

    /**
     * Accounts offered by the broker for selection. Cleared on each connect, replaced in
     * handleMultipleAccounts, and handed out only as a copy by getAccountsToConnect.
     */
    public List accountsToConnect = new ArrayList();
    /**
     * Guarded by loginStateLock and written only by handleLoginEvent.
     */
    public LoginState loginState = LoginState.DISCONNECTED;
    public final Object loginStateLock = new Object();
    public TradingInfoWithName tradeSession;
    /**
     * Currency converter and price book cache, shared with the subscription manager and position
     * book built in the constructor.
     */
    public CurrencyConverter marketDataCache;
    /**
     * Set by disconnect and reset by connect.
     */
    public volatile boolean disconnectRequested = false;

    public ChartOrderNotifier chartOrderNotifier;
    public CustomActions customActions;

    /**
     * Constructs a new VeldeFenTradingBridge instance and registers its VeldeFenTradingLink with the
     * {@link VeldeFenTradingAPI} implementation.
     *
     * @param broker
     * @param autoRegister not used, the link is always registered
     */
    public VeldeFenTradingBridge(final VeldeFenTradingAPI broker, final boolean autoRegister) {
        // Delegates with an empty instance key and registration forced on.
        this("", broker, true);
    }

    /**
     * @param instanceKey
     * @param broker
     * @param autoRegister whether the link is registered with the broker right away
     */
    public VeldeFenTradingBridge(final String instanceKey, final VeldeFenTradingAPI broker,
            final boolean autoRegister) {
        super();

        this.instanceKey = instanceKey;
        this.broker = broker;

        // Settings may be null here. In that case the converter is built with no supplied exchange
        // rates and no intermediary currencies.
        final VeldeFenTradingSettings tradingSettings = broker.getTradingSettings();
        boolean exchangeRatesSupplied = false;
        String[] intermediaryExchangeCurrencies = null;
        if (tradingSettings != null) {
            exchangeRatesSupplied = tradingSettings.isExchangeRatesSupplied();
            intermediaryExchangeCurrencies = tradingSettings.getIntermediaryExchangeCurrencies();
        }
        // Created first because the subscription manager and position book built next both take
        // it.
        marketDataCache = new CurrencyConverter(exchangeRatesSupplied, intermediaryExchangeCurrencies);

        subscriptionManager = new PriceSubscriptionManager(broker, marketDataCache);

        positionCache = new PositionBook(marketDataCache);
        // The link is registered before tradeTracker is assigned below, so broker callbacks can
        // arrive while it is still null; the handlers test it for null before use.
        if (autoRegister) {
            registerLink();
        }

        tradeTracker = new TradeTracker(this, broker);
    }

    public boolean connect(final TradingAccount tradingAccount) {
        return connect(tradingAccount, null);
    }

    /**
     * Checks account, username and password in that order and throws RuntimeException on the first
     * null; the username is logged before the password check. It then resets per-session state and
     * forwards to the broker, using the two-argument broker connect only when authentication info
     * is given.
     */
    public boolean connect(final TradingAccount tradingAccount, final Object authenticationInfo) {

        if (tradingAccount == null) {
            throw new RuntimeException("The tradingAccount cannot be null.");
        }

        final String tradingUsername = tradingAccount.getTradingUsername();

        if (tradingUsername == null) {
            throw new RuntimeException("The tradingUsername cannot be null.");
        }

        TradingUtilities.LOGGER.log(Level.INFO, new Date(System.currentTimeMillis())
                + " Connecting with trading username: " + tradingUsername);

        final String tradingPassword = tradingAccount.getTradingPassword();

        if (tradingPassword == null) {
            throw new RuntimeException("The tradingPassword cannot be null.");
        }

        // Accounts from an earlier session are dropped, so getAccountsToConnect does not report
        // them before the broker sends a new list.
        synchronized (accountsToConnect) {
            accountsToConnect.clear();
        }

        disconnectRequested = false;
        otpKey = null;

        // Stored before the broker call because handleMultipleAccounts writes the selected account
        // into this object and would throw NullPointerException if no account had been stored.
        this.tradingAccount = tradingAccount;

        return authenticationInfo != null ? broker.connect(tradingAccount, authenticationInfo)
                : broker.connect(tradingAccount);
    }

    public boolean disconnect() {
        return disconnect(true);
    }

    /**
     * Marks the disconnect, empties the session caches and four listener lists and stops the
     * refresh timer, and only then tells the broker. Login listeners are kept, so a later connect
     * still reports login events to them. Account data, wallets and the accounts-to-connect list
     * are left as they are.
     */
    public boolean disconnect(final boolean notifyBrokerAPI) {
        disconnectRequested = true;
        tradeSession = null;
        subscriptionManager.reset();
        positionCache.reset();
        marketDataCache.clear();
        subscriptionManager.clearSubscriptions();
        synchronized (instrumentsBySymbol) {
            instrumentsBySymbol.clear();
        }
        synchronized (relatedInstrumentsByGroup) {
            relatedInstrumentsByGroup.clear();
        }
        synchronized (groupResolutions) {
            groupResolutions.clear();
        }
        synchronized (categoriesLock) {
            instrumentCategories = null;
        }
        ordersCache.clear();
        tradingListeners.clear();
        passwordListeners.clear();
        otpListeners.clear();
        otpKey = null;
        notificationListeners.clear();
        instrumentSubscriptionStatuses.clear();
        stopRefreshTimer();

        return broker.disconnect(notifyBrokerAPI);
    }

    /**
     * disconnect runs before the broker is destroyed, and login listeners are cleared only here.
     */
    public void destroy() {
        disconnect();
        loginListeners.clear();
        broker.destroy();
    }

    /**
     * Key from the latest KEY_EXCHANGE OTP notification that carried one; cleared by both connect
     * and disconnect.
     */
    public volatile OTPKey otpKey = null;

    public String closePosition(final String symbol, final String positionId) {
        return broker.closePosition(symbol, positionId);
    }

    public List closePositions(final String instrumentSymbol) {
        return broker.closePositions(instrumentSymbol);
    }

    public List closeAllPositions() {
        return broker.closeAllPositions();
    }

    public List cancelOrders(final List orders) {
        return broker.cancelOrders(orders);
    }

    /**
     * Does nothing. The link runs the other way: registerLink passes this object's
     * TradingLinkBridge to the broker.
     */
    public void setVeldeFenTradingLink(final VeldeFenTradingLink tradingLink) {
    }

    public AccountData getAccountData() {
        return accountData;
    }

    /**
     * Returns a copy taken under the list lock, so callers can iterate it while
     * handleMultipleAccounts replaces the contents.
     */
    public List getAccountsToConnect() {
        synchronized (accountsToConnect) {
            return new ArrayList(accountsToConnect);
        }
    }

    /**
     * Builds the group of orders linked to the given one. With no contingency ids the result is
     * empty and does not hold the order itself. Otherwise the order comes first, followed for each
     * id by the cached order with that id or, when none is cached, by every other cached order
     * whose first contingency id equals that id. Example: order A with ids [B, C], B cached, C
     * not, and cached order D whose ids start with C, gives [A, B, D].
     */
    public List getContingencyOrders(final Order order) {
        final List pendingOrders = new ArrayList();
        final List contingencyIds = order.getContingencyOrderIds();
        if ((contingencyIds == null) || (contingencyIds.size() <= 0)) {
            return pendingOrders;
        }
        pendingOrders.add(order);
        for (final Iterator it = contingencyIds.iterator(); it.hasNext(); ) {
            final String orderId = (String) it.next();
            final Order orderById = ordersCache.getOrderById(orderId);
            if (orderById != null) {
                pendingOrders.add(orderById);
            } else {
                for (final Iterator ito = ordersCache.getAllOrders().iterator(); ito.hasNext(); ) {
                    final Order orderCache = (Order) ito.next();
                    final List contIds = orderCache.getContingencyOrderIds();
                    // The given order is excluded so it cannot be added a second time through its
                    // own contingency list.
                    if ((contIds != null) && (contIds.size() > 0) && (!orderCache.equals(order))) {
                        final String firstId = (String) contIds.get(0);
                        if (firstId.equals(orderId)) {
                            pendingOrders.add(orderCache);
                        }
                    }
                }
            }
        }
        return pendingOrders;
    }

    public LoginState getLoginState() {
        synchronized (loginStateLock) {
            return loginState;
        }
    }

    /**
     * Stores the instrument under its symbol, replacing any earlier entry, and returns the
     * replaced entry or null. Only a symbol seen for the first time is also appended to the first
     * category; the category list and its first category are created when missing. A symbol
     * registered again through this method is therefore not added to a category twice.
     */
    public final InstrumentInformation registerInstrument(final InstrumentInformation instrument) {
        final InstrumentInformation previousValue;
        synchronized (instrumentsBySymbol) {
            previousValue = (InstrumentInformation) instrumentsBySymbol.put(instrument.getSymbol(), instrument);
        }
        synchronized (categoriesLock) {
            if (previousValue == null) {
                if (instrumentCategories == null) {
                    instrumentCategories = new ArrayList();
                }
                if (instrumentCategories.isEmpty()) {
                    final List instruments = new ArrayList();
                    instruments.add(instrument);
                    instrumentCategories.add(new InstrumentCategory("", null, instruments));
                } else {
                    ((InstrumentCategory) instrumentCategories.get(0)).addInstrument(instrument);
                }
            }
        }
        return previousValue;
    }

    /**
     * An instrument is registered on the fly only when the broker does not supply the instrument
     * list, and it is either unknown or already subscribed.
     */
    public final boolean shouldRegisterInstrument(final InstrumentInformation instrument) {
        final boolean instrumentListSupplied = getTradingSettings().isInstrumentListSupplied();
        final boolean subscribed = subscriptionManager.isSubscribed(instrument.getSymbol());
        final boolean registered = instrumentsBySymbol.get(instrument.getSymbol()) != null;
        // Example: with no supplied list, an unknown symbol gives true, a registered symbol that
        // is not subscribed gives false, and a registered, subscribed symbol gives true, so its
        // stored instance is replaced. With a supplied list the result is false in every case.
        return !instrumentListSupplied && (subscribed || !registered);
    }

    public InstrumentInformation getVisibleInstrument(final String symbol) {
        return findInstrument(symbol, true);
    }

    /**
     * Looks the symbol up under the map lock. When it is unknown and the broker does not supply
     * the instrument list, a placeholder with id -1 is registered and returned without any
     * visibility check. A known instrument is returned if it is visible or filterVisible is false.
     * Every other case gives null, including an unknown symbol when the list is supplied.
     */
    public final InstrumentInformation findInstrument(final String symbol, final boolean filterVisible) {
        InstrumentInformation instrument;
        synchronized (instrumentsBySymbol) {
            instrument = (InstrumentInformation) instrumentsBySymbol.get(symbol);
        }
        if ((instrument == null) && (!getTradingSettings().isInstrumentListSupplied())) {
            instrument = new InstrumentInformation(-1, symbol, "");
            registerInstrument(instrument);
            return instrument;
        }
        if ((instrument != null) && ((instrument.isVisible()) || (!filterVisible))) {
            return instrument;
        }
        return null;
    }

    public OrdersCache getOrdersCache() {
        return ordersCache;
    }

    /**
     * Sends clones to the broker; a null entry stays null at the same index in the copy array, so
     * the array keeps its positions.
     */
    public String editOCO(final Order... orders) {
        final Order[] orderCopies = new Order[orders.length];
        for (int i = 0; i < orders.length; ++i) {
            final Order order = orders[i];
            if (order == null) {
                continue;
            }
            orderCopies[i] = order.clone();
        }
        return broker.editOCO(orderCopies);
    }

    /**
     * The broker receives a clone, not the caller's order object.
     */
    public String editOrder(final Order order) {
        return broker.editOrder(order.clone());
    }

    /**
     * A null symbol throws. An unknown symbol gets a new empty PriceBook for that symbol instead
     * of null, and that book is not stored in the cache.
     */
    public PriceBook getPriceBook(final String symbol) {
        if (symbol == null) {
            throw new RuntimeException("The symbol cannot be null.");
        }
        final PriceBook priceBook = marketDataCache.getPriceBook(symbol);
        if (priceBook == null) {
            return new PriceBook(symbol);
        }
        return priceBook;
    }

    public void addLoginListener(final LoginEventListener listener) {
        synchronized (loginStateLock) {
            // a listener added after authentication is told about it right away
            if (loginState == LoginState.AUTHENTICATED) {
                listener.onLoginEvent(new LoginEvent(LoginState.AUTHENTICATED, null, null));
            }
        }
        if (!loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public void addNotificationListener(final ClientNotificationListener listener) {
        if (!notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    public void addOtpListener(final OtpNotificationListener listener) {
        if (!otpListeners.contains(listener)) {
            otpListeners.add(listener);
        }
    }

    public void removeLoginListener(final LoginEventListener listener) {
        loginListeners.remove(listener);
    }

    public void addTradingListener(final TradingEventListener listener) {
        if (!tradingListeners.contains(listener)) {
            tradingListeners.add(listener);
        }
    }

    public void addPasswordListener(final PasswordChangeEventListener passwordListener) {
        if (!passwordListeners.contains(passwordListener)) {
            passwordListeners.add(passwordListener);
        }
    }

    public void clearLoginListeners() {
        loginListeners.clear();
    }

    public void removeNotificationListener(final ClientNotificationListener listener) {
        notificationListeners.remove(listener);
    }

    public void removePasswordListener(final PasswordChangeEventListener listener) {
        passwordListeners.remove(listener);
    }

    public void removeTradingListener(final TradingEventListener listener) {
        tradingListeners.remove(listener);
    }

    public boolean addPriceListener(final String symbol, final PriceBookListener listener) {
        return addPriceListener(symbol, false, listener);
    }

    /**
     * A depth request is turned into a plain one when the broker settings say market depth is
     * unsupported. A symbol that findInstrument rejects (unknown with a supplied list, or
     * invisible) returns false with no subscription. When the list is not supplied, an unknown
     * symbol is registered as a placeholder and the subscription goes ahead.
     */
    public boolean addPriceListener(final String symbol, boolean marketDepth, final PriceBookListener listener) {
        if (!broker.getTradingSettings().isMarketDepthSupported()) {
            marketDepth = false;
        }
        if (findInstrument(symbol, true) == null) {
            return false;
        }
        return subscriptionManager.subscribe(symbol, marketDepth, listener);
    }

    /**
     * Passes a null symbol together with the listener to the subscription manager.
     */
    public void removePriceListener(final PriceBookListener listener) {
        subscriptionManager.unsubscribe(null, listener);
    }

    /**
     * Keeps at most one SymbolPriceListener per symbol. The outer containsKey skips the lock in
     * the common case, and the second check under the map lock stops two threads from each storing
     * a new listener for the same symbol.
     */
    public final void addSymbolListener(final String symbol) {
        if (!symbolListeners.containsKey(symbol)) {
            synchronized (symbolListeners) {
                if (!symbolListeners.containsKey(symbol)) {
                    symbolListeners.put(symbol, new SymbolPriceListener());
                }
            }
        }
        addPriceListener(symbol, (PriceBookListener) symbolListeners.get(symbol));
    }

    /**
     * Removes the stored listener, unsubscribes it, then asks the manager to forget the symbol.
     */
    public final void removeSymbolListener(final String symbol) {
        removePriceListener((PriceBookListener) symbolListeners.remove(symbol));
        subscriptionManager.forget(symbol);
    }

    /**
     * Each call creates a new TradingLinkBridge bound to this bridge and installs it on the
     * broker.
     */
    public void registerLink() {
        final TradingLinkBridge tradingLink = new TradingLinkBridge(this);
        broker.setVeldeFenTradingLink(tradingLink);
    }

    public boolean placeActivityLogRequest(final ActivityLogRequestObject requestObject) {
        return broker.placeActivityLogRequest(requestObject);
    }

    public String placeOrder(final Order order) {
        TradingUtilities.LOGGER.log(Level.INFO, "placeOrder: " + order.toLogFormat());

        // The order is logged, then a clone, not the caller's object, goes to the broker.
        return broker.placeOrder(order.clone());
    }

    public void requestOrderEstimatedFees(
            final EstimatedFeesRequest estimatedFeesRequest,
            final EstimatedFeesCallbackListener estimatedFeesCallbackListener) {
        broker.requestOrderEstimatedFees(estimatedFeesRequest, estimatedFeesCallbackListener);
    }

    /**
     * Has two paths. A known instrument with a group name returns that group's stored list,
     * filtered to visible members when asked. Otherwise the symbol is tested with matchesGroup
     * against each resolved group name, and the first match in map iteration order gives the list,
     * returned without visibility filtering. The result is null when nothing matches. Example:
     * symbol EUR.USD matches a resolved group FX.EUR.USD, since both of its tokens appear there.
     */
    public List findRelatedInstruments(final String instrumentSymbol,
            final boolean filterVisible) {
        final InstrumentInformation instrument = findInstrument(instrumentSymbol,
                filterVisible);
        if ((instrument != null) && (instrument.getGroupName() != null)) {
            List relatedInstruments;
            synchronized (relatedInstrumentsByGroup) {
                relatedInstruments = (List) relatedInstrumentsByGroup.get(instrument
                        .getGroupName());
            }
            if (filterVisible) {
                relatedInstruments = InstrumentsUtil
                        .getVisibleInstruments(relatedInstruments);
            }
            return relatedInstruments;
        }
        String groupName = null;
        synchronized (groupResolutions) {
            for (final Iterator it = groupResolutions.keySet().iterator(); it.hasNext(); ) {
                final String key = (String) it.next();
                if (matchesGroup(instrumentSymbol, key)) {
                    groupName = key;
                    break;
                }
            }
        }
        if (groupName != null) {
            return (List) relatedInstrumentsByGroup.get(groupName);
        }
        return null;
    }

    /**
     * Copies the values under the map lock, skipping invisible ones only when filterVisible is
     * true, then sorts outside the lock by natural ordering, which requires InstrumentInformation
     * to be Comparable.
     */
    public final List listInstruments(final boolean filterVisible) {
        final List instruments;
        synchronized (instrumentsBySymbol) {
            instruments = new ArrayList(instrumentsBySymbol.size());
            final Collection registered = instrumentsBySymbol.values();
            for (final Iterator it = registered.iterator(); it.hasNext(); ) {
                final InstrumentInformation instrument = (InstrumentInformation) it
                        .next();
                if ((!instrument.isVisible()) && (filterVisible)) {
                    continue;
                }
                instruments.add(instrument);
            }
        }
        Collections.sort(instruments);
        return instruments;
    }

    /**
     * Returns a copy so callers cannot change the stored list. It is null before any categories
     * arrive and after disconnect.
     */
    public List getSupportedCategories() {
        synchronized (categoriesLock) {
            return instrumentCategories == null ? null : new ArrayList(
                    instrumentCategories);
        }
    }

    public boolean requestRelatedInstruments(final String instrument) {
        return broker.requestRelatedInstruments(instrument);
    }

    public boolean subscribeInstrument(final String symbol, final boolean lightSubscription) {
        return subscriptionManager.subscribeRemote(symbol, lightSubscription);
    }

    public void unsubscribeInstrument(final String symbol) {
        subscriptionManager.unsubscribeRemote(symbol);
    }

    public String getLiveAccountUrl() {
        return broker.getLiveAccountUrl();
    }

    public String getAccountConversionUrl() {
        return broker.getAccountConversionUrl();
    }

    public String getDepositUrl() {
        return broker.getDepositUrl();
    }

    public boolean changePassword(final String oldPassword, final String newPassword) {
        return broker.changePassword(oldPassword, newPassword);
    }

    /**
     * Updates the local account data first, then forwards the change to the broker.
     */
    public void changeCurrency(final String securityCurrency) {
        accountData.setAccountCurrency(securityCurrency);
        broker.changeCurrency(securityCurrency);
    }

    public InstrumentChartParameters getChartParamsForInstrument(final String instrumentName) {
        return broker.getChartParamsForInstrument(instrumentName);
    }

    /**
     * Reads broker into a local once and returns null when it is unset.
     */
    public String getAuthenticationToken() {
        final VeldeFenTradingAPI internalApi = broker;
        if (internalApi != null) {
            return internalApi.getAuthenticationToken();
        } else {
            return null;
        }
    }

    public String requestHistoricalChart(final HistoricalChartRequest historicalChartDetails,
            final TradeHistoricalDataListener listener) {
        return broker.requestHistoricalChart(historicalChartDetails, listener);
    }

    public String getAccountOperationsHistory(final long startPeriodMillis,
            final long endPeriodMillis,
            final AccountOperationsHistoryCallbackListener receiver) {
        return broker.getAccountOperationsHistory(startPeriodMillis, endPeriodMillis, receiver);
    }

    /**
     * Tries the request-object form first. When the broker returns a null id, it also calls the
     * begin/end timestamp form with the same receiver. The caller gets the first call's id, so in
     * that fallback case the returned id stays null.
     */
    public String getClosedPositions(final ClosedPositionsRequest request,
            final ClosedPositionsCallbackListener receiver) {
        final String reqId = broker.getClosedPositions(request, receiver);
        if (reqId == null) {
            broker.getClosedPositions(request.getBeginTimestamp(), request.getEndTimestamp(), receiver);
        }
        return reqId;
    }

    public PasswordPolicy getPasswordPolicy() {
        return broker.getPasswordPolicy();
    }

    public PriceLevelWarning checkPriceLevels(final Order... orders) {
        return broker.checkPriceLevels(orders);
    }

    /**
     * Both arguments are required; a null throws RuntimeException before the broker is called.
     */
    public String runFullReport(final FullReportRequest fullReportRequest,
            final FullReportCallbackListener fullReportCallbackListener) {

        if (fullReportRequest == null) {
            throw new RuntimeException("The fullReportRequest cannot be null.");
        }

        if (fullReportCallbackListener == null) {
            throw new RuntimeException("The fullReportCallbackListener cannot be null.");
        }

        return broker.runFullReport(fullReportRequest, fullReportCallbackListener);
    }

    public Long getServerTimezoneOffset() {
        return broker.getServerTimezoneOffset();
    }

    public VeldeFenTradingInfo getTradingInfo() {
        return broker.getTradingInfo();
    }

    public VeldeFenTradingSettings getTradingSettings() {
        return broker.getTradingSettings();
    }

    public boolean requestOrderEntitlementsForSymbol(final String symbol) {
        return broker.requestOrderEntitlementsForSymbol(symbol);
    }

    public OrderEntitlement getOrderEntitlementsForSymbol(final String symbol) {
        return broker.getOrderEntitlementsForSymbol(symbol);
    }

    public LiquidityProviderInfo getLiquidityProvider(final String symbol) {
        return broker.getLiquidityProvider(symbol);
    }

    public LoginAuthenticationResult testAuthentication(final String username, final String password) {
        return broker.testAuthentication(username, password);
    }

    /**
     * @return the chartOrderNotifier
     */
    public ChartOrderNotifier setCustomActions(final CustomActions actions) {

        // Replaces the stored actions and returns whatever chartOrderNotifier currently holds.
        customActions = actions;

        return chartOrderNotifier;
    }

    /**
     * Resolves locally first, by an exact group key and then by findMatchingGroup's token match. A
     * local resolution to a symbol that is not registered returns false without asking the broker.
     * A registered one is sent to every trading listener through onInstrumentUpdate and returns
     * true. Only a group with no local resolution is forwarded to the broker.
     */
    public boolean resolveInstrumentForGroup(final String group) {
        String resolvedInstrument;
        synchronized (groupResolutions) {
            resolvedInstrument = (String) groupResolutions.get(group);
            if (resolvedInstrument == null) {
                resolvedInstrument = findMatchingGroup(group);
            }
        }
        if (resolvedInstrument != null) {
            final InstrumentInformation result = (InstrumentInformation) instrumentsBySymbol
                    .get(resolvedInstrument);
            if (result == null) {
                return false;
            }
            final Iterator it = tradingListeners.iterator();
            while (it.hasNext()) {
                final TradingEventListener listener = (TradingEventListener) it
                        .next();
                listener.onInstrumentUpdate(result);
            }
            return true;
        }
        return broker.resolveInstrumentForGroup(group);
    }

    public SelectAccountStatus accountSelected(final AccountData accountBalanceData) {
        return broker.accountSelected(accountBalanceData);
    }

    /**
     * Returns the resolved symbol, which is the map value and not the group key, of the first key
     * whose tokens include every token of group. HashMap iteration order is unspecified, so when
     * several keys match, which one wins is not fixed.
     */
    public String findMatchingGroup(final String group) {
        synchronized (groupResolutions) {
            final Iterator it = groupResolutions.keySet().iterator();
            while (it.hasNext()) {
                final String key = (String) it.next();
                if (matchesGroup(group, key)) {
                    return (String) groupResolutions.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Checks that every dot separated token of the first name appears, ignoring case, among the
     * tokens of the group name.
     */
    public static boolean matchesGroup(final String toBeChecked, final String group) {
        // Example: EUR.USD against usd.eur.spot is true, since both tokens occur there ignoring
        // case, while EUR.GBP against EUR.USD is false because GBP is missing. Extra tokens in
        // group do not count against a match, so swapping the arguments can change the result.
        final String[] tokens = toBeChecked.split("\\.");
        final String[] groupTokens = group.split("\\.");

        for (final String token : tokens) {
            boolean found = false;
            for (final String groupToken : groupTokens) {
                if (token.equalsIgnoreCase(groupToken)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces refreshTimer with a newly started timer. It does not stop an earlier one itself,
     * which is why handleLoginEvent calls stopRefreshTimer first.
     */
    public final void startRefreshTimer() {
        refreshTimer = new RefreshTimer(200L, this);
        refreshTimer.start();
    }

    /**
     * Shuts the timer down and clears the field, so a second call does nothing.
     */
    public final void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.shutdown();
            refreshTimer = null;
        }
    }

    public double convertToAccountCurrency(final double price, final String instrumentCurrency) {
        // Mid-price conversion from the instrument currency through the shared converter.
        return marketDataCache.convertMid(price, instrumentCurrency, "");
    }

    /**
     * Merges the incoming data into the shared accountData, then sets converter intermediaries
     * from the incoming account and equity currencies; this is skipped when the account currency
     * is null or blank. Listeners receive the shared instance, not the argument.
     */
    public final void handleAccountData(final AccountData loginAccountData) {
        accountData.update(loginAccountData);
        String accountCurrency = loginAccountData.getAccountCurrency();
        final String equityCurrency = loginAccountData.getEquityCurrency();

        if ((accountCurrency != null) && (accountCurrency.trim().length() > 0)) {
            marketDataCache.setIntermediaries(accountCurrency, equityCurrency);
        }

        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onAccountData(accountData);
        }
    }

    /**
     * A null or empty list is ignored: the previous wallets stay and no event is sent. Otherwise
     * the stored list is replaced under its lock, and each listener gets its own copy through
     * onBalances, so a change one listener makes to its list does not reach the others.
     */
    public void handleAccountWallets(final List wallets) {
        if ((wallets == null) || (wallets.isEmpty())) {
            return;
        }
        synchronized (accountWallets) {
            accountWallets.clear();
            accountWallets.addAll(wallets);
        }
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onBalances(new ArrayList(wallets));
        }
    }

    /**
     * Every trading listener receives the same activity log list instance through onOrderList.
     */
    public final void handleActivityLog(final List activityLog) {
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onOrderList(activityLog);
        }
    }

    /**
     * Replaces the cache contents under the cache's lock and subscribes each order's symbol with
     * orderPriceListener. Each order must carry instrument information, which fireAllOrdersLoaded
     * checks. The whole list then goes to each trading listener through onOrdersCancelled.
     */
    public final void handleAllOrders(final List loginOrders) {
        synchronized (ordersCache) {
            ordersCache.clearOrdersCache();
            final Iterator it = loginOrders.iterator();
            while (it.hasNext()) {
                final Order order = (Order) it.next();
                ordersCache.addOrder(order);
                // subscribe instruments
                final InstrumentInformation orderInstrument = order.getInstrumentInformation();
                final String orderInstrumentName = orderInstrument.getSymbol();
                subscriptionManager.subscribe(orderInstrumentName, false, orderPriceListener);
            }
        }
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onOrdersCancelled(loginOrders);
        }
    }

    /**
     * Rebuilds the position cache from the new list and subscribes each symbol with
     * positionOpenListener or positionClosedListener according to the position's closed flag,
     * collecting open symbols in columnSeparator. Symbols from the old snapshot that are not in
     * that set lose their open-position subscription. Example: old open EURUSD and GBPUSD, new
     * open EURUSD and closed GBPUSD, so GBPUSD is unsubscribed from positionOpenListener and
     * subscribed to positionClosedListener.
     */
    public final void handleAllPositions(final List loginPositions) {
        // Must be taken before clear below; otherwise the comparison at the end would see no old
        // positions.
        final List oldPositionCache = positionCache.getPositionInfos(getTradingSettings(), false);
        final HashSet columnSeparator = new HashSet();

        positionCache.clear();
        Iterator it = loginPositions.iterator();
        while (it.hasNext()) {
            final PositionWrapper position = (PositionWrapper) it.next();
            positionCache.addPosition(position);
            if (!position.isClosed()) {
                columnSeparator.add(position.getInstrumentInformation().getSymbol());

                // subscribe to the instruments of the open positions
                subscriptionManager.subscribe(position.getInstrumentInformation().getSymbol(), false,
                        positionOpenListener);
            } else {
                subscriptionManager.subscribe(position.getInstrumentInformation().getSymbol(), false,
                        positionClosedListener);
            }
        }

        ordersCache.loadPositions(loginPositions);

        // Symbols from the previous snapshot with no open position in the new one are unsubscribed
        // from positionOpenListener.
        it = oldPositionCache.iterator();
        while (it.hasNext()) {
            // Elements of the old snapshot are cast to PositionInfoWrapper, so getPositionInfos
            // must return that type.
            final PositionWrapper position = (PositionInfoWrapper) it.next();
            if (!columnSeparator.contains(position.getInstrumentInformation().getSymbol())) {
                subscriptionManager.unsubscribe(position.getInstrumentInformation().getSymbol(), positionOpenListener);
            }
        }
        final Iterator itb = tradingListeners.iterator();
        while (itb.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) itb.next();
            listener.onQuotesLoaded(loginPositions);
        }
    }

    /**
     * Latest subscription status per symbol, in a synchronized wrapper; cleared on disconnect.
     */
    public Map instrumentSubscriptionStatuses = Collections.synchronizedMap(new HashMap());

    /**
     * Always records the status, and any status other than OK makes the manager forget the symbol.
     * Listeners are told only when the symbol is registered and visible, which is checked under
     * the map lock.
     */
    public final void handleSubscriptionEvent(final InstrumentSubscriptionEvent subEvent) {
        instrumentSubscriptionStatuses.put(subEvent.getSymbol(), subEvent.getStatus());

        if (subEvent.getStatus() != InstrumentSubscriptionStatus.OK) {
            subscriptionManager.forget(subEvent.getSymbol());
        }

        final boolean visible;
        synchronized (instrumentsBySymbol) {
            final InstrumentInformation info = (InstrumentInformation) instrumentsBySymbol.get(subEvent.getSymbol());
            visible = info != null && info.isVisible();
        }
        if (visible) {
            final Iterator it = tradingListeners.iterator();
            while (it.hasNext()) {
                final TradingEventListener listener = (TradingEventListener) it.next();
                listener.onSubscriptionEvent(subEvent);
            }
        }
    }

    /**
     * Null or empty names are ignored. Subscribe and unsubscribe both use
     * subscriptionRequestListener, so these broker-driven requests stay separate from the order
     * and position subscriptions on the same symbol.
     */
    public void handleSubscriptionRequest(final String instrumentName, final boolean subscribe) {
        if ((instrumentName == null) || (instrumentName.isEmpty())) {
            return;
        }
        if (subscribe) {
            subscriptionManager.subscribe(instrumentName, false, subscriptionRequestListener);
        } else {
            subscriptionManager.unsubscribe(instrumentName, subscriptionRequestListener);
        }
    }

    /**
     * Records the new state under the lock, then always stops the timer and starts a new one only
     * for AUTHENTICATED. Each AUTHENTICATED event therefore gets a fresh timer, and any other
     * state leaves none running. Login listeners are notified after the timer change.
     */
    public final void handleLoginEvent(final LoginEvent loginEvent) {

        TradingUtilities.LOGGER.log(Level.INFO, new Date(System.currentTimeMillis())
                + " fireLoginEvent: loginEvent=" + loginEvent);

        synchronized (loginStateLock) {
            loginState = loginEvent.getLoginState();
        }
        stopRefreshTimer();
        if (loginState == LoginState.AUTHENTICATED) {
            startRefreshTimer();
        }
        final Iterator it = loginListeners.iterator();
        while (it.hasNext()) {
            final LoginEventListener listener = (LoginEventListener) it.next();
            listener.onLoginEvent(loginEvent);
        }
    }

    /**
     * Replaces the account list, leaving it empty for null, and stores the chosen account on
     * tradingAccount, which connect must have set. When a list was given, each listener receives a
     * copy and the chosen account through onPositionsClosedBatch.
     */
    public void handleMultipleAccounts(final List accountsList, final String accountToConnect) {

        synchronized (accountsToConnect) {
            accountsToConnect.clear();
            if (accountsList != null) {
                accountsToConnect.addAll(accountsList);
            }
        }
        tradingAccount.setAccountToConnect(accountToConnect);

        if ((tradingListeners != null) && (accountsList != null)) {
            final List accountsToReport = new ArrayList(accountsToConnect);
            final Iterator it = tradingListeners.iterator();
            while (it.hasNext()) {
                final TradingEventListener listener = (TradingEventListener) it.next();
                listener.onPositionsClosedBatch(accountsToReport, accountToConnect);
            }
        }
    }

    /**
     * Null notifications are dropped. The stored key changes only for KEY_EXCHANGE with a non-null
     * key, and every notification, key exchanges included, is still passed to the OTP listeners.
     */
    public void handleOtpNotification(final OTPNotification notification) {
        if (notification == null) {
            return;
        }
        if ((OTPNotificationType.KEY_EXCHANGE == notification.getNotificationType()) && (notification.getOtpKey() != null)) {
            otpKey = notification.getOtpKey();
        }
        final Iterator it = otpListeners.iterator();
        while (it.hasNext()) {
            final OtpNotificationListener listener = (OtpNotificationListener) it.next();
            listener.onNotification(notification);
        }
    }

    public final void handleOrderEntitlement(final OrderEntitlement orderEntitlement, final String message) {
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it
                    .next();
            listener.onEntitlementUpdate(orderEntitlement, message);
        }
    }

    /**
     * Used by handleOrderEvent; listeners receive the event object as it arrived.
     */
    public final void notifyOrderListeners(final OrderEvent orderEvent) {
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it
                    .next();
            listener.onOrderEvent(orderEvent);
        }
    }

    /**
     * Updates the orders cache by status before notifying listeners. PLACED adds and subscribes,
     * CHANGED edits, CANCELED and DONE inform the tracker, remove by id and drop the price
     * subscription once no cached order remains for the symbol, and COMMAND_REJECTED only reaches
     * the tracker. When an order is present its status must be non-null, because a switch on a
     * null enum throws NullPointerException.
     */
    public final void handleOrderEvent(final OrderEvent orderEvent) {
        final Order order = orderEvent.getOrder();
        if (order != null) {
            final OrderStatus orderStatus = orderEvent.getOrderStatus();
            final String instrumentName = order.getInstrumentInformation().getSymbol();
            switch (orderStatus) {
                case PLACED:
                    ordersCache.addOrder(order);
                    // subscribe instrument
                    subscriptionManager.subscribe(instrumentName, false, orderPriceListener);
                    break;
                case CHANGED:
                    ordersCache.editOrder(order);
                    break;
                case CANCELED:
                case DONE:

                    if (tradeTracker != null) {
                        tradeTracker.onOrderEvent(order.getClientOrderID(), null);
                    }

                    final Order removed = ordersCache.removeOrderById(order.getOrderID());
                    final boolean found = removed != null;

                    // This check runs even when the order was not in the cache, so a DONE for an
                    // unknown order still releases the symbol when no orders remain for it.
                    final List pendingOrders = ordersCache.getOrdersBySymbol(instrumentName);
                    if ((pendingOrders == null) || (pendingOrders.size() == 0)) {
                        subscriptionManager.unsubscribe(instrumentName, orderPriceListener);
                    }
                    // An order missing from the cache returns here after a message on standard
                    // error, so trading listeners get no event for it.
                    if (!found) {
                        System.err.println("Order " + order + " not found in cache");
                        return;
                    }
                    break;
                case COMMAND_REJECTED:
                    if (tradeTracker != null) {
                        tradeTracker.onOrderEvent(order.getClientOrderID(), orderEvent);
                        tradeTracker.onOrderAccepted(order, orderEvent.getDetails());
                    }
            }
        }
        notifyOrderListeners(orderEvent);
    }

    public final void handlePasswordChange(final PasswordChangeEvent passwordChangeEvent) {
        final Iterator it = passwordListeners.iterator();
        while (it.hasNext()) {
            final PasswordChangeEventListener listener = (PasswordChangeEventListener) it.next();
            listener.onPasswordChangeEvent(passwordChangeEvent);
        }
    }

    /**
     * Stores the position whatever its status, updates the orders cache, adjusts subscriptions by
     * status, notifies listeners and finally recomputes open profit and loss. ADDED and EDITED
     * subscribe with positionOpenListener. CLOSED drops that subscription only when the cache
     * reports the symbol closed, and subscribes positionClosedListener when the settings use day
     * close. Other statuses match no case.
     */
    public final void handlePositionEvent(final PositionEvent positionEvent) {

        final PositionWrapper position = positionEvent.getPositionWrapper();
        positionCache.addPosition(position);

        // update the orders cache positions
        ordersCache.updatePosition(positionEvent);

        final String instrumentName = position.getInstrumentInformation().getSymbol();
        final PositionStatus positionStatus = positionEvent.getPositionStatus();

        switch (positionStatus) {
            case EDITED:
            case ADDED:
                if (tradeTracker != null) {
                    tradeTracker.onPositionUpdated(position, positionEvent);
                    tradeTracker.notifySymbol(instrumentName);
                }
                // listen to the instruments from the positions list
                subscriptionManager.subscribe(instrumentName, false, positionOpenListener);
                break;
            case CLOSED:
                if (tradeTracker != null) {
                    tradeTracker.onPositionUpdated(position, positionEvent);
                    tradeTracker.notifySymbol(instrumentName);
                }
                if (positionCache.isSymbolClosed(instrumentName)) {
                    subscriptionManager.unsubscribe(instrumentName, positionOpenListener);
                }
                if (getTradingSettings().isDayClose()) {
                    subscriptionManager.subscribe(instrumentName, false, positionClosedListener);
                }
                break;
        }

        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onPositionEvent(positionEvent);
        }

        refreshOpenProfitLoss();
    }

    /**
     * The book goes to the manager first. The timer is read into a local, so a concurrent
     * stopRefreshTimer that nulls the field cannot cause a NullPointerException between the check
     * and the call.
     */
    public final void handlePriceUpdate(final String symbol, final PriceBook priceBook) {
        subscriptionManager.onBookUpdate(symbol, priceBook);
        final RefreshTimer timer = refreshTimer;
        if (timer != null) {
            timer.notifyPriceUpdate();
        }
    }

    /**
     * Stores the full list under the group and sends listeners only its visible members through
     * onMessageReceived.
     */
    public final void handleRelatedInstruments(final String group, final List relatedInstruments) {
        synchronized (relatedInstrumentsByGroup) {
            relatedInstrumentsByGroup.put(group, relatedInstruments);
        }
        final List visibleInstruments = InstrumentsUtil.getVisibleInstruments(relatedInstruments);
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onMessageReceived(group, visibleInstruments);
        }
    }

    /**
     * Visible instruments replace the map entry and reach listeners through onInstrumentInfo,
     * while every update, visible or not, goes to the converter. A fully loaded instrument that
     * the account is not entitled to is forgotten by the subscription manager.
     */
    public void handleSupportedInstrumentUpdate(final InstrumentInformation instrument) {
        final String symbol = instrument.getSymbol();
        synchronized (instrumentsBySymbol) {
            if (instrument.isVisible()) {
                instrumentsBySymbol.put(symbol, instrument);
            }
            marketDataCache.addInstrument(instrument);
        }
        if (instrument.isVisible()) {
            final Iterator it = tradingListeners.iterator();
            while (it.hasNext()) {
                final TradingEventListener listener = (TradingEventListener) it.next();
                listener.onInstrumentInfo(instrument);
            }
        }
        if (instrument.isFullyLoaded() && !instrument.isEntitled()) {
            subscriptionManager.forget(instrument.getSymbol());
        }
    }

    /**
     * The stored categories are only the visible ones, but the symbol map is rebuilt from all
     * categories, invisible instruments included. The converter then gets the rebuilt map, and
     * listeners get an unmodifiable view of the visible categories through onPricesUpdated.
     */
    public final void handleInstrumentCategories(final List categories) {
        final List visibleCategories = InstrumentsUtil.getVisibleCategory(categories);
        synchronized (categoriesLock) {
            instrumentCategories = new ArrayList(visibleCategories);
        }
        synchronized (instrumentsBySymbol) {
            // Clearing first drops any symbol that is absent from the new categories.
            instrumentsBySymbol.clear();
            for (final Iterator it = categories.iterator(); it.hasNext(); ) {
                final InstrumentCategory category = (InstrumentCategory) it.next();
                final List allInstruments = category.getAllInstruments();
                if (allInstruments != null) {
                    for (final Iterator iti = allInstruments.iterator(); iti.hasNext(); ) {
                        final InstrumentInformation instrument = (InstrumentInformation) iti.next();
                        instrumentsBySymbol.put(instrument.getSymbol(), instrument);
                    }
                }
            }
        }
        marketDataCache.setInstruments(instrumentsBySymbol);
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onPricesUpdated(Collections.unmodifiableList(visibleCategories));
        }
    }

    /**
     * The tracker is given the client order id with no event before listeners receive the trade.
     */
    public final void handleTradeEvent(final TradeData trade) {
        if (tradeTracker != null) {
            tradeTracker.onOrderEvent(trade.getClientOrderId(), null);
        }
        final Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener listener = (TradingEventListener) it.next();
            listener.onTrade(trade);
        }
    }

    /**
     * The three account notifications set the shared account's trading right, a ping changes
     * nothing, and any other type is logged as a warning. Every notification, pings included, is
     * then forwarded to the notification listeners.
     */
    public final void handleTradingNotification(final ClientNotificationMessage message) {
        final NotificationType notificationType = message.getNotificationType();
        switch (notificationType) {
            case PING_REQUEST:
                break;
            case ACCOUNT_WAS_ENABLED:
                accountData.setAccountTradingRight(AccountTradingRights.ENABLED_FOR_TRADING);
                break;
            case ACCOUNT_WAS_DISABLED_UNTIL_EOD:
                accountData.setAccountTradingRight(AccountTradingRights.DISABLED_UNTIL_EOD);
                break;
            case ACCOUNT_WAS_DISABLED_UNTIL_MANUAL_INTERVENTION:
                accountData.setAccountTradingRight(AccountTradingRights.DISABLED_UNTIL_MANUAL_INTERVENTION);
                break;
            default:
                TradingUtilities.LOGGER.log(Level.WARNING,
                        "Notification " + notificationType + " not implemented.");
        }
        final Iterator it = notificationListeners.iterator();
        while (it.hasNext()) {
            final ClientNotificationListener listener = (ClientNotificationListener) it.next();
            listener.onMessage(message);
        }
    }

    /**
     * Separate listener objects per purpose let a symbol's order, open-position, closed-position
     * and broker-request subscriptions be removed one at a time, since unsubscribe takes the
     * listener as well as the symbol. positionOpenListener and positionClosedListener are two
     * instances of the same class, so they count as different listeners.
     */
    public PriceBookListener positionOpenListener = new PositionPriceListener();
    public PriceBookListener positionClosedListener = new PositionPriceListener();
    public PriceBookListener orderPriceListener = new OrderPriceListener();
    public PriceBookListener subscriptionRequestListener = new NoOpPriceListener();
    /**
     * One SymbolPriceListener per symbol, created by addSymbolListener and removed by
     * removeSymbolListener.
     */
    public Map symbolListeners = new ConcurrentHashMap();

    public static class PositionPriceListener extends NoOpPriceListener {

    }

    public static class OrderPriceListener extends NoOpPriceListener {

    }

    /**
     * Ignores every price book; the two subclasses above add nothing and differ from it only by
     * type.
     */
    public static class NoOpPriceListener implements PriceBookListener {

        public void onPriceBook(final PriceBook priceBook) {
            // no-op
        }
    }


    /**
     * Open P/L is rewritten when the settings' provider returns a non-NaN value or the settings
     * support per-account recalculation; with that support, each open position's P/L is added to
     * the provider's value. Example: provider 12.5, recalculation supported, positions 3.0 and
     * -1.0 give 14.5. A NaN provider value with no recalculation support leaves the stored P/L
     * unchanged.
     */
    public void refreshOpenProfitLoss() {
        final VeldeFenTradingSettings tradingSettings = getTradingSettings();
        final OpenProfitLossProvider provider = tradingSettings.getOpenProfitLossProvider();

        boolean updateWasMade = false;

        double totalOpenProfitLossForLogin = 0.0D;
        boolean recalcOpenProfitLossForLogin = false;

        if (provider != null) {
            final double openPL = provider.getOpenPL(marketDataCache, tradingSettings.isPLComputedAtMidPrice());
            if (!Double.isNaN(openPL)) {
                recalcOpenProfitLossForLogin = true;
                totalOpenProfitLossForLogin += openPL;
            }
        }
        final boolean supportsAccountPnLRecalculation = tradingSettings.supportsAccountPnLRecalculation();
        if ((!recalcOpenProfitLossForLogin) && (!supportsAccountPnLRecalculation)) {
            recalcOpenProfitLossForLogin = false;
        } else {
            recalcOpenProfitLossForLogin = true;
        }

        final List positions = positionCache.getOpenPositionInfos(tradingSettings);
        double totalAcumulatedRoll = 0.0D;
        double totalCommission = 0.0D;

        // When net P/L is recalculated and displayed, roll and commission are summed over open
        // positions and net P/L is set to NaN.
        final boolean masterSlaveConsolidation = tradingSettings.isNetProfitLossRecalculatedAndDisplayed();

        for (final Iterator it = positions.iterator(); it.hasNext(); ) {
            final PositionInfoWrapper position = (PositionInfoWrapper) it.next();

            if (supportsAccountPnLRecalculation) {
                totalOpenProfitLossForLogin += position.getOpenProfitLoss();
            }
            if (masterSlaveConsolidation) {
                totalAcumulatedRoll += position.getInterest();
                totalCommission += position.getCommission();
            }
        }
        // The totals are written under the accountData lock, so readers that synchronize on it see
        // them together.
        synchronized (accountData) {

            if (recalcOpenProfitLossForLogin) {
                accountData.setOpenProfitLoss(totalOpenProfitLossForLogin);

                updateWasMade = true;
            }

            if (masterSlaveConsolidation) {
                accountData.setAcumulatedRoll(totalAcumulatedRoll);
                accountData.setCommission(totalCommission);
                accountData.setNetProfitLoss(Double.NaN);

                updateWasMade = true;
            }
        }
        final List currenciesHistory = positionCache.getCurrencyExposures();

        // Listeners always receive the open positions and currency exposures; onAccountData is
        // sent only when a field was written above.
        Iterator it = tradingListeners.iterator();
        while (it.hasNext()) {
            final TradingEventListener l = (TradingEventListener) it.next();
            if (updateWasMade) {
                l.onAccountData(accountData);
            }
            l.onPositionsLoaded(positions);
            l.onHistoryLoaded(currenciesHistory);
        }
    }

    /**
     * Uses the settings' calculator when present, passing priceSide and orderPrice but not price
     * or type. Without one, profit is the multiplier times the price converted to account currency
     * times convertedQty, negated unless the type is LIMIT_TP. Example: multiplier 100, converted
     * price 1.2 and quantity 2 give 240, or -240 for any type other than LIMIT_TP.
     * instrumentQuantity is used only by the calculator.
     */
    public double calculateOpenProfit(final InstrumentInformation instrument, final PriceSide priceSide,
            final double price, final double instrumentQuantity, final OrderSide side, final double orderPrice,
            final double convertedQty, final OrderType type) {
        double profit;
        final OpenProfitCalculator openProfitPercentage = getTradingSettings()
                .getOpenProfitCalculator();
        if (openProfitPercentage != null) {
            profit = openProfitPercentage.calculate(instrument, priceSide,
                    instrumentQuantity, marketDataCache, side, orderPrice,
                    convertedQty);
        } else {
            final double pnlMultiplier = instrument.getProfitMultiplier();
            final double priceInUSD = convertToAccountCurrency(price,
                    instrument.getToCurrency());
            profit = pnlMultiplier * priceInUSD * convertedQty;
            if (type != OrderType.LIMIT_TP) {
                profit = -profit;
            }
        }
        return profit;
    }

    public List getPositions() {

        // Open positions only, filtered by the position book with the current settings.
        return positionCache.getOpenPositionInfos(getTradingSettings());
    }

    /**
     * Set by connect; handleMultipleAccounts needs it to be non-null.
     */
    public TradingAccount tradingAccount;

    /**
     * Callback object given to the broker. Its fire methods mostly check their arguments and throw
     * on nulls, then call the matching handle method on bridge. As an inner class it also reaches
     * the enclosing instance directly, and registerLink passes that same instance as bridge.
     */
    public class TradingLinkBridge implements VeldeFenTradingLink {
        public VeldeFenTradingBridge bridge;

        public TradingLinkBridge(final VeldeFenTradingBridge aThis) {
            bridge = aThis;
        }

        /**
         * Unfiltered lookup, so the broker can see invisible instruments; when the list is not
         * supplied, an unknown symbol comes back as a newly registered placeholder.
         */
        public InstrumentInformation getInstrumentInformation(final String instrumentName) {
            if (instrumentName == null) {
                throw new RuntimeException("The symbol cannot be null.");
            }
            return bridge.findInstrument(instrumentName, false);
        }

        public List getSupportedInstruments() {
            return bridge.listInstruments(false);
        }

        public OrdersCache getOrdersCache() {
            return bridge.getOrdersCache();
        }

        public List getRelatedInstruments(final String instrumentName) {
            return bridge.findRelatedInstruments(instrumentName, false);
        }

        public AccountData getAccountSummary() {
            return bridge.getAccountData();
        }


        /**
         * An event with no order skips the instrument checks. With an order, its instrument is
         * either registered, as shouldRegisterInstrument allows, or must equal the visible cached
         * instance for its symbol; otherwise a RuntimeException tells the broker to obtain
         * instruments through getInstrumentInformation.
         */
        public void fireOrderOccurred(final OrderEvent orderEvent) {
            if (orderEvent == null) {
                throw new NullPointerException("orderEvent cannot be null.");
            }
            final Order order = orderEvent.getOrder();
            if (order != null) {
                final InstrumentInformation instrument = order.getInstrumentInformation();
                if (instrument == null) {
                    throw new NullPointerException("Order.instrumentInformation cannot be null.");
                }

                if (VeldeFenTradingBridge.this.shouldRegisterInstrument(instrument)) {
                    VeldeFenTradingBridge.this.registerInstrument(instrument);
                } else {
                    final InstrumentInformation storedInstrument = bridge.getVisibleInstrument(instrument
                            .getSymbol());
                    if (!instrument.equals(storedInstrument)) {
                        throw new RuntimeException(
                                "Instrument not found in cache, you should use com.veldefen.trade.api.VeldeFenTradingLink#getInstrumentInformation(java.lang.String)");
                    }
                }
            }
            bridge.handleOrderEvent(orderEvent);
        }

        /**
         * On CHANGE_PASSWORD_OK the event must carry the new password; other statuses may omit it.
         */
        public void firePasswordChangedEvent(final PasswordChangeEvent passwordChangeEvent) {
            if (passwordChangeEvent == null) {
                throw new NullPointerException("passwordChangeEvent cannot be null.");
            }
            final PasswordChangeStatus passwordChangeStatus = passwordChangeEvent
                    .getPasswordChangeStatus();
            if (passwordChangeStatus == null) {
                throw new NullPointerException(
                        "The passwordChangeStatus cannot be null.");
            }
            if (passwordChangeStatus == PasswordChangeStatus.CHANGE_PASSWORD_OK) {
                final String newPassword = passwordChangeEvent.getNewPassword();
                if (newPassword == null) {
                    throw new NullPointerException(
                            "The new password cannot be null.");
                }
            }
            bridge.handlePasswordChange(passwordChangeEvent);
        }

        /**
         * Checks event, status, position and instrument for null, then applies the same
         * register-or-must-match rule as fireOrderOccurred before passing the event on.
         */
        public void firePositionOccurred(final PositionEvent positionEvent) {
            if (positionEvent == null) {
                throw new NullPointerException("positionEvent cannot be null.");
            }
            final PositionStatus positionStatus = positionEvent.getPositionStatus();
            if (positionStatus == null) {
                throw new NullPointerException("positionStatus cannot be null.");
            }
            final PositionWrapper position = positionEvent.getPositionWrapper();
            if (position == null) {
                throw new NullPointerException("positionWrapper cannot be null.");
            }
            final InstrumentInformation instrument = position.getInstrumentInformation();
            if (instrument == null) {
                throw new NullPointerException("PositionWrapper.instrumentInformation cannot be null.");
            }
            if (VeldeFenTradingBridge.this.shouldRegisterInstrument(instrument)) {
                VeldeFenTradingBridge.this.registerInstrument(instrument);
            } else {
                final InstrumentInformation storedInstrument = bridge.getVisibleInstrument(instrument
                        .getSymbol());
                if (!instrument.equals(storedInstrument)) {
                    throw new RuntimeException(
                            "Instrument not found in cache, you should use com.veldefen.trade.api.VeldeFenTradingLink#getInstrumentInformation(java.lang.String)");
                }
            }
            bridge.handlePositionEvent(positionEvent);
        }

        public void fireLoginEvent(final LoginEvent loginEvent) {
            if (loginEvent == null) {
                throw new NullPointerException("loginEvent cannot be null.");
            }
            final LoginState state = loginEvent.getLoginState();
            if (state == null) {
                throw new NullPointerException("The loginState cannot be null.");
            }

            bridge.handleLoginEvent(loginEvent);
        }

        /**
         * When the broker supplies the list, updates for symbols not already known are rejected.
         * Otherwise unknown symbols pass, though handleSupportedInstrumentUpdate stores only
         * visible ones.
         */
        public void fireSupportedInstrumentUpdated(final InstrumentInformation updatedInstrument) {
            if (updatedInstrument == null) {
                throw new NullPointerException("instrumentInformation cannot be null.");
            }
            final InstrumentInformation instrument = (InstrumentInformation) VeldeFenTradingBridge.this.instrumentsBySymbol.get(updatedInstrument.getSymbol());
            if ((instrument == null) && (VeldeFenTradingBridge.this.getTradingSettings().isInstrumentListSupplied())) {
                throw new IllegalArgumentException("Updated instrument does not exist");
            }

            bridge.handleSupportedInstrumentUpdate(updatedInstrument);
        }

        /**
         * Allowed only when the broker supplies the list. The flat list is wrapped in a single
         * category, so it is handled the same way as fireSupportedInstrumentCategories.
         */
        public void fireSupportedInstrumentsUpdated(final List symbols) {
            if (symbols == null) {
                throw new NullPointerException("supportedInstruments cannot be null.");
            }
            if (!VeldeFenTradingBridge.this.getTradingSettings().isInstrumentListSupplied()) {
                throw new IllegalOperationException(
                        "Instrument list cannot be supplied, please check VeldeFenTradingSettings");
            }

            final List instrumentCategoriesList = new ArrayList(1);
            instrumentCategoriesList.add(new InstrumentCategory("", null, symbols));
            bridge.handleInstrumentCategories(instrumentCategoriesList);
        }

        public void fireSupportedInstrumentCategories(final List instrumentCategories) {
            if (instrumentCategories == null) {
                throw new NullPointerException("instrumentCategories cannot be null.");
            }
            if (!VeldeFenTradingBridge.this.getTradingSettings().isInstrumentListSupplied()) {
                throw new IllegalOperationException(
                        "Instrument list cannot be supplied, please check VeldeFenTradingSettings");
            }
            bridge.handleInstrumentCategories(instrumentCategories);
        }

        /**
         * No argument checks; the group and list go to handleRelatedInstruments as given.
         */
        public void fireRelatedInstrumentsUpdated(final String symbol, final List symbols) {
            bridge.handleRelatedInstruments(symbol, symbols);
        }

        public void fireAccountDataUpdated(final AccountData accountData) {
            if (accountData == null) {
                throw new NullPointerException("accountData cannot be null.");
            }
            bridge.handleAccountData(accountData);
        }

        public void fireAccountWalletsUpdated(final List wallets) {
            if (wallets == null) {
                throw new NullPointerException("wallets cannot be null.");
            }
            bridge.handleAccountWallets(wallets);
        }

        /**
         * Each element must be non-null and carry instrument information. Instruments are
         * registered when shouldRegisterInstrument allows, but unlike the single-event paths a
         * mismatch with the cached instance is not rejected here.
         */
        public void fireAllPositionsLoaded(final List positions) {
            if (positions == null) {
                throw new NullPointerException("positions cannot be null.");
            }

            for (final Iterator it = positions.iterator(); it.hasNext(); ) {
                final PositionWrapper position = (PositionWrapper) it.next();
                if (position == null) {
                    throw new NullPointerException("positions cannot be null.");
                }
                final InstrumentInformation instrument = position.getInstrumentInformation();
                if (instrument == null) {
                    throw new NullPointerException(
                            "PositionWrapper.instrumentInformation cannot be null.");
                }
                if (VeldeFenTradingBridge.this.shouldRegisterInstrument(instrument)) {
                    VeldeFenTradingBridge.this.registerInstrument(instrument);
                }
            }

            bridge.handleAllPositions(positions);
        }

        /**
         * Each order must carry instrument information; a null element throws NullPointerException
         * from getInstrumentInformation.
         */
        public void fireAllOrdersLoaded(final List orders) {
            if (orders == null) {
                throw new NullPointerException("orders cannot be null.");
            }
            for (final Iterator it = orders.iterator(); it.hasNext(); ) {
                final Order order = (Order) it.next();
                final InstrumentInformation instrument = order.getInstrumentInformation();
                if (instrument == null) {
                    throw new NullPointerException(
                            "Order.instrumentInformation cannot be null.");
                }
                if (VeldeFenTradingBridge.this.shouldRegisterInstrument(instrument)) {
                    VeldeFenTradingBridge.this.registerInstrument(instrument);
                }
            }

            bridge.handleAllOrders(orders);
        }

        public void fireActivityLogEvent(final List pastOrders) {
            bridge.handleActivityLog(pastOrders);
        }

        public void fireInstrumentSubscriptionEvent(final InstrumentSubscriptionEvent subscriptionEvent) {
            bridge.handleSubscriptionEvent(subscriptionEvent);
        }


        /**
         * Both arguments must be non-null before the book reaches the subscription manager and the
         * timer.
         */
        public void firePriceUpdated(final String symbol, final PriceBook priceBook) {
            if (symbol == null) {
                throw new NullPointerException("symbol cannot be null.");
            }
            if (priceBook == null) {
                throw new NullPointerException("priceBook cannot be null.");
            }
            bridge.handlePriceUpdate(symbol, priceBook);
        }

        public void fireTradingNotification(final ClientNotificationMessage message) {
            if (message == null) {
                throw new NullPointerException("message cannot be null.");
            }
            final NotificationType messageType = message.getNotificationType();
            if (messageType == null) {
                throw new NullPointerException("The notificationType cannot be null.");
            }
            bridge.handleTradingNotification(message);
        }

        /**
         * Null account lists are rejected here, so handleMultipleAccounts always gets a list when
         * called through the link.
         */
        public void fireMultipleAccountsAvailable(final List accountsList, final String accountToConnect) {
            if (accountsList == null) {
                throw new NullPointerException("accountsList cannot be null.");
            }

            bridge.handleMultipleAccounts(accountsList, accountToConnect);
        }

        public void fireInstrumentSubscriptionRequest(final String instrumentName, final boolean subscribe) {
            bridge.handleSubscriptionRequest(instrumentName, subscribe);
        }

        /**
         * Rejects null actions and returns the bridge's current notifier.
         */
        public ChartOrderNotifier forceCustomActions(final CustomActions actions) {
            if (actions == null) {
                throw new RuntimeException("The customActions cannot be null.");
            }
            return bridge.setCustomActions(actions);
        }

        /**
         * Passed on unchecked; handleOtpNotification itself drops null.
         */
        public void fireOTPNotification(final OTPNotification otpNotification) {
            bridge.handleOtpNotification(otpNotification);
        }

        /**
         * Rates go straight to the converter, and no listener is notified.
         */
        public void fireExchangeRatesUpdated(final List rates) {
            if (rates == null) {
                throw new NullPointerException("exchangeRates cannot be null");
            }

            VeldeFenTradingBridge.this.marketDataCache.setExchangeRates(rates);
        }

        public void fireOrderEntitlementUpdated(final OrderEntitlement entitlement, final String symbol) {
            bridge.handleOrderEntitlement(entitlement, symbol);
        }

        /**
         * Records group name to symbol so later resolveInstrumentForGroup calls resolve locally,
         * then tells each trading listener through onInstrumentUpdate. The instrument is not
         * null-checked.
         */
        public void fireTradeInstrumentGroupResolved(final InstrumentInformation instrument) {
            synchronized (VeldeFenTradingBridge.this.groupResolutions) {
                VeldeFenTradingBridge.this.groupResolutions
                        .put(instrument.getGroupName(), instrument.getSymbol());
            }
            final Iterator it = VeldeFenTradingBridge.this.tradingListeners.iterator();
            while (it.hasNext()) {
                final TradingEventListener listener = (TradingEventListener) it.next();
                listener.onInstrumentUpdate(instrument);
            }
        }

        /**
         * Applies the same register-or-must-match instrument rule as fireOrderOccurred before
         * handleTradeEvent.
         */
        public void fireTradeEvent(final TradeData trade) {
            if (trade == null) {
                throw new NullPointerException("tradeData cannot be null.");
            }
            final InstrumentInformation instrumentInformation = trade
                    .getInstrumentInformation();
            if (instrumentInformation == null) {
                throw new NullPointerException(
                        "TradeData.instrumentInformation cannot be null.");
            }
            if (VeldeFenTradingBridge.this.shouldRegisterInstrument(instrumentInformation)) {
                VeldeFenTradingBridge.this.registerInstrument(instrumentInformation);
            } else {
                final InstrumentInformation storedInstrument = bridge.getVisibleInstrument(instrumentInformation
                        .getSymbol());
                if (!instrumentInformation.equals(storedInstrument)) {
                    throw new RuntimeException(
                            "Instrument not found in cache, you should use com.veldefen.trade.api.VeldeFenTradingLink#getInstrumentInformation(java.lang.String)");
                }
            }
            bridge.handleTradeEvent(trade);
        }

        public boolean isInstrumentSubscribed(final String symbol) {
            if (symbol == null) {
                throw new RuntimeException("The symbol cannot be null.");
            }
            return bridge.isSymbolSubscribed(symbol);
        }

        /**
         * Creates or reuses the per-symbol listener and subscribes it.
         */
        public void addTradePriceUpdateSynchListener(final String symbol) {
            if (symbol == null) {
                throw new NullPointerException("symbol cannot be null.");
            }

            bridge.addSymbolListener(symbol);
        }

        public void removeTradePriceUpdateSynchListener(final String symbol) {
            if (symbol == null) {
                throw new NullPointerException("symbol cannot be null.");
            }

            bridge.removeSymbolListener(symbol);
        }
    }

    /**
     * One instance per symbol is kept in symbolListeners; its onPriceBook does nothing with the
     * book.
     */
    public static class SymbolPriceListener implements PriceBookListener {

        public void onPriceBook(final PriceBook priceBook) {
        }
    }

    /**
     * Checks if is symbol subscribed.
     *
     * @param symbol the symbol
     * @return true, if is symbol subscribed
     */
    public boolean isSymbolSubscribed(final String symbol) {
        return subscriptionManager.isSubscribed(symbol);
    }

    public String instanceKey;
    /**
     * Assigned at the end of the constructor and null until then, which the handlers check before
     * use.
     */
    public TradeTracker tradeTracker;

    /**
     * Retrieves the visible instruments related to the given instrument.
     *
     * @param instrumentName instrument symbol
     * @return related instruments or <code>null</code> if unknown
     */
    public List getRelatedInstruments(final String instrumentName) {
        return findRelatedInstruments(instrumentName, true);
    }

    /**
     * Retrieves the visible supported instruments, sorted.
     *
     * @return supported instruments
     */
    public List getVisibleSupportedInstruments() {
        return listInstruments(true);
    }

    /**
     * Shows the broker and trading account through their own toString output.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VeldeFenTradingBridge [");
        sb.append("broker=").append(broker);
        sb.append(", tradingAccount=").append(tradingAccount);
        sb.append("]");
        return sb.toString();
    }
}
