/*
 * Keeps one trading session per account and routes every account-level call (login, orders,
 * positions, prices, charts, logs, listeners) to that session or its bridge. Sessions live in a
 * map guarded by a read/write lock and are matched with isSameAccount rather than map lookup. The
 * dispatcher tracks which session is active or selected and receives the session's login and data
 * events. Login runs under the instance monitor, swaps the active session, logs the old one out on
 * the host executor and retries a failed attempt once. The last account switched out is kept so a
 * later connect can reconnect it.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OcoSettings;
import com.veldefen.trade.commons.util.TradingUtilities;
import com.veldefen.data.feed.listeners.trading.log.TradeLogListener;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages trading account sessions, providing a unified interface for
 * login, disconnect, order management, and position queries.
 */
public class TradingSessionManager {

    /* ------------------------------------------------------------------ */
    /*  Inner classes                                                      */
    /* ------------------------------------------------------------------ */

    public static class ConnectTask extends StoppableWorker {
        /**
         * Manager whose login() is called; the task holds no lock of its own, so serialisation
         * comes from login's synchronized block.
         */
        public final TradingSessionManager owner;
        public final VeldeFenTradingAccount account;

        private ConnectTask(TradingSessionManager owner, VeldeFenTradingAccount account) {
            this.owner = owner;
            this.account = account;
        }

        /**
         * Runs on an executor thread, so any exception is logged here instead of reaching the
         * caller that queued the task.
         */
        @Override
        public final void execute2() {
            try {
                // Only non-live accounts, or live accounts whose priority is exactly 3, are logged
                // in; a live account with priority 2 is skipped and the task ends with no effect.
                if (!account.isLiveAccount() || account.getPriority() == 3) {
                    owner.login(account, null, null);
                }
            } catch (Exception e) {
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while connecting the trading account.", e);
            }
        }
    }

    /**
     * Queued by loginInternal to log out the previously active session without blocking the login
     * of the new one.
     */
    public static class DisconnectTask extends StoppableWorker {
        public final AccountTradingSession session;

        private DisconnectTask(AccountTradingSession session) {
            this.session = session;
        }

        @Override
        public final void execute2() {
            try {
                // Logout failures are only logged, so a failed disconnect never interrupts the
                // login that queued it.
                session.logout();
            } catch (Exception e) {
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while disconnecting the trading account.", e);
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Fields                                                             */
    /* ------------------------------------------------------------------ */

    public final ScreenHost context;
    /**
     * Supplies the host (executor, cached instruments) and builds a trading API object for each
     * provider when a session is created.
     */
    public final TradingProviderManager apiFactory;
    /**
     * Receives login and data events from every session and tracks the active and selected
     * sessions; constructed with this manager as a back reference.
     */
    public final TradingAccountDispatcher sessionRegistry;
    /**
     * Keys are VeldeFenTradingAccount and values are AccountTradingSession. Guarded by
     * sessionLock and matched with isSameAccount.
     */
    public final Map sessions;
    /**
     * Readers scan the map under the read lock; inserts and removals take the write lock.
     */
    public final ReentrantReadWriteLock sessionLock;
    /**
     * Counts retries of a failed login inside loginInternal; reset to 0 once an attempt ends
     * without a further retry.
     */
    public int reconnectAttempts;
    /**
     * With limit 1 the check reconnectAttempts < retryLimit passes only when the counter is 0, so
     * at most one extra attempt follows a failure.
     */
    public final int retryLimit = 1;
    /**
     * Read once in the constructor; when true, loginInternal casts context to BaseApplication and
     * clears listener entries for the account's trading username.
     */
    public final boolean usesBaseApplication;
    /**
     * Set when a session is switched out or reset, read by connect() and connectOnExecutor to
     * reconnect, and cleared by disconnect().
     */
    public VeldeFenTradingAccount lastConnectedAccount;

    /**
     * The environment must be an AbstractBaseApplication, otherwise the cast throws
     * ClassCastException and no manager is built.
     */
    public TradingSessionManager(AppEnvironment environment, ScreenHost context) {
        this.context = context;
        this.apiFactory = new TradingProviderManager(environment);
        this.sessionRegistry = new TradingAccountDispatcher(environment, this);
        this.sessions = new HashMap();
        this.sessionLock = new ReentrantReadWriteLock();
        this.usesBaseApplication = ((AbstractBaseApplication) environment).isAnalyticsEnabled();
    }

    /* ------------------------------------------------------------------ */
    /*  Session helpers                                                    */
    /* ------------------------------------------------------------------ */

    public static boolean isDisconnected(AccountTradingSession session) {
        // Every state outside the four listed counts as disconnected, so loginInternal runs a
        // fresh login for a session in any other state even when it is already active.
        LoginState state = session.getLoginState();
        return state != LoginState.CONNECTED
                && state != LoginState.CONNECTING
                && state != LoginState.AUTHENTICATED
                && state != LoginState.DISCONNECTING;
    }

    /* ------------------------------------------------------------------ */
    /*  Public API                                                         */
    /* ------------------------------------------------------------------ */

    public AccountTradingSession getActiveSession() {
        // Delegates to the dispatcher; may be null when no session has been made active.
        return sessionRegistry.getActiveAccount();
    }

    /**
     * Takes the session out of the map first, so the next lookup for this account builds a new
     * session. A session that is not logged in is still returned, but only a logged-in one is
     * switched out and logged off.
     */
    public AccountTradingSession attachSession(Startable task, VeldeFenTradingAccount account) {
        AccountTradingSession session = removeSession(account);
        if (session != null && session.isLoggedIn()) {
            switchSession(task, session, false);
        }
        return session;
    }

    /**
     * Never creates a session. The scan compares every key with isSameAccount, so two distinct
     * account objects for the same login share one entry. A null account gives null without taking
     * the lock.
     */
    public AccountTradingSession findSession(VeldeFenTradingAccount account) {
        if (account != null) {
            sessionLock.readLock().lock();
            try {
                for (Object key : sessions.keySet()) {
                    VeldeFenTradingAccount candidate = (VeldeFenTradingAccount) key;
                    if (account.isSameAccount(candidate)) {
                        return (AccountTradingSession) sessions.get(candidate);
                    }
                }
            } finally {
                sessionLock.readLock().unlock();
            }
        }
        return null;
    }

    /**
     * Passes create = false, so nothing is requested unless a session already exists; lookup
     * errors are swallowed.
     */
    public void requestEntitlements(VeldeFenTradingAccount account, String symbol) {
        AccountTradingSession session = null;
        try {
            session = getOrCreateSession(account, false);
        } catch (Exception e) {
            // no session available; nothing to request
        }
        if (session != null) {
            session.getBridge().requestOrderEntitlementsForSymbol(symbol);
        }
    }

    /**
     * Does not create a session; when none exists the NullPointerException on the bridge call is
     * caught and null is returned.
     */
    public InstrumentChartParameters getChartParams(VeldeFenTradingAccount account, String symbol) {
        try {
            AccountTradingSession session = getOrCreateSession(account, false);
            return session.getBridge().getChartParamsForInstrument(symbol);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks until the session's instrument list is available, then starts the report and returns
     * its result; an interrupt while waiting gives null.
     */
    public String runFullReport2(VeldeFenTradingAccount account, FullReportRequest request,
                                 FullReportCallbackListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            try {
                session.getInstrumentsBlocking();
                return session.getBridge().runFullReport(request, listener);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a session for an unseen account as a side effect, then asks it for the symbol's
     * instrument details.
     */
    public InstrumentInformation getInstrumentInformation(VeldeFenTradingAccount account, String symbol) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getInstrumentInfo(symbol) : null;
    }

    /**
     * Creates the session if needed and records it as the dispatcher's selected session; any
     * failure gives null and leaves the selection untouched.
     */
    public AccountTradingSession openSession(VeldeFenTradingAccount account) {
        try {
            AccountTradingSession session = getOrCreateSession(account, true);
            sessionRegistry.setSelectedAccount(session);
            return session;
        } catch (Exception e) {
            return null;
        }
    }

    public VeldeFenTradingAccount getActiveAccount() {
        return sessionRegistry.getTradingAccount();
    }

    /**
     * Returns null when no session exists, otherwise the bridge's status, including
     * ACCOUNT_DOES_NOT_EXIST. For any other status the account provider is updated on the host
     * executor, so this call returns before that update finishes.
     */
    public SelectAccountStatus selectAccount(VeldeFenTradingAccount account, AccountData accountData,
                                             TradingAccountService service) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            // The default account is set before the bridge is asked, and it stays set even if the
            // bridge then reports ACCOUNT_DOES_NOT_EXIST.
            account.setDefaultAccount(account.getAccountToConnect());
            SelectAccountStatus status = session.getBridge().accountSelected(accountData);
            if (status != SelectAccountStatus.ACCOUNT_DOES_NOT_EXIST) {
                Executor executor = apiFactory.getHost().getExecutor();
                // The account and service travel as the runnable's two arguments and are cast back
                // inside execute, where provider exceptions are printed and dropped.
                executor.execute(new BinaryTaskRunnable(account, service) {
                    @Override
                    public void execute(Object first, Object second) {
                        selectInBackground((VeldeFenTradingAccount) first, (TradingAccountService) second);
                    }

                    public void selectInBackground(VeldeFenTradingAccount account, TradingAccountService service) {
                        try {
                            service.getAccountProvider().updateAccount(account, account);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return status;
        }
        return null;
    }

    public AccountTradingSession getPendingSession() {
        return sessionRegistry.getSelectedAccount();
    }

    /**
     * When no entry of the session's connectable accounts has this id, findAccountData returns
     * null and that null is passed on to the bridge as the selected account data.
     */
    public SelectAccountStatus selectAccountById(VeldeFenTradingAccount account, String accountId,
                                                 TradingAccountService service) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            account.setDefaultAccount(account.getAccountToConnect());
            AccountData accountData = findAccountData(accountId, session);
            return selectAccount(account, accountData, service);
        }
        return null;
    }

    public PriceBook getPriceBook(VeldeFenTradingAccount account, String symbol) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getPriceBook(symbol) : null;
    }

    /**
     * Always asks for BID prices and one more bar than requested: count 50 becomes 51. Success
     * means the session returned a non-null request handle.
     */
    public boolean requestHistoricalChart(VeldeFenTradingAccount account, TradeHistoricalDataListener listener,
                                          String symbol, int fromTime, NDChartField field, int toTime, int count) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            // The final false argument is the same constructor flag that requestChartSubscription
            // passes as true.
            HistoricalChartRequest request = new HistoricalChartRequest(
                    symbol, PriceSide.BID, fromTime, toTime, count + 1, false);
            request.setField(ChartFieldMapper.toChartField(field));
            return session.requestHistoricalChart(request, listener) != null;
        }
        return false;
    }

    /**
     * Builds a fresh API object for the provider just to read its live-account URL; creation or
     * lookup errors give null.
     */
    public String getLiveAccountUrl2(TradingProviderInfo provider) {
        try {
            VeldeFenTradingAPI api = apiFactory.createApi(provider);
            return api.getLiveAccountUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same effect as initSession with the result discarded: the listener is added and a session is
     * created if missing.
     */
    public void refreshSession(VeldeFenTradingAccount account, TradingEventListener listener) {
        initSession(account, listener);
    }

    /**
     * Null when the account, its session or the session's log listener is missing; otherwise the
     * log listener's event list.
     */
    public List getLog(VeldeFenTradingAccount account) {
        if (account == null) {
            return null;
        }
        AccountTradingSession session = getExistingSession(account);
        TradeLogListener logListener = session == null ? null : session.getLogListener();
        return logListener == null ? null : logListener.getEvents();
    }

    /**
     * Builds one group per OCO link. The first OCO order not yet found in a group has its
     * contingent orders fetched and all of them become a new group. Example: A and B linked, C
     * stand-alone: A creates group {A's contingents}, B is skipped if that group already holds it,
     * C is skipped as not OCO. The membership check scans every group for every order.
     */
    public List getOcoGroups(VeldeFenTradingAccount account) {
        List groups = new ArrayList();

        List orders = getOrders(account);
        if (orders == null) {
            return groups;
        }
        for (Object obj : orders) {
            Order order = (Order) obj;
            if (order.getContingentType() != OrderContingentType.OCO) {
                continue;
            }

            boolean alreadyGrouped = false;
            for (Object gObj : groups) {
                ContingencyGroup group = (ContingencyGroup) gObj;
                if (group.getOrders().contains(order)) {
                    alreadyGrouped = true;
                    break;
                }
            }
            if (alreadyGrouped) {
                continue;
            }

            // A null contingent list skips this order without creating a group, so it can be tried
            // again when a later order reaches it.
            List contingents = getContingencyOrders(account, order);
            if (contingents == null) {
                continue;
            }

            ContingencyGroup newGroup = new ContingencyGroup();
            for (Object cObj : contingents) {
                Order contOrder = (Order) cObj;
                newGroup.addOrder(contOrder);
                newGroup.addContingencyOrderIds(contOrder.getContingencyOrderIds());
            }
            groups.add(newGroup);
        }
        return groups;
    }

    /**
     * A position matches only when both its track and its instrument's symbol equal the arguments;
     * the first match in the bridge's list is returned.
     */
    public PositionInfoWrapper findPosition(VeldeFenTradingAccount account, String positionId, String symbol) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            List positions = session.getBridge().getPositions();
            for (Object obj : positions) {
                PositionInfoWrapper wrapper = (PositionInfoWrapper) obj;
                if (wrapper.getTrack().equals(positionId)
                        && wrapper.getInstrumentInformation().getSymbol().equals(symbol)) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    /**
     * Looks the id up in the bridge's order cache; null for an unknown id or a missing session.
     */
    public Order findOrder(VeldeFenTradingAccount account, String orderId) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getOrdersCache().getOrderById(orderId) : null;
    }

    /**
     * Does not create a session; lookup errors are swallowed and give null.
     */
    public OrderEntitlement getOrderEntitlements(VeldeFenTradingAccount account, String symbol) {
        AccountTradingSession session = null;
        try {
            session = getOrCreateSession(account, false);
        } catch (Exception e) {
            // no session available; falls through to null
        }
        return session != null ? session.getBridge().getOrderEntitlementsForSymbol(symbol) : null;
    }

    /**
     * Collects orders that are not tied to a position and whose contingent type is null or
     * STAND_ALONE. When the OCO settings do not allow different sides, only orders on one side are
     * kept: the side argument when symbol is null, otherwise the side of the first order whose
     * contingency ids contain symbol. An empty list comes back when there are no orders or no OCO
     * settings.
     */
    public List getStandAloneOrders(VeldeFenTradingAccount account, String symbol, OrderSide side) {
        List result = new ArrayList();

        List orders = getOrders(account);
        if (orders == null) {
            return result;
        }

        OcoSettings ocoSettings = getTradingSettings2(account).getOCOSettings();
        if (ocoSettings == null) {
            return result;
        }

        boolean filterBySide = !ocoSettings.isDifferentSidesSupported();
        OrderSide allowedSide = side;
        if (filterBySide && symbol != null) {
            // side of the order that the given id is contingent to, if any
            allowedSide = null;
            for (Object obj : orders) {
                Order o = (Order) obj;
                List ids = o.getContingencyOrderIds();
                if (ids != null && ids.contains(symbol)) {
                    allowedSide = o.getOrderSide();
                    break;
                }
            }
        }

        for (Object obj : orders) {
            Order order = (Order) obj;
            OrderContingentType contingentType = order.getContingentType();
            // Position-linked orders are dropped first, whatever their contingent type.
            if (order.isRelatedToPosition()
                    || (contingentType != null && !contingentType.equals(OrderContingentType.STAND_ALONE))) {
                continue;
            }
            if (filterBySide && order.getOrderSide() != allowedSide) {
                continue;
            }
            if (symbol == null) {
                result.add(order);
            } else if (!OrderContingentType.OCO.equals(contingentType)
                    || !order.getContingencyOrderIds().contains(symbol)) {
                result.add(order);
            }
        }
        return result;
    }

    public List getOrdersForSymbol(VeldeFenTradingAccount account, String symbol) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getOrdersCache().getOrdersBySymbol(symbol) : null;
    }

    /**
     * Does not create a session; failures are printed and give null.
     */
    public PasswordPolicy getPasswordPolicy2(VeldeFenTradingAccount account) {
        AccountTradingSession session;
        try {
            session = getOrCreateSession(account, false);
        } catch (Exception e) {
            e.printStackTrace();
            session = null;
        }
        return session != null ? session.getBridge().getPasswordPolicy() : null;
    }

    /**
     * Unlike getPriceBook, this never creates a session; a missing session surfaces as a caught
     * NullPointerException and gives null.
     */
    public PriceBook fetchPriceBook(VeldeFenTradingAccount account, String symbol) {
        try {
            AccountTradingSession session = getOrCreateSession(account, false);
            return session.getBridge().getPriceBook(symbol);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear scan of the bridge's connectable accounts; the first exact id match wins, null when
     * none matches.
     */
    public final AccountData findAccountData(String accountId, AccountTradingSession session) {
        List accounts = session.getBridge().getAccountsToConnect();
        for (Object obj : accounts) {
            AccountData data = (AccountData) obj;
            if (data.getAccountId().equals(accountId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Creates the session if needed; an empty scale array is turned into null, so callers test
     * only for null.
     */
    public long[] getChartTimeScales(VeldeFenTradingAccount account) {
        AccountTradingSession session;
        try {
            session = getOrCreateSession(account, true);
        } catch (Exception e) {
            return null;
        }
        long[] scales = session.getTradingSettings().getSupportedChartHistoryTimeScales();
        return scales != null && scales.length > 0 ? scales : null;
    }

    public EndpointPair connect(Executor executor, TradingAccountDispatcher.AccountStateListener listener) {
        return connectOnExecutor(executor, listener, null, null);
    }

    /**
     * Registers the listeners; when the returned pair has no first element, the last switched-out
     * account is logged in asynchronously through ConnectTask, subject to that task's
     * live/priority check.
     */
    public EndpointPair connectOnExecutor(Executor executor,
                                          TradingAccountDispatcher.AccountStateListener listener,
                                          TradingSessionListener dispatcher,
                                          SessionLoginListener tradingListener) {
        EndpointPair pair = sessionRegistry.register(listener, dispatcher, tradingListener);
        if (pair.getFirst() == null) {
            VeldeFenTradingAccount account = lastConnectedAccount;
            if (account != null) {
                executor.execute(new ConnectTask(this, account));
            }
        }
        return pair;
    }

    /**
     * Despite the name it passes create = true, so a session is built and stored for an unseen
     * account. Creation errors are printed and give null, as does a null account.
     */
    public final AccountTradingSession getExistingSession(VeldeFenTradingAccount account) {
        if (account != null) {
            try {
                return getOrCreateSession(account, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks up under the read lock, then takes the write lock only to create. A read lock cannot
     * be upgraded to a write lock, so it is released first. The map is scanned again under the
     * write lock because another thread may have added the same account in between; without that
     * check two sessions could exist for one account.
     */
    public final AccountTradingSession getOrCreateSession(VeldeFenTradingAccount account, boolean create) {
        if (account != null) {
            sessionLock.readLock().lock();
            try {
                for (Object key : sessions.keySet()) {
                    VeldeFenTradingAccount candidate = (VeldeFenTradingAccount) key;
                    if (account.isSameAccount(candidate)) {
                        return (AccountTradingSession) sessions.get(candidate);
                    }
                }
            } finally {
                sessionLock.readLock().unlock();
            }

            // With create = false a miss ends here with null.
            if (create) {
                sessionLock.writeLock().lock();
                try {
                    for (Object key : sessions.keySet()) {
                        VeldeFenTradingAccount candidate = (VeldeFenTradingAccount) key;
                        if (account.isSameAccount(candidate)) {
                            return (AccountTradingSession) sessions.get(candidate);
                        }
                    }
                    // The API is built while the write lock is held, so other lookups wait until
                    // it finishes; an exception leaves the map unchanged.
                    VeldeFenTradingAPI api = apiFactory.createApi(account.getProvider());
                    AccountTradingSession session = new AccountTradingSession(account, api, context);
                    // The caller's account object becomes the key that later isSameAccount scans
                    // compare against.
                    sessions.put(account, session);
                    return session;
                } finally {
                    sessionLock.writeLock().unlock();
                }
            }
        }
        return null;
    }

    /**
     * Creates the session if needed; null only when the account is null or creation fails.
     */
    public VeldeFenTradingSettings getTradingSettings2(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getTradingSettings() : null;
    }

    public TradingProviderManager getApiFactory() {
        return apiFactory;
    }

    public boolean hasValidSession(VeldeFenTradingAccount account) {
        return sessionRegistry.isActiveAccount(account);
    }

    /**
     * Creates the session if needed; unlike getExistingSession, creation errors are not caught
     * here and reach the caller.
     */
    public void registerListener(VeldeFenTradingAccount account, LoginEventListener listener) {
        AccountTradingSession session = getOrCreateSession(account, true);
        if (session != null) {
            session.registerLoginListener(listener);
        }
    }

    /**
     * False when there is no session; otherwise whatever the session reports for isReadyToTrade.
     */
    public boolean isConnected(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.isReadyToTrade() : false;
    }

    /**
     * The listener is added with the false flag, the same value used by initSession and
     * submitRequest.
     */
    public void attachHandler(VeldeFenTradingAccount account, ClientNotificationListener listener) {
        AccountTradingSession session = getOrCreateSession(account, true);
        if (session != null) {
            session.addDataListener(listener, false);
        }
    }

    public void attachCallback(VeldeFenTradingAccount account, OtpNotificationListener listener) {
        AccountTradingSession session = getOrCreateSession(account, true);
        if (session != null) {
            session.addComponent(listener);
        }
    }

    /**
     * Registers the listener through initSession before reading the account data, so the listener
     * stays attached even when the data is null.
     */
    public AccountData getAccountData(VeldeFenTradingAccount account, TradingEventListener listener) {
        if (account == null) {
            return null;
        }
        AccountTradingSession session = initSession(account, listener);
        return session != null ? session.getBridge().getAccountData() : null;
    }

    /**
     * Registers the listener with the bridge's password listeners.
     */
    public void addOrderListener(VeldeFenTradingAccount account, PasswordChangeEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.getBridge().addPasswordListener(listener);
        }
    }

    public void registerExistingListener(VeldeFenTradingAccount account, LoginEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.registerLoginListener(listener);
        }
    }

    /**
     * Listener is held by the dispatcher, so it receives events from whichever session the
     * dispatcher is handling.
     */
    public void addGlobalListener(TradingSessionListener listener) {
        sessionRegistry.addOrderListener(listener);
    }

    /**
     * Adds the listener before returning the log listener's event list; null when the account,
     * session or log listener is missing, and then nothing is registered.
     */
    public List subscribeLog(VeldeFenTradingAccount account, LogEventListener listener) {
        if (account == null) {
            return null;
        }
        AccountTradingSession session = getExistingSession(account);
        if (session == null) {
            return null;
        }
        TradeLogListener logListener = session.getLogListener();
        if (logListener == null) {
            return null;
        }
        logListener.addListener(listener);
        return logListener.getEvents();
    }

    /**
     * Shared by the session data and order getters: create or fetch the session, then add the
     * subscription listener with flag false.
     */
    public final AccountTradingSession initSession(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.addSubscriptionListener(listener, false);
        }
        return session;
    }

    public List getSessionData(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = initSession(account, listener);
        return session != null ? session.getBridgeItems() : null;
    }

    /**
     * Returns 0.0 when there is no session, which cannot be told apart from a genuine zero result
     * from the bridge.
     */
    public double estimateOrderCost(VeldeFenTradingAccount account, InstrumentInformation instrument,
                                    PriceSide priceSide, double amount, double leverage,
                                    OrderSide orderSide, double price,
                                    double stopPrice, OrderType orderType) {
        AccountTradingSession session = getExistingSession(account);
        return session != null
                ? session.getBridge().calculateOpenProfit(instrument, priceSide, amount, leverage,
                orderSide, price, stopPrice, orderType) : 0.0;
    }

    public List getSessionOrders(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = initSession(account, listener);
        return session != null ? session.getOrdersCache().getAllOrders() : null;
    }

    public boolean changePassword2(VeldeFenTradingAccount account, String oldPassword, String newPassword) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().changePassword(oldPassword, newPassword) : false;
    }

    /**
     * Blocks until the session's instrument list is ready; an interrupt gives null, but the
     * listener has already been added by initSession.
     */
    public List getSessionTasks(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = initSession(account, listener);
        if (session != null) {
            try {
                return session.getInstrumentsBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Only the active session's bridge is destroyed; other sessions in the map are left as they
     * are.
     */
    public void destroyAll() {
        AccountTradingSession session = getActiveSession();
        if (session != null) {
            session.getBridge().destroy();
        }
    }

    /**
     * True once the request is submitted; it does not report whether the price feed accepted it.
     */
    public boolean subscribeSymbolChecked(VeldeFenTradingAccount account, PriceBookListener listener, String symbol) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.submitRequest(symbol, listener, false);
            return true;
        }
        return false;
    }

    public List closeAllPositions2(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().closeAllPositions() : null;
    }

    /**
     * Requests historical BID data with count 0 and the constructor flag set to true. The live
     * price subscription is only added after the chart request returns a handle, so a refused
     * chart request leaves no feed subscribed.
     */
    public boolean requestChartSubscription(VeldeFenTradingAccount account, TradeHistoricalDataListener histListener,
                                            PriceBookListener bookListener, String symbol,
                                            int fromTime, int toTime) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            HistoricalChartRequest request = new HistoricalChartRequest(
                    symbol, InstrumentChartParameters.InstrumentChartField.BID, fromTime, toTime, 0, true);
            if (session.requestHistoricalChart(request, histListener) != null) {
                session.submitRequest(symbol, bookListener, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Closes a position by placing an IOC market order for its full amount on the opposite side,
     * carrying the position's track. Example: a BUY position of 1000 becomes a SELL market order
     * of 1000. Amounts rejected by isValidAmount return false without an order.
     */
    public boolean closePosition(VeldeFenTradingAccount account, PositionWrapper position) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            double amount = position.getAmount();
            if (TradingUtilities.isValidAmount(amount)) {
                InstrumentInformation instrument = position.getInstrumentInformation();
                OrderSide side = position.getDirection();
                String track = position.getTrack();
                Order order = Order.createMarketOrder(instrument, side.getOpposite(), amount, track,
                        OrderTimeInForceType.IOC);
                if (placeOrder2(account, order) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void subscribeSymbol(VeldeFenTradingAccount account, String symbol, PriceBookListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.submitRequest(symbol, listener, false);
        }
    }

    /**
     * Entry point for a normal login: isLogin = true turns on the one-retry rule in loginInternal.
     */
    public boolean login(VeldeFenTradingAccount account, LoginEventListener loginListener,
                         ClientNotificationListener clientListener) {
        return loginInternal(account, loginListener, clientListener, true);
    }

    /**
     * A zero amount is refused with null before the bridge sees the order.
     */
    public String placeOrder2(VeldeFenTradingAccount account, Order order) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null && order.getAmount() != 0.0) {
            return session.getBridge().placeOrder(order);
        }
        return null;
    }

    /**
     * Runs under this object's monitor, so logins, connect() and disconnect() never overlap. Flow:
     * get or create the session, attach the dispatcher as its listener, make it active, log the
     * previous active session out on the executor, log in, cache instruments, then report the
     * result back to the dispatcher.
     */
    @SneakyThrows
    public boolean loginInternal(VeldeFenTradingAccount account, LoginEventListener loginListener,
                                 ClientNotificationListener clientListener, boolean isLogin) {
        synchronized (this) {
            AccountTradingSession session = getOrCreateSession(account, true);
            if (session != null) {
                boolean connected = false;
                if (usesBaseApplication) {
                    BaseApplication app = (BaseApplication) context;
                    // Clears any entries held for this trading username before the new login.
                    ListenerGroup.getInstance().remove(account.getTradingUsername());
                }

                // Both listener slots are set before logging in, so events from the login itself
                // reach the dispatcher.
                session.setLoginListener(sessionRegistry);
                session.setDataListener(sessionRegistry);

                AppEnvironment host = apiFactory.getHost();
                Executor executor = host.getExecutor();
                TradingProviderInfo provider = session.getAccount().getProvider();
                OrderCache orderCache = host.getSettings2();
                // The session is made active before the login is attempted; the returned session
                // is what the rest of the method compares against.
                AccountTradingSession activeSession = sessionRegistry.setActiveAccount(session);

                // A session that is already the returned one and in a connected, connecting,
                // authenticated or disconnecting state skips the login and just reports
                // isLoggedIn.
                if (session != activeSession || isDisconnected(session)) {
                    try {
                        try {
                            // The old session is logged out on another thread, so its logout may
                            // still be running while the new session logs in.
                            if (activeSession != null && activeSession != session) {
                                executor.execute(new DisconnectTask(activeSession));
                            }

                            connected = session.login(loginListener, clientListener);

                            // Instruments are cached per provider and written only after a
                            // successful login when the cache is empty or missing, so an existing
                            // cache is never replaced here.
                            List orders = orderCache.getInstruments(provider);
                            if (connected && (orders == null || orders.isEmpty())) {
                                orderCache.putInstruments(session.getAvailableInstruments(), session.getAccount());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The rethrown exception keeps only the message; the Lombok annotation
                            // lets this checked exception leave without a throws clause.
                            throw new Exception(e.getMessage());
                        }
                    } finally {
                        // The dispatcher is told the outcome in both cases; when it refuses to
                        // activate or deactivate the session, the session is logged out.
                        if (!connected) {
                            if (!sessionRegistry.deactivateAccount(session)) {
                                session.logout();
                            }
                        } else if (!sessionRegistry.activateAccount(session)) {
                            session.logout();
                        }

                        // a failed login is retried once; a failure then ends with false
                        if (isLogin && !connected && reconnectAttempts < retryLimit) {
                            // The nested call's boolean result is not used; this outer call goes
                            // on to return session.isLoggedIn(). The nested call sees the counter
                            // at 1, so it retries no further.
                            reconnectAttempts++;
                            login(account, loginListener, clientListener);
                        } else {
                            // Resetting here gives the next independent login its own retry.
                            reconnectAttempts = 0;
                            if (!connected) {
                                return false;
                            }
                        }
                    }
                }
                return session.isLoggedIn();
            }
            return false;
        }
    }

    /**
     * Passes the listener to the dispatcher's unregister with null for the other two listeners.
     */
    public EndpointPair connectWithListener(TradingAccountDispatcher.AccountStateListener listener) {
        return connectWithHandlers(listener, null, null);
    }

    /**
     * Counterpart of disconnect: logs in the session's current account, or, when none is active,
     * the account recorded for reconnect.
     */
    public void connect() {
        // The active account is preferred; lastConnectedAccount is used only when none is active,
        // and it is not cleared here.
        synchronized (this) {
            VeldeFenTradingAccount account = getActiveAccount();
            if (account == null) {
                account = lastConnectedAccount;
            }
            if (account != null) {
                login(account, null, null);
            }
        }
    }

    /**
     * After this, lastConnectedAccount is null, so connectOnExecutor and connect() find no stored
     * account unless one is still active.
     */
    public void disconnect() {
        synchronized (this) {
            if (lastConnectedAccount != null) {
                login(lastConnectedAccount, null, null);
            }
            lastConnectedAccount = null;
        }
    }

    /**
     * Hands all three listeners to the dispatcher's unregister and returns its pair.
     */
    public EndpointPair connectWithHandlers(TradingAccountDispatcher.AccountStateListener listener,
                                            TradingSessionListener dispatcher,
                                            SessionLoginListener tradingListener) {
        return sessionRegistry.unregister(listener, dispatcher, tradingListener);
    }

    /**
     * Passes the id list to the bridge unchanged; null when no session can be obtained.
     */
    public List cancelOrders2(VeldeFenTradingAccount account, List orderIds) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().cancelOrders(orderIds) : null;
    }

    /**
     * Uses findSession, so removing a listener never creates a session.
     */
    public void unregisterListener(VeldeFenTradingAccount account, LoginEventListener listener) {
        AccountTradingSession session = findSession(account);
        if (session != null) {
            session.removeLoginListener(listener);
        }
    }

    /**
     * The account is stored before the dispatcher clears it, so a later connect can log the same
     * account in again; logout runs last.
     */
    public void switchSession(Startable task, AccountTradingSession session, boolean silent) {
        lastConnectedAccount = session.getAccount();
        sessionRegistry.clearActiveAccount(task, session, silent);
        session.logout();
    }

    public void pushAccountInfo(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.removeSubscriptionListener(listener);
        }
    }

    /**
     * The account is stored and the session logged out before the dispatcher is cleared; with no
     * active session, null is stored and passed on.
     */
    public void resetSession(Startable task) {
        AccountTradingSession active = sessionRegistry.getActiveAccount();
        lastConnectedAccount = active != null ? active.getAccount() : null;
        if (active != null) {
            active.logout();
        }
        sessionRegistry.clearActiveAccount(task, active, false);
    }

    /**
     * Same removal as unregisterListener, but via getExistingSession, so a session is created for
     * an unseen account.
     */
    public void unregisterListenerIfPresent(VeldeFenTradingAccount account, LoginEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.removeLoginListener(listener);
        }
    }

    /**
     * Copies the list into a correctly sized array; a null list returns null before any session
     * lookup.
     */
    public String editOco(VeldeFenTradingAccount account, List orders) {
        if (orders == null) {
            return null;
        }
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            Order[] orderArray = new Order[orders.size()];
            return session.getBridge().editOCO((Order[]) orders.toArray(orderArray));
        }
        return null;
    }

    public void unsubscribeLog(VeldeFenTradingAccount account, LogEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            TradeLogListener logListener = session.getLogListener();
            if (logListener != null) {
                logListener.removeListener(listener);
            }
        }
    }

    /**
     * Same zero-amount rule as placeOrder2: a zero amount returns null and nothing is sent.
     */
    public String editOrder2(VeldeFenTradingAccount account, Order order) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null && order.getAmount() != 0.0) {
            return session.getBridge().editOrder(order);
        }
        return null;
    }

    /**
     * Same effect as pushAccountInfo and pushSessionState: the listener is removed from the
     * session's subscription listeners.
     */
    public void pushAccountState(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.removeSubscriptionListener(listener);
        }
    }

    /**
     * Does not create a session; an unknown account reports DISCONNECTED.
     */
    public LoginState getLoginState(VeldeFenTradingAccount account) {
        AccountTradingSession session = getOrCreateSession(account, false);
        return session == null ? LoginState.DISCONNECTED : session.getLoginState();
    }

    public void pushSessionState(VeldeFenTradingAccount account, TradingEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.removeSubscriptionListener(listener);
        }
    }

    public AccountData getAccountInfo(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getAccountData() : null;
    }

    /**
     * Removes every price request registered for this listener in the session.
     */
    public void unsubscribeFeed(VeldeFenTradingAccount account, PriceBookListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.removeRequest(listener);
        }
    }

    /**
     * Used by getOcoGroups; null when no session can be obtained.
     */
    public final List getContingencyOrders(VeldeFenTradingAccount account, Order order) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getContingencyOrders(order) : null;
    }

    /**
     * Uses findSession and removes the data listener, so no session is created.
     */
    public void setTradeListener(VeldeFenTradingAccount account, ClientNotificationListener listener) {
        AccountTradingSession session = findSession(account);
        if (session != null) {
            session.removeDataListener(listener);
        }
    }

    public ScreenHost getContext() {
        return context;
    }

    /**
     * Removes the listener from the bridge's password listeners.
     */
    public void setOrderCallback(VeldeFenTradingAccount account, PasswordChangeEventListener listener) {
        AccountTradingSession session = getExistingSession(account);
        if (session != null) {
            session.getBridge().removePasswordListener(listener);
        }
    }

    /**
     * Does not create a session; failures are printed and give null.
     */
    public List getAccountDataList(VeldeFenTradingAccount account) {
        AccountTradingSession session;
        try {
            session = getOrCreateSession(account, false);
        } catch (Exception e) {
            e.printStackTrace();
            session = null;
        }
        return session != null ? session.getBridge().getAccountsToConnect() : null;
    }

    public void removeGlobalListener(TradingSessionListener listener) {
        sessionRegistry.removeOrderListener(listener);
    }

    public List getPositions(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getBridge().getPositions() : null;
    }

    /**
     * Detaches each account's session through attachSession; accounts with no stored session add
     * nothing, so the result may be shorter than the input list.
     */
    public List connectAll(Startable task, List accounts) {
        List result = new ArrayList();
        for (int i = 0; i < accounts.size(); i++) {
            VeldeFenTradingAccount account = (VeldeFenTradingAccount) accounts.get(i);
            AccountTradingSession session = attachSession(task, account);
            if (session != null) {
                result.add(session);
            }
        }
        return result;
    }

    public List getOrders(VeldeFenTradingAccount account) {
        AccountTradingSession session = getExistingSession(account);
        return session != null ? session.getOrdersCache().getAllOrders() : null;
    }

    /**
     * Removes the first key for which the stored account's isSameAccount accepts the argument; the
     * call runs in the opposite direction from the scans in findSession and getOrCreateSession.
     */
    public final AccountTradingSession removeSession(VeldeFenTradingAccount account) {
        sessionLock.writeLock().lock();
        try {
            VeldeFenTradingAccount toRemove = null;
            for (Object key : sessions.keySet()) {
                VeldeFenTradingAccount candidate = (VeldeFenTradingAccount) key;
                if (candidate.isSameAccount(account)) {
                    toRemove = candidate;
                    break;
                }
            }
            // Returns the removed session or null, so the caller can log it out after the lock is
            // released.
            return toRemove != null ? (AccountTradingSession) sessions.remove(toRemove) : null;
        } finally {
            sessionLock.writeLock().unlock();
        }
    }
}
