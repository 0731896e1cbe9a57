/*
 * Connects callers to a TradingSessionManager for trading accounts: most methods pass an account,
 * and often a listener, straight to the core, while the order methods first build Order objects
 * from OrderRequest edit details. Market-style requests go through buildMarketOrder, which reads
 * the top of the price book, picks a type with resolveOrderType and fills the order with
 * createOrder; edits of existing orders go through buildOrderFromDetails before editOrder2 or
 * editOco. Shared state is a per-account session map filled lazily under a lock, a per-account
 * flag map, a set of selection listeners and a trade workspace record set only by
 * initTradeConnection. Accounts come from an AccountRepository, and remote accounts can be
 * downloaded on the host executor by DownloadAccountsTask, which runs loadRemoteAccounts and then
 * hands the result to a callback.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OcoSettings;
import com.veldefen.utils.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class TradingAccountService implements ChartParameterProvider {
    /**
     * One session per account, either a LocalAccountSession or a RemoteAccountSession; entries are
     * added only by getOrCreateSession while holding this map's lock and are never removed in this
     * class.
     */
    public final Map accountSessions;
    public final TradingSessionManager tradingCore;
    /**
     * Handed only to local sessions, never to remote ones.
     */
    public final ChartDataRequest eventSink;
    /**
     * Handed to both kinds of session created in getOrCreateSession.
     */
    public final DataRequestHandler accountStore;
    /**
     * Built in the constructor from the core's API factory; it backs findAccount, getAllAccounts,
     * account removal and the remote account queries.
     */
    public final AccountRepository accountProvider;
    public final IdMapPair requestHelper;
    /**
     * Stays null until initTradeConnection runs, so getTradeConnection returns null before that.
     */
    public AccountRecord tradeConnection;
    public final PositionStore quoteCache;
    /**
     * Holds a Boolean per account; an account with no entry reads as not flagged in
     * isAccountFlagged.
     */
    public final Map accountFlags;
    /**
     * Being a HashSet, a listener added twice is held once, and selectAccount notifies listeners
     * in no fixed order.
     */
    public final Set selectionListeners;

    public TradingAccountService(TradingSessionManager tradingCore, Labeled labeled, DataRequestHandler accountStore, ChartDataRequest eventSink) {
        super();
        this.accountStore = accountStore;
        this.eventSink = eventSink;
        this.accountSessions = new HashMap();
        this.tradingCore = tradingCore;
        this.accountProvider = new AccountRepository(tradingCore.getApiFactory(), labeled);
        this.requestHelper = new IdMapPair();
        this.quoteCache = new PositionStore();
        this.accountFlags = new HashMap();
        this.selectionListeners = new HashSet();
    }

    /**
     * Returns null when either argument is null; otherwise every common field is copied from the
     * request into a new order for its instrument, and stop and limit legs are attached only when
     * requested with a positive distance.
     */
    public static Order createOrder(OrderRequest request, OrderType orderType) {
        if (request == null)
            return null;
        if (orderType == null)
            return null;

        Order order = new Order(request.getInstrument());
        order.setOrderType(orderType);
        order.setOrderSide(request.getSide());
        order.setAmount(request.getAmount());
        order.setOrderDuration(request.getTimeInForce());
        order.setExpiryDate(request.getExpiry());
        order.setPrice(request.getPrice());
        order.setTriggerSide(request.getTriggerSide());
        // The maximum fill price matters only for stop-limit requests, so it is left unset for
        // every other kind.
        if (request.isStopLimit()) {
            order.setMaxFillPrice(request.getMaxFillPrice());
        }

        if (request.getTrack() != null)
            order.setTrack(request.getTrack());

        // A stop that is requested but has a distance of zero or less is ignored, leaving the
        // order without a stop leg.
        if (request.hasStop() && request.getStopDistance() > 0) {
            if (request.isStopPips()) {
                order.setStopPipsDistance(request.getStopDistance());
            } else {
                // In price mode the stop "distance" holds an absolute stop price, and the stored
                // distance is its gap from the entry price: entry 1.1000 with stop 1.0950 gives
                // 0.0050, while the stop leg keeps 1.0950 as its price.
                double stopPriceDistance = Math.abs((request.getStopDistance() - request.getPrice()));
                order.setStopPriceDistance(stopPriceDistance);

                // The absolute value is saved on the stop order
                order.getStopOrder().setPrice((request.getStopDistance()));
            }
            // A stop amount of zero falls back to the order's amount, so an order of 10000 with
            // stop amount 0 gets a 10000 stop leg.
            if (order.getStopOrder() != null) {
                double amount = request.getStopAmount();
                if (amount == 0) {
                    amount = request.getAmount();
                }
                order.getStopOrder().setAmount(amount);
                order.getStopOrder().setTrailingType(request.getTrailingType());
                // The fluctuation points are truncated to an int, so 2.7 becomes 2.
                order.getStopOrder().setFluctuatePoints((int) request.getFluctuatePoints());
            }
        }

        // Same scheme as the stop leg: zero or negative limit distances add no limit leg.
        if (request.hasLimit() && request.getLimitDistance() > 0) {
            if (request.isLimitPips()) {
                order.setLimitPipsDistance(request.getLimitDistance());
            } else {
                // Entry 1.1000 with a limit value of 1.1100 gives a stored distance of 0.0100, and
                // the limit leg itself is priced at 1.1100.
                double stopPriceDistance = Math.abs((request.getLimitDistance() - request.getPrice()));
                order.setLimitPriceDistance(stopPriceDistance);
                order.getLimitOrder().setPrice((request.getLimitDistance()));
            }
            // As for the stop, a limit amount of zero falls back to the order's amount.
            double stopAmount = request.getLimitAmount();
            if (stopAmount == 0) {
                stopAmount = request.getAmount();
            }
            order.getLimitOrder().setAmount(stopAmount);
        }

        return order;
    }

    /**
     * Picks the pending-order type from where the order price sits against the quote: a buy above
     * the quote is a STOP and at or below it a LIMIT, while a sell above is a LIMIT and at or
     * below a STOP. With a quote of 1.2000, a buy at 1.2050 yields STOP and a sell at 1.2050
     * yields LIMIT. Equal prices take the else branch. Every branch either overwrites the initial
     * MARKET value or returns null, so MARKET is never returned and sides other than BUY and SELL
     * give null.
     */
    public static OrderType resolveOrderType(double orderPrice, double quotePrice, OrderSide direction) {
        OrderType opposite = OrderType.MARKET;
        if (orderPrice > quotePrice) {
            switch (direction) {
                case BUY: {
                    opposite = OrderType.STOP;
                    break;
                }
                case SELL: {
                    opposite = OrderType.LIMIT;
                    break;
                }
                default: {
                    return null;
                }
            }
        } else {
            switch (direction) {
                case BUY: {
                    opposite = OrderType.LIMIT;
                    break;
                }
                case SELL: {
                    opposite = OrderType.STOP;
                    break;
                }
                default: {
                    return null;
                }
            }
        }
        return opposite;
    }

    /**
     * Each request is rebuilt from its existing order by buildOrderFromDetails, so every element
     * must carry an order; all of them then go to the core in a single editOco call whose string
     * is returned as is.
     */
    public String submitOrderBatch(VeldeFenTradingAccount account, List orderDetails) {
        List<Order> orders = new ArrayList();
        for (OrderRequest details : (List<OrderRequest>) orderDetails) {
            Order order = buildOrderFromDetails(details);
            orders.add(order);
        }
        String editOco = getCore().editOco(account, orders);
        return editOco;
    }

    /**
     * Returns null when the model or its existing order is missing; otherwise the pair holds the
     * id returned by editOrder2 first and the submitted order second.
     */
    public Pair placeOrder(VeldeFenTradingAccount account, OrderRequest editModel) {
        if (editModel == null)
            return null;
        Order original = editModel.getOrder();
        if (original == null)
            return null;
        Order order = buildOrderFromDetails(editModel);
        return Pair.of(getCore().editOrder2(account, order), order);
    }

    /**
     * Any exception is printed and swallowed, so a null result means either the core had no state
     * or the lookup failed.
     */
    public LoginState getLoginState(VeldeFenTradingAccount account) {
        try {
            return getCore().getLoginState(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the core's account data list, while getPendingOrders below returns the core's order
     * list.
     */
    public List getOrders(VeldeFenTradingAccount account) {
        return getCore().getAccountDataList(account);
    }

    public List getPendingOrders(VeldeFenTradingAccount account) {
        return getCore().getOrders(account);
    }

    /** The trading engine's status; the splash waits until it reports ready. */
    public TradingEngine getStatus() {
        return TradingEngine.getInstance();
    }

    public TradingSessionManager getCore() {
        return tradingCore;
    }

    public AccountTradingSession getAccountSession(VeldeFenTradingAccount account) {
        return tradingCore.findSession(account);
    }

    public String formatAccount(TradingProviderInfo info) {
        return getCore().getLiveAccountUrl2(info);
    }

    /**
     * The closed positions come from the core's log for the account.
     */
    public List getClosedPositions(VeldeFenTradingAccount account) {
        return getCore().getLog(account);
    }

    /**
     * Returns null when the core knows no order with this id; otherwise the order is turned into
     * an edit model.
     */
    public OrderRequest getOrderDetails(VeldeFenTradingAccount account, String orderId) {
        Order order = getCore().findOrder(account, orderId);
        if (order == null)
            return null;
        OrderRequest model = TradingOrderUtils.createOrderEditModel(order);
        return model;
    }

    public Order findOrder(VeldeFenTradingAccount account, String orderId) {
        return getCore().findOrder(account, orderId);
    }

    public List getOrdersBySymbol(VeldeFenTradingAccount account, String instrumentId) {
        return getCore().getOrdersForSymbol(account, instrumentId);
    }

    /**
     * A null symbol returns the core's list unfiltered; otherwise a new list keeps only positions
     * whose instrument symbol matches exactly.
     */
    public List getPositionsBySymbol(VeldeFenTradingAccount account, String instrumentId) {
        List positions = getCore().getPositions(account);
        if (instrumentId != null) {
            List filtered = new ArrayList();
            for (PositionInfoWrapper position : (List<PositionInfoWrapper>) positions) {
                if (instrumentId.equals(position.getInstrumentInformation().getSymbol())) {
                    filtered.add(position);
                }
            }
            positions = filtered;
        }
        return positions;
    }

    public long[] getSavedIds(VeldeFenTradingAccount account) {
        return null;
    }

    /**
     * The ids come from the core's chart time scales; a null result makes getOrCreateSession fall
     * back to a local session.
     */
    public long[] getAccountIds(VeldeFenTradingAccount account) {
        long[] ids = tradingCore.getChartTimeScales(account);
        return ids;
    }

    public AccountRepository getAccountProvider() {
        return accountProvider;
    }

    /**
     * A null account yields null and stores nothing. The lookup, creation and insertion all happen
     * under the map's lock, so concurrent callers for the same account end up sharing one session.
     * Ids are fetched only when the provider is not available, so available providers never
     * trigger that core call. Both session kinds are returned through a cast to DataRange.
     */
    public DataRange getOrCreateSession(VeldeFenTradingAccount account) {
        Object session = null;
        if (account != null) {
            synchronized (this.accountSessions) {
                session = this.accountSessions.get(account);
                if (session == null) {
                    boolean local = account.getProvider().isAvailable();
                    long[] accountIds = !local ? this.getAccountIds(account) : null;
                    // available providers and accounts without ids get a local session
                    if (local || accountIds == null) {
                        session = new LocalAccountSession(this, account, this.eventSink, this.accountStore, true);
                    } else {
                        TradingSessionManager core = this.getCore();
                        session = new RemoteAccountSession(core, account, this, this.accountStore, true);
                    }
                    this.accountSessions.put(account, session);
                }
            }
        }
        return (DataRange) session;
    }

    public PositionStore getQuoteCache() {
        return quoteCache;
    }

    public TradingProviderManager getConnectionState() {
        return this.accountProvider.getProvider();
    }

    public AccountRecord getTradeConnection() {
        return this.tradeConnection;
    }

    /**
     * The containsKey check comes first so that an account with no entry returns false instead of
     * unboxing a missing value.
     */
    public boolean isAccountFlagged(VeldeFenTradingAccount account) {
        return this.accountFlags.containsKey(account) && ((Boolean) this.accountFlags.get(account)).booleanValue();
    }

    /**
     * Installs or updates the provider through the repository's provider manager; I/O failures
     * propagate to the caller.
     */
    public void connectProvider(TradingProvider provider) throws IOException {
        TradingProviderManager state = this.getConnectionState();
        state.installOrUpdate(provider);
    }

    /**
     * Returns the repository's task; this method only starts it and does not wait for it to
     * finish.
     */
    public AccountRepository.ConnectTask requestRemoteAccounts(boolean forceRefresh, List providers, List accounts, UserAccount updated) {
        return accountProvider.startTask(tradingCore, forceRefresh, providers, accounts, updated);
    }

    public AccountData fetchAccountData(VeldeFenTradingAccount account, TradeListenerAdapter listener) {
        return this.getCore().getAccountData(account, listener);
    }

    public void subscribeEvents(VeldeFenTradingAccount account, LoginEventListener listener) {
        this.getCore().registerExistingListener(account, listener);
    }

    /**
     * Subscribes the listener to the core's log for the account and returns what the core gives
     * back; setOrderFilter undoes the subscription.
     */
    public List queryOrders(VeldeFenTradingAccount account, LogEventListener listener) {
        return getCore().subscribeLog(account, listener);
    }

    @Override
    public PositionInfoWrapper findPosition(VeldeFenTradingAccount account, String positionId, String userId) {
        return getCore().findPosition(account, positionId, userId);
    }

    public List queryFilteredOrders(VeldeFenTradingAccount account, TradingEventListener listener) {
        return getCore().getSessionTasks(account, listener);
    }

    @Override
    public List getFilteredOrders(VeldeFenTradingAccount account, TradingEventListener listener) {
        return getCore().getSessionOrders(account, listener);
    }

    public void setAccountOption(VeldeFenTradingAccount account, String key, PriceBookListener listener) {
        getCore().subscribeSymbolChecked(account, listener, key);
    }

    @Override
    public InstrumentChartParameters getChartParameters(VeldeFenTradingAccount account, String instrumentId) {
        return getCore().getChartParams(account, instrumentId);
    }

    /**
     * Returns false for a null account, a null order list or missing OCO settings. When the
     * settings support OCO and no id is given, clones of all orders are marked OCO and sent in one
     * editOco call. With an id, each clone also gets that id as a contingency id, and every
     * pending order that already carries the id but is not in the list is cloned with its
     * contingent type cleared, so it leaves the group. When OCO is not supported, only a list of
     * exactly two orders is accepted and sent unchanged.
     */
    public boolean submitOcoOrders(VeldeFenTradingAccount account, String instrumentId, List orders) {
        if (account == null) {
            return false;
        }
        if (orders == null)
            return false;
        VeldeFenTradingSettings settings = this.getTradingSettings(account);
        OcoSettings ocoSettings = settings.getOCOSettings();
        if (ocoSettings == null) {
            return false;
        }
        if (TradingUtils.supportsOco(ocoSettings)) {
            if (instrumentId == null) {
                List<Order> ocoList = new ArrayList();
                for (Order order : (List<Order>) orders) {
                    // Cloning keeps the caller's orders unchanged while the contingent type is
                    // set.
                    order = order.clone();
                    order.setContingentType(OrderContingentType.OCO);
                    ocoList.add(order);
                }
                String result = getCore().editOco(account, ocoList);
                return (result != null);
            } else {
                List<Order> ocoList = new ArrayList();
                for (Order order : (List<Order>) orders) {
                    order = order.clone();
                    order.setContingentType(OrderContingentType.OCO);
                    order.addContingencyOrderId(instrumentId);
                    ocoList.add(order);
                }
                List<Order> oldList = new ArrayList();
                List<Order> pending = getCore().getOrders(account);
                if (pending != null) {
                    for (Order order : pending) {
                        // Whether a pending order is in the list is decided by Order equality
                        // through contains.
                        if (order.getContingencyOrderIds() != null && order.getContingencyOrderIds().contains(instrumentId) && !orders.contains(order)) {
                            order = order.clone();
                            order.setContingentType(null);
                            oldList.add(order);
                        }
                    }
                }
                // Each order is sent on its own, and the loop goes on after a failure so every
                // order is still submitted: with three orders where the second returns a null id,
                // all three are sent and the method returns false.
                boolean result = true;
                for (Order order : ocoList) {
                    String orderId = getCore().editOrder2(account, order);
                    if (!result || orderId == null) {
                        result = false;
                    }// else keep checking all the orders
                }
                for (Order order : oldList) {
                    String orderId = getCore().editOrder2(account, order);
                    if (!result || orderId == null) {
                        result = false;
                    }// else keep checking all the orders
                }
                return result;
            }
        } else if (orders.size() != 2) {
            return false;
        } else {
            String result = getCore().editOco(account, orders);
            return (result != null);
        }
    }

    @Override
    public VeldeFenTradingSettings getTradingSettings(VeldeFenTradingAccount account) {
        return getCore().getTradingSettings2(account);
    }

    /**
     * Places the order through the core's placeOrder2 and returns the reference string the core
     * gives back.
     */
    public String getOrderReference(VeldeFenTradingAccount account, Order editModel) {
        return getCore().placeOrder2(account, editModel);
    }

    @Override
    public DataRange getSessionFor(String accountId, String providerId) {
        // If the lookup yields no account, getOrCreateSession returns null without creating a
        // session.
        VeldeFenTradingAccount account = this.findAccount(accountId, providerId);
        return this.getOrCreateSession(account);
    }

    /**
     * The order type argument is only checked against LIMIT_TP and STOP_LOSS; the type actually
     * set is STOP when the details request a stop and LIMIT otherwise. The order is tied to the
     * position, gets its track and is placed right away, and the pair holds the returned id and
     * the placed order.
     */
    public Pair createRelatedOrder(VeldeFenTradingAccount account, OrderRequest details, PositionInfoWrapper position, OrderType orderType) {
        if (orderType != OrderType.LIMIT_TP && orderType != OrderType.STOP_LOSS) {
            throw new IllegalArgumentException("Unsupported related order type");
        }
        if (details == null) {
            throw new NullPointerException("Null order details");
        }
        if (position == null) {
            throw new NullPointerException("Null related position");
        }

        Order order = new Order(details.getInstrument());
        order.setTrack(position.getTrack());
        order.setAmount(details.getAmount());
        order.setParentPosition(position);
        order.setOrderDuration(details.getTimeInForce());
        order.setExpiryDate(details.getExpiry());


        // The order takes the side opposite the position: a BUY position gets a SELL order, and
        // any other direction gets a BUY.
        OrderSide side = OrderSide.BUY;
        if (side.equals(position.getDirection())) {
            order.setOrderSide(OrderSide.SELL);
        } else {
            order.setOrderSide(side);
        }

        if (details.hasStop()) {
            order.setOrderType(OrderType.STOP);
            order.setTriggerSide(details.getTriggerSide());
            if (details.isStopPips()) {
                // A pip distance is turned into a price distance by dividing by the instrument's
                // ten-power value; with a divisor of 10000, 25 pips becomes 0.0025.
                order.setPriceDistance(details.getStopDistance() / details.getInstrument().getTenPowerOfPipDecimals());
            } else {
                order.setPrice(details.getStopDistance());
            }
        } else {
            order.setOrderType(OrderType.LIMIT);
            if (details.isLimitPips()) {
                order.setPriceDistance(details.getLimitDistance() / details.getInstrument().getTenPowerOfPipDecimals());
            } else {
                order.setPrice(details.getLimitDistance());
            }
        }

        // Trailing settings carry over only for stop orders whose trailing type is not NONE;
        // otherwise the order gets NONE and zero fluctuation points.
        TrailingType trailingType = TrailingType.NONE;
        int fluctuatePoints = 0;
        if (details.hasStop()) {
            if (details.getTrailingType() != TrailingType.NONE) {
                trailingType = details.getTrailingType();
                fluctuatePoints = (int) details.getFluctuatePoints();
            }
        }
        order.setTrailingType(trailingType);
        order.setFluctuatePoints(fluctuatePoints);

        String orderId = getCore().placeOrder2(account, order);
        return Pair.of(orderId, order);
    }

    @Override
    public OrderEntitlement getEntitlement(VeldeFenTradingAccount account, String orderType) {
        return getCore().getOrderEntitlements(account, orderType);
    }

    /**
     * The download is scheduled only when the host settings are not in debug mode and report
     * running; otherwise nothing runs and the callback is never called. The task runs on the
     * host's executor, so this method returns before any accounts arrive.
     */
    public void scheduleAccountDownload(AccountRepository.AccountsCallback callback) throws java.net.MalformedURLException, IOException, JSONException {
        AppEnvironment apis = tradingCore.getApiFactory().getHost();
        AppSettings config = (AppSettings) apis.getAccount();
        boolean offline = config.isDebug();
        boolean connected = config.isRunning();
        if (!offline && connected) {
            DownloadAccountsTask task = new DownloadAccountsTask(this, callback);
            apis.getExecutor().execute(task);
        }
    }

    @Override
    public void cancelFilteredOrders(VeldeFenTradingAccount account, TradingEventListener listener) {
        getCore().pushSessionState(account, listener);
    }

    /**
     * A null descriptor list gives an empty ArrayList. Otherwise the descriptors are merged into
     * providers, and when there are none the result is the immutable Collections.emptyList, so
     * callers must not modify the returned list. Only with at least one provider does the core
     * connect them and return the accounts.
     */
    public List loadRemoteAccounts(Startable startable) throws IOException, JSONException {
        List<TradingProvider> providerDescriptors = this.accountProvider.queryAccounts(startable);
        List<VeldeFenTradingAccount> accounts = null;
        if (providerDescriptors != null) {
            List<TradingProvider> providers = this.accountProvider.mergeAccounts(startable, providerDescriptors);
            accounts = Collections.emptyList();
            if (providers.size() > 0) {
                accounts = tradingCore.connectAll(startable, providers);
            }
        } else {
            accounts = new ArrayList(0);
        }
        return accounts;
    }

    @Override
    public AccountData getAccountInfo(VeldeFenTradingAccount account) {
        return getCore().getAccountInfo(account);
    }

    public void setAccountInfo(VeldeFenTradingAccount account, TradeListenerAdapter listener) {
        getCore().pushAccountInfo(account, listener);
    }

    @Override
    public void closeAccount(VeldeFenTradingAccount account, String accountId) {
        getCore().requestEntitlements(account, accountId);
    }

    /**
     * Counterpart of subscribeEvents: the listener is removed through the core's
     * unregisterListenerIfPresent rather than added.
     */
    public void subscribeAccount(VeldeFenTradingAccount account, LoginEventListener listener) {
        getCore().unregisterListenerIfPresent(account, listener);
    }

    @Override
    public VeldeFenTradingAccount findAccount(String accountId, String providerId) {
        return accountProvider.getAccount(accountId, providerId);
    }

    /**
     * Counterpart of queryOrders: it removes the listener from the core's log.
     */
    public void setOrderFilter(VeldeFenTradingAccount account, LogEventListener listener) {
        getCore().unsubscribeLog(account, listener);
    }

    @Override
    public TradingAccountProvider getProvider() {
        return this.getAccountProvider();
    }

    public void setAccountData(VeldeFenTradingAccount account, TradeListenerAdapter listener) {
        getCore().pushAccountState(account, listener);
    }

    @Override
    public List getFilteredPositions(VeldeFenTradingAccount account, TradingEventListener listener) {
        return getCore().getSessionData(account, listener);
    }

    public boolean removeListener(SelectAccountListener listener) {
        return this.selectionListeners.remove(listener);
    }

    /**
     * The price is judged from the closing side, which is the opposite of the order's side: a SELL
     * order closes as BUY against the BID, a BUY order as SELL against the ASK, and settings that
     * ask for mid-price P/L switch to MID. The base price is the parent order's price, or else the
     * parent position's open price. Any exception, including the case where neither parent exists,
     * is printed and gives 0.0, so zero may also mean failure.
     */
    @Override
    public double computeProfitLoss(Order order, double orderPrice, VeldeFenTradingAccount account) {
        OrderSide direction = order.getOrderSide().getOpposite();
        PriceSide quoteSide = direction == OrderSide.BUY ? PriceSide.BID : PriceSide.ASK;

        VeldeFenTradingSettings settings = getTradingSettings(account);
        if (settings != null && settings.isPLComputedAtMidPrice()) {
            quoteSide = PriceSide.MID;
        }

        double price = 0.0;
        try {
            if (order.getParentOrder() != null) {
                price = order.getParentOrder().getPrice();
            } else {
                price = order.getParentPosition().getOpenPrice();
            }
            return computeOrderPrice(account, order.getInstrumentInformation(), quoteSide, order.getPriceDistance(), orderPrice, direction, price, order.getAmount(), order.getOrderType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0d;
    }

    /**
     * Emptying the map makes every account read as not flagged until setAccountFlag runs again.
     */
    public synchronized void clearAccountFlags() {
        this.accountFlags.clear();
    }

    /**
     * Read-only accounts get a built instrument that uses the symbol for both names and has a
     * minimum order size of 1, without asking the core. For other accounts an interrupted lookup
     * returns null, and any other exception reaches the caller.
     */
    @Override
    public InstrumentInformation getInstrumentInfo(VeldeFenTradingAccount account, String instrumentId) {
        if (account.isReadOnly()) {
            InstrumentInformation info = new InstrumentInformation(1, instrumentId, instrumentId);
            info.setMinOrderSize(1);
            return info;
        } else {
            try {
                return getCore().getInstrumentInformation(account, instrumentId);
            } catch (Exception e) {
                // the lookup can be interrupted without declaring it
                if (e instanceof InterruptedException) {
                    return null;
                }
                throw e;
            }
        }
    }

    public String requestFullReport(VeldeFenTradingAccount account, FullReportRequest request, FullReportCallbackListener listener) {
        return getCore().runFullReport2(account, request, listener);
    }

    @Override
    public PriceBook getPriceBook(VeldeFenTradingAccount account, String instrumentId) {
        return getCore().fetchPriceBook(account, instrumentId);
    }

    /**
     * With several accounts, the list returned by getAllAccounts is sorted in place with the
     * comparator and its first entry is opened through the core. A single account is opened
     * without sorting, and an empty list gives null.
     */
    public AccountTradingSession getFirstAccountSession(Comparator comparator) {
        List<VeldeFenTradingAccount> accounts = accountProvider.getAllAccounts();
        if (accounts.size() > 0) {
            VeldeFenTradingAccount account = accounts.get(0);
            if (accounts.size() > 1) {
                Collections.sort(accounts, comparator);
                account = accounts.get(0);
            }
            AccountTradingSession session = tradingCore.openSession(account);
            return session;
        }
        return null;
    }

    @Override
    public boolean isConnected(VeldeFenTradingAccount account) {
        return getCore().isConnected(account);
    }

    /**
     * The flag is boxed into the map, replacing any earlier value for the account.
     */
    public void setAccountFlag(VeldeFenTradingAccount account, boolean isManual) {
        this.accountFlags.put(account, isManual);
    }

    /**
     * Returns false when the listener is already present; removeListener likewise returns false
     * for a listener that was never added.
     */
    public boolean addListener(SelectAccountListener listener) {
        return this.selectionListeners.add(listener);
    }

    /**
     * This service is passed to the core as part of the selection. Every listener is told the
     * outcome after the core returns, with the same status, including failed ones.
     */
    public SelectAccountStatus selectAccount(VeldeFenTradingAccount account, String accountId) {
        SelectAccountStatus status = this.getCore().selectAccountById(account, accountId, this);
        for (SelectAccountListener selectListener : (Set<SelectAccountListener>) this.selectionListeners) {
            selectListener.onAccountSelected(account, accountId, status);
        }
        return status;
    }

    /**
     * Starts from a clone of the request's existing order, so the order must be present and the
     * original stays unchanged. For each of limit and stop, when the order itself is a limit or
     * stop tied to a position or order, the value goes onto the order itself; otherwise it goes
     * onto the linked leg. A leg that is not requested is removed. Unlike createOrder, stop and
     * limit amounts are copied as given, with no fallback to the main amount.
     */
    public final Order buildOrderFromDetails(OrderRequest details) {
        Order order = details.getOrder().clone();
        order.setAmount(details.getAmount());
        order.setPrice(details.getPrice());
        order.setOrderDuration(details.getTimeInForce());
        order.setExpiryDate(details.getExpiry());
        if (details.hasLimit()) {
            if (details.isLimitPips()) {
                if ((order.isRelatedToPosition() || order.isRelatedToOrder()) && order.isLimit()) {
                    order.setPipsDistance(details.getLimitDistance());
                    order.setAmount(details.getLimitAmount());
                } else {
                    order.setLimitPipsDistance(details.getLimitDistance());
                    order.getLimitOrder().setAmount(details.getLimitAmount());
                }
            } else {
                // In price mode a related limit takes the limit value as its own price, while a
                // linked limit stores the gap from the entry: entry 1.2500 with limit 1.2600 gives
                // a distance of 0.0100 and a leg priced at 1.2600.
                if ((order.isRelatedToPosition() || order.isRelatedToOrder()) && order.isLimit()) {
                    //tp
                    order.setPrice(details.getLimitDistance());
                    order.setAmount(details.getLimitAmount());
                } else {
                    //linked
                    double stopPriceDistance = Math.abs((details.getPrice() - details.getLimitDistance()));
                    order.setLimitPriceDistance(stopPriceDistance);

                    // The absolute value is saved on the limit order
                    order.getLimitOrder().setPrice(details.getLimitDistance());
                    order.getLimitOrder().setAmount(details.getLimitAmount());
                }
            }
        } else {
            order.removeLimitOrder();
        }

        if (details.hasStop()) {
            if (details.isStopPips()) {
                if ((order.isRelatedToPosition() || order.isRelatedToOrder()) && order.isStop()) {
                    order.setPipsDistance(details.getStopDistance());
                } else {
                    order.setStopPipsDistance(details.getStopDistance());
                }
            } else {
                // Entry 1.2500 with a stop at 1.2450 gives a linked stop distance of 0.0050, and
                // the stop leg is priced at 1.2450.
                if ((order.isRelatedToPosition() || order.isRelatedToOrder()) && order.isStop()) {
                    //sl
                    order.setPrice(details.getStopDistance());
                } else {
                    //linked
                    double stopPriceDistance = Math.abs((details.getPrice() - details.getStopDistance()));
                    order.setStopPriceDistance(stopPriceDistance);

                    // The absolute value is saved on the stop order
                    order.getStopOrder().setPrice(details.getStopDistance());
                }
            }
            // Trailing, fluctuation and amount go to the stop leg when there is one; otherwise
            // they go onto the order itself, but only when it is a related stop.
            if (order.getStopOrder() != null) {
                order.getStopOrder().setTrailingType(details.getTrailingType());
                order.getStopOrder().setFluctuatePoints((int) details.getFluctuatePoints());
                order.getStopOrder().setAmount(details.getStopAmount());
            } else if ((order.isRelatedToPosition() || order.isRelatedToOrder()) && order.isStop()) {
                //sl
                order.setTrailingType(details.getTrailingType());
                order.setFluctuatePoints((int) details.getFluctuatePoints());
                order.setAmount(details.getStopAmount());
            }
        } else {
            order.removeStopOrder();
        }
        return order;
    }

    public void setAccountListener(VeldeFenTradingAccount account, TradingEventListener listener) {
        getCore().refreshSession(account, listener);
    }

    /**
     * Null details throw. A missing price book or an empty top of book on the relevant side gives
     * null: buys are compared against the best ask and sells against the best bid. Stop-limit
     * requests skip the comparison; for example, a buy at 1.3000 against an ask of 1.2990 becomes
     * a STOP order.
     */
    public Order buildMarketOrder(VeldeFenTradingAccount account, OrderRequest orderDetails) {
        if (orderDetails == null) {
            throw new NullPointerException("Null order details");
        }
        PriceBook pb = getCore().getPriceBook(account, orderDetails.getInstrument().getSymbol());
        if (pb == null) {
            return null;
        }
        Quote quote = null;
        if (orderDetails.getSide() == OrderSide.BUY) {
            quote = pb.getAsksTopOfBook();
        } else {
            quote = pb.getBidsTopOfBook();
        }
        if (quote == null) {
            return null;
        }
        OrderType orderType = null;
        if (orderDetails.isStopLimit()) {
            orderType = OrderType.STOP_LIMIT;
        } else {
            orderType = resolveOrderType(orderDetails.getPrice(), quote.getPrice(), orderDetails.getSide());
        }
        Order marketOrder = createOrder(orderDetails, orderType);
        return marketOrder;
    }

    /**
     * The provider is refreshed first. Then each account whose provider id matches is passed to
     * the core's attachSession, and a failure on one account is logged while the loop goes on to
     * the rest.
     */
    public void disconnectUninstalledProvider(Startable startable, TradingProvider provider) {
        TradingProviderManager connectionState = getConnectionState();
        connectionState.refreshProvider(provider);
        String uninstalledProviderId = provider.getId();
        List<VeldeFenTradingAccount> remainingAccounts = accountProvider.getAllAccounts();
        for (int i = 0; i < remainingAccounts.size(); i++) {
            VeldeFenTradingAccount remainingAccount = remainingAccounts.get(i);
            if (uninstalledProviderId.equals(remainingAccount.getProviderId())) {
                try {
                    getCore().attachSession(startable, remainingAccount);
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while disconnecting the trading account of the uninstalled provider '" + uninstalledProviderId + "'.", e);
                }
            }
        }
    }

    /**
     * computeProfitLoss passes the order's price distance as ppFactor and the parent price or open
     * price as relativePrice; the value comes entirely from the core's estimateOrderCost.
     */
    public double computeOrderPrice(VeldeFenTradingAccount account, InstrumentInformation instrumentInfo, PriceSide side, double ppFactor, double orderPrice, OrderSide direction, double relativePrice, double amount, OrderType orderType) {
        return getCore().estimateOrderCost(account, instrumentInfo, side, ppFactor, orderPrice, direction, relativePrice, amount, orderType);
    }

    public boolean canModifyPosition(VeldeFenTradingAccount account, PositionWrapper position) {
        return getCore().closePosition(account, position);
    }

    /**
     * Each call replaces the previous record with a new workspace named "Trade", built with the
     * model's date pattern as its time zone.
     */
    public void initTradeConnection(WorkspaceModel model) {
        String timeZone = model.getDatePattern();
        WorkspaceDTO tradeStudy = WorkspaceModel.createStudy("Trade", false, model, timeZone);
        this.tradeConnection = new AccountRecord(tradeStudy);
    }

    /**
     * The active session is read before the account is removed. When the removal succeeds and that
     * session belongs to the same account, the core switches sessions and the old session reloads
     * its instruments. The return value reports only whether the removal succeeded.
     */
    public boolean loadAccount(Startable startable, VeldeFenTradingAccount account) throws IOException, JSONException, SAXException {
        AccountTradingSession session = this.tradingCore.getActiveSession();
        boolean removed = accountProvider.removeAccount(startable, account);
        if (removed && session != null) {
            if (session.getAccount().isSameAccount(account)) {
                tradingCore.switchSession(startable, session, true);
                session.refreshInstruments();
            }
        }
        return removed;
    }

    /**
     * The single order is wrapped in a list and sent through the core's cancelOrders2. The result
     * is the first returned id, an empty string when the core returns nothing, or null only for a
     * null order.
     */
    public String submitOrder(VeldeFenTradingAccount account, Order editModel) {
        if (editModel == null) {
            return null;
        }
        List<Order> orders = new ArrayList();
        orders.add(editModel);
        List<String> editOrders = getCore().cancelOrders2(account, orders);
        if (editOrders != null && editOrders.size() > 0) {
            return editOrders.get(0);
        } else {
            return "";
        }
    }

    /**
     * Runs on the executor given by scheduleAccountDownload and passes itself as the Startable to
     * loadRemoteAccounts.
     */
    public static class DownloadAccountsTask extends StoppableWorker {
        public final TradingAccountService owner;
        public final AccountRepository.AccountsCallback callback;

        public DownloadAccountsTask(TradingAccountService owner, AccountRepository.AccountsCallback callback) {
            super();
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void execute2() {
            // Any failure is logged and the callback is skipped; a null callback is allowed and
            // the download still runs.
            try {
                List accounts = owner.loadRemoteAccounts(this);
                if (this.callback != null) {
                    this.callback.onAccounts(accounts);
                }
            } catch (Exception e) {
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while downloading the remote trading accounts.", e);
            }
        }
    }

    /**
     * Notified once per selectAccount call, after the core has returned its status.
     */
    public static interface SelectAccountListener {
        void onAccountSelected(VeldeFenTradingAccount account, String accountId, SelectAccountStatus status);
    }

}
