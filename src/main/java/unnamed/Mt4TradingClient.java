package unnamed;

import com.calravik.client_api.mt4.ClientApiMt4;
import com.google.protobuf.Empty;
import com.veldefen.grpc.GRPCChannelFactory;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.account.AccountOperationsHistoryCallbackListener;
import com.veldefen.trade.api.account.AccountOperationsHistoryWrapper;
import com.veldefen.trade.api.account.AccountTradingRights;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.api.notification.RequestErrorReason;
import com.veldefen.trade.api.order.OrdersCache;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.HistoricalData;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.trade.commons.util.TradingUtilities;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;


/**
 * Receives connection callbacks from TradingApiClient as its TradingCallbacks listener
 * (onConnected, onDisconnected, onError) and exposes the public request methods that send commands
 * and queries to the server.
 */
public class Mt4TradingClient implements TradingCallbacks {

    /**
     * Passed as the wait timeout to each LoginSession; because authenticate can try the primary
     * and then the alternate endpoint, a failed login may wait about twice this long.
     */
    public static long loginTimeoutMs = 50000L;
    /**
     * Requests asking for more points than this are refused by requestHistoricalData with null and
     * with no listener callback at all.
     */
    public static long maxHistoricalPoints = 1000L;

    /**
     * Lazily built lookup from ClientApiMt4.OrderStatus ordinal to a branch code. Being volatile,
     * a thread that reads a non-null array sees it fully filled; two threads may both build it,
     * and either copy holds the same codes.
     */
    public static volatile int orderStatusIndices[] = null;
    
    /**
     * Shared by all instances; supplies the id string that requestHistoricalData returns.
     */
    public static final AtomicInteger historyRequestCounter = new AtomicInteger(0);
    
    /**
     * Process-wide pools shared by every instance: index 0 is used when useAlternatePool is false,
     * index 1 when true. Each constructor calls configure on the selected one.
     */
    public final static ConnectionPool serverPools[] =
            new ConnectionPool[]{
                    new ConnectionPool(),
                    new ConnectionPool()
            };
    
    /**
     * Event sink for everything this client reports; set through setTradingLink and dereferenced
     * without a null check on most paths, so it must be set before connect or login.
     */
    public VeldeFenTradingLink tradingLink;
    /**
     * Account being connected; set by connectToAccount and cleared only by a successful
     * disconnect. When it is null, sendLogon sends nothing, logOut skips the server logout, and
     * onDisconnected does not reconnect.
     */
    public volatile TradingAccount currentAccount;
    /**
     * Current server connection; replaced by each connectToAccount and set to null by disconnect
     * and close. Most request methods call it without a null check.
     */
    public volatile TradingApiClient apiClient;
    /**
     * Queue worker created by startSession; quotes from every quote subscription are enqueued here
     * and dropped while it is null.
     */
    public volatile QueueWorkerThread priceStreamer;
    /**
     * Latest timezoneReal from a server-settings reply; 0 until the first reply.
     */
    public volatile long serverTimezone;
    /**
     * Scale taken from the latest account state and used when converting account operations
     * history.
     */
    public volatile int amountScale;
    /**
     * Replaced as a whole rather than updated: requestInstruments swaps in a newly built map and
     * resetState an empty one, so readers such as the price worker see either the old or the new
     * complete map.
     */
    public volatile Map instrumentsById = new HashMap();
    /**
     * One thread with an unbounded queue, handed to every subscriber below and used directly by
     * changePassword and requestHistoricalData for their immediate failure callbacks; tasks
     * submitted here run one at a time in submission order.
     */
    public volatile ExecutorService callbackExecutor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());
    /**
     * Single thread for connection steps (connect, disconnect, the work after onConnected and
     * onDisconnected) and for the periodic ping check and server-settings refresh; it is also
     * passed to the server pool in the constructor.
     */
    public volatile ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Handle of the 15-second stale-heartbeat check; startSession cancels the old one before
     * scheduling a new one, so at most one from this instance is scheduled.
     */
    public volatile Future pingTask = null;
    /**
     * Pending server-settings request; scheduleServerTimeRefresh cancels the previous one before
     * replacing it.
     */
    public volatile Future refreshTask = null;
    /**
     * Whether the current connection went to the alternate endpoint; sendLogon captures it so that
     * ACCOUNT_NOT_FOUND on the primary retries once on the alternate, while the same error on the
     * alternate is reported.
     */
    public volatile boolean usingAlternate = false;

    /**
     * Symbols with a quote stream: added after subscribeQuotes starts the stream, removed when the
     * stream completes, cleared by startSession and resetState.
     */
    public final Set subscribedSymbols = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Counts instrument and server-settings requests; the values only label log lines, including
     * those in the open-trade and open-order requests they are passed to.
     */
    public AtomicInteger requestCounter = new AtomicInteger();
    
    /**
     * Selects serverPools[1] when true and serverPools[0] when false.
     */
    public final boolean useAlternatePool;
    public final GRPCChannelFactory channelFactory;

    
    /**
     * Single-host form: passes null as the primary host and this host as the secondary.
     */
    public Mt4TradingClient(HostPort host, String currentUser, String token, boolean useAlternatePool, GRPCChannelFactory channelFactory) {
        this(null, host , currentUser, token, useAlternatePool, channelFactory);
    }


    /**
     * Assigns both fields before configuring because getServerPool reads useAlternatePool; the
     * pool receives both hosts, the credentials, the channel factory and this instance's
     * scheduler.
     */
    public Mt4TradingClient(HostPort primaryHost, HostPort secondaryHost, String currentUser, String token, boolean useAlternatePool, GRPCChannelFactory channelFactory) {
        this.useAlternatePool = useAlternatePool;
        this.channelFactory = channelFactory;
        getServerPool().configure(primaryHost, secondaryHost, currentUser, token, channelFactory, scheduler);
    }

    
    /**
     * Host-only form: no secondary host and null user and token.
     */
    public Mt4TradingClient(HostPort host, boolean useAlternatePool, GRPCChannelFactory channelFactory) {
        this(host, null, null, null, useAlternatePool, channelFactory);
    }

    /**
     * Copies the list while holding its monitor, so a writer synchronizing on the same list cannot
     * change it mid-copy; null gives a new empty list, so callers need no null check.
     */
    public static List snapshotList(List list) {
        if (list == null) {
            return new ArrayList();
        }
        synchronized (list) {
            return new ArrayList(list);
        }
    }

    // Maps each order status to the branch taken in onOrderState.
    public static int[] getOrderStatusIndices() {
        int localArr[] = orderStatusIndices;
        if (localArr != null) {
            return localArr;
        }
        // Each mapping sits in its own try so that a constant missing from the loaded ClientApiMt4
        // enum only leaves its slot at 0, which onOrderState sends to the default branch. Example:
        // EXECUTED maps to 3, so an executed state takes the position branch.
        localArr = new int[ClientApiMt4.OrderStatus.values().length];
        try {
            localArr[ClientApiMt4.OrderStatus.CANCELED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            localArr[ClientApiMt4.OrderStatus.EXECUTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            localArr[ClientApiMt4.OrderStatus.PENDING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            localArr[ClientApiMt4.OrderStatus.REJECTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            localArr[ClientApiMt4.OrderStatus.UNDEFINED_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            localArr[ClientApiMt4.OrderStatus.UNRECOGNIZED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        // Published only after every slot is filled.
        orderStatusIndices = localArr;
        return localArr;
    }

    /**
     * Tries the primary endpoint first; unless that attempt ends AUTHENTICATED it recurses once
     * with useAlternate true, and the alternate result is returned whatever its state. Called with
     * useAlternate true it makes a single attempt.
     */
    public static LoginAuthenticationResult authenticate(String username, String password, boolean useAlternate, long timeout, ConnectionPool pool, GRPCChannelFactory gRPCChannelFactory) {
        LoginAuthenticationResult attemptLoginAuth = attemptLoginAuth(username, password, useAlternate, timeout, pool, gRPCChannelFactory);
        if (useAlternate || attemptLoginAuth.getLoginEvent().getLoginState() == LoginState.AUTHENTICATED) {
            return attemptLoginAuth;
        }
        return authenticate(username, password, true, timeout, pool, gRPCChannelFactory);
    }

    /**
     * Same as snapshotList; used by the open-trade and open-order batches.
     */
    public static List snapshotListCopy(List list) {
        return snapshotList(list);
    }

    
    /**
     * Opens a throwaway client just for this check: a LoginSession registered as listener drives
     * the login and awaitLoginResult waits up to timeout ms. Whenever a client was created it is
     * disconnected and its listeners cleared, each step in its own try so one failure does not
     * skip the other. An exception, an endpoint that does not resolve, or a result without a login
     * event all become LOGIN_FAILED.
     */
    public static LoginAuthenticationResult attemptLoginAuth(String tradingUsername, final String token, boolean useAlternate, long timeout, ConnectionPool serverPool, GRPCChannelFactory gRPCChannelFactory) {
        LoginAuthenticationResult auth = null;
        TradingApiClient client = null;
        try {
            HostPort hostPort = serverPool.resolveEndpoint(tradingUsername, useAlternate);
            if (hostPort == null) {
                return new LoginAuthenticationResult(LoginState.LOGIN_FAILED);
            }
            client = new TradingApiClient(hostPort.getHost(), hostPort.getPort(), gRPCChannelFactory);
            final LoginSession session = new LoginSession(client, tradingUsername, token);
            client.addListener(session);
            client.connect();
            auth = session.awaitLoginResult(timeout);
        } catch (Exception e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
        if (client != null) {
            try {
                client.disconnect();
            } catch (Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
            try {
                client.clearListeners();
            } catch (Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
        }
        if (auth == null || auth.getLoginEvent() == null) {
            return new LoginAuthenticationResult(LoginState.LOGIN_FAILED);
        }
        return auth;
    }

    
    /**
     * Every caller in this class passes 0 as timeout: the get then times out at once unless the
     * task already finished, so the result is normally false while the connect goes on in the
     * scheduler. A caller already on the single scheduler thread therefore does not block on its
     * own queued task.
     */
    public boolean connectWithTimeout(final TradingAccount account, long timeout, final boolean useAlternate) {
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectToAccount(account, useAlternate);
            }
        };
        return this.awaitFuture(this.scheduler.submit(task), timeout);
    }

    /**
     * Drops any previous client (disconnect, then clear listeners) before opening a new one, so
     * the old connection no longer reports to this instance. retrying selects the alternate
     * endpoint and is remembered in usingAlternate for sendLogon. On success it returns true as
     * soon as connect is called; the logon follows later through onConnected.
     */
    public final Boolean connectToAccount(TradingAccount tradingAccount, boolean retrying) {
        System.out.println("connectToAccount " + retrying);
        if (this.apiClient != null) {
            this.apiClient.disconnect();
            this.apiClient.clearListeners();
            this.apiClient = null;
        }
        // Stored before resolving the endpoint, so onDisconnected and sendLogon work with this
        // account even when no endpoint resolves.
        this.currentAccount = tradingAccount;
        this.usingAlternate = retrying;
        HostPort hostPort = resolveHostPort(tradingAccount, retrying);
        System.out.println("hostPort " + hostPort);
        if (hostPort != null) {
            this.apiClient = new TradingApiClient(hostPort.getHost(), hostPort.getPort(), getChannelFactory());
            // Registers this instance so onConnected, onDisconnected and onError receive the new
            // connection's callbacks.
            this.apiClient.addListener(this);
            // Fired before connect; CONNECTED comes later from the scheduler task that onConnected
            // submits.
            this.tradingLink.fireLoginEvent(new LoginEvent(LoginState.CONNECTING, null, null));
            this.apiClient.connect();
            return true;
        }
        // Reached when no endpoint resolves. Exceptions propagate to the future and end as false
        // in awaitFuture.
        this.tradingLink.fireLoginEvent(new LoginEvent(LoginState.LOGIN_FAILED, null, null));
        return false;
    }

    /**
     * Builds a queue worker that turns each queued quote into a PriceBook and publishes it under
     * the instrument's symbol. Quotes whose contract id is absent from instrumentsById, or for
     * which the converter returns no book, are dropped. bookState is created with the worker and
     * passed to each conversion, so what is kept there persists across quotes and is lost when
     * startSession replaces the worker.
     */
    public QueueWorkerThread createPricePublisher() {
        QueueWorkerThread singleThreadExecutor = new QueueWorkerThread(ClientApiMt4.Quote.getDefaultInstance()) {
            public final HashMap bookState = new HashMap();

            @Override
            public void process(Object obj) {
                publishQuote((ClientApiMt4.Quote) obj);
            }

            public void publishQuote(ClientApiMt4.Quote quote) {
                InstrumentInformation instrumentInformation = (InstrumentInformation) instrumentsById.get(quote.getContractId());
                if (instrumentInformation == null) {
                    return;
                }
                PriceBook book = Mt4Converter.toPriceBook(instrumentInformation, quote, this.bookState);
                if (book == null) {
                    return;
                }
                if (tradingLink != null) {
                    tradingLink.firePriceUpdated(instrumentInformation.getSymbol(), book);
                }
            }
        };
        singleThreadExecutor.setName("Price publisher Thread");
        return singleThreadExecutor;
    }

    /**
     * Shuts down both executors, stops the price worker, drops the client and disconnects both
     * static pools, which are shared with every other instance. Client and pool failures are
     * logged one by one so the remaining pools are still disconnected. Afterwards the scheduler
     * rejects new tasks, so connect and disconnect on this instance return false.
     */
    public void close() {
        try {
            this.scheduler.shutdown();
            this.callbackExecutor.shutdown();
            stopPriceStreamer();
            TradingApiClient client = this.apiClient;
            if (client != null) {
                try {
                    client.clearListeners();
                    client.disconnect();
                } catch (Exception e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
                this.apiClient = null;
            }

            for (final ConnectionPool serverPool : serverPools) {
                try {
                    serverPool.disconnect();
                } catch (Exception e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
            }
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
        }
    }

    /**
     * Returns session state to idle: forgets quote subscriptions, stops the ping check and the
     * price worker, and swaps in an empty instrument map so late quotes find no instrument. logOut
     * calls it in finally, so it runs even when the logout call throws.
     */
    public final void resetState() {
        this.subscribedSymbols.clear();
        cancelPingTask();
        stopPriceStreamer();
        this.instrumentsById = new HashMap();
    }

    /**
     * Runs on the scheduler and waits at most 3000 ms; a slower disconnect returns false while the
     * task may still complete. If logOut or the client disconnect throws, DISCONNECTED is not
     * fired and currentAccount stays set. With no client it returns true and fires nothing.
     */
    public boolean disconnect() {
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (apiClient == null) {
                    return true;
                }
                try {
                    System.out.println("Disconnecting");
                    tradingLink.fireLoginEvent(new LoginEvent(LoginState.DISCONNECTING, null, null));
                    // Waits up to 250 ms for the server logout and resets session state before the
                    // connection itself is closed.
                    logOut();
                    apiClient.disconnect();
                    apiClient.clearListeners();
                    // Clearing the account keeps onDisconnected, and so the ping check, from
                    // reconnecting it.
                    currentAccount = null;
                    tradingLink.fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, null));
                    return true;
                } catch (Exception e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                } finally {
                    // Cleared in finally, so the client is dropped whether or not the steps above
                    // threw.
                    apiClient = null;
                }

                return false;
            }
        };
        try {
            return awaitFuture(Mt4TradingClient.this.scheduler.submit(task), 3000);
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return false;
        }
    }

    /**
     * A null position is ignored; otherwise every order attached to the position gets an event
     * with the same status.
     */
    public void fireOrderEventsForPosition(PositionWrapper positionWrapper, OrderStatus orderStatus) {
        if (positionWrapper == null) {
            return;
        }
        fireOrderEvents(positionWrapper.getRelatedOrdersList(), orderStatus);
    }

    /**
     * Fires one event per order; a failure on one order is logged and the loop continues, so later
     * orders still get their events. A null status or a null or empty collection does nothing.
     */
    public void fireOrderEvents(Collection collection, OrderStatus orderStatus) {
        if (orderStatus == null || collection == null || collection.isEmpty()) {
            return;
        }
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Order order = (Order) it.next();
            try {
                this.tradingLink.fireOrderOccurred(new OrderEvent(orderStatus, order));
            } catch (Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
        }
    }


    /**
     * Keys orders by id, skipping null or blank ids; with duplicate ids the later order in the
     * list wins. onOrderState uses it to diff attached orders by id.
     */
    public Map indexOrdersById(List list) {
        HashMap hashMap = new HashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Order order = (Order) it.next();
            String orderID = order.getOrderID();
            if (!(orderID == null || orderID.trim().isEmpty())) {
                hashMap.put(orderID, order);
            }
        }
        return hashMap;
    }

    public GRPCChannelFactory getChannelFactory() {
        return this.channelFactory;
    }


    /**
     * Stale-connection check run every 15 s: when the client's last heartbeat is more than 120000
     * ms old it calls onDisconnected, which schedules a reconnect. Example: heartbeat at t=0, a
     * check at t=125000 triggers, one at t=105000 does not. Exceptions are caught because a
     * periodic task that throws is not run again.
     */
    public Runnable createPingTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (apiClient == null) {
                        return;
                    }
                    long lastPing = apiClient.getLastHeartbeatTime();
                    if (System.currentTimeMillis() - lastPing > 120000) {
                        System.err.println("Connection last ping was at: " + lastPing + " now is: " + System.currentTimeMillis());
                        onDisconnected();
                    }
                } catch (Exception e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
            }
        };
    }

    /**
     * Looks up the endpoint for the account's trading username in this instance's pool; a null
     * result makes connectToAccount fire LOGIN_FAILED.
     */
    public final HostPort resolveHostPort(TradingAccount tradingAccount, boolean useAlternate) {
        return this.getServerPool().resolveEndpoint(tradingAccount.getTradingUsername(), useAlternate);
    }

    /**
     * Rounds now down to a multiple of intervalMs, adds one interval and then the offset. Example:
     * now 4,000,000, interval 1,800,000, offset 1000: 4,000,000 % 1,800,000 = 400,000, so
     * 3,600,000 + 1,800,000 + 1000 = 5,401,000. On an exact boundary the result is a full interval
     * later; intervalMs must not be 0.
     */
    public final long nextAlignedTime(long now, long intervalMs, long additionalRefreshTime) {
        return ((now - (now % intervalMs)) + intervalMs) + additionalRefreshTime;
    }


    public ConnectionPool getServerPool() {
        return Mt4TradingClient.serverPools[this.useAlternatePool ? 1 : 0];
    }

    /**
     * Boxes the volatile field; 0 until the first server-settings reply.
     */
    public Long getServerTimezone() {
        return this.serverTimezone;
    }

    /**
     * Builds the reply observer for one order command. Only a REJECTED state is acted on: it fires
     * COMMAND_REJECTED with the converted reject reason against the given order or, when none was
     * given, the cached order with orderId; if neither exists nothing is reported. Other states
     * are only logged here, while onOrderState handles the order-state subscription.
     */
    public StreamObserver createOrderObserver(final String orderId, final String action, final Order order) {
        return new ExecutorSubscriber(callbackExecutor,true) {
            @Override
            public Object computeValue(Object obj) {
                return toOrderState((ClientApiMt4.OrderState) obj);
            }

            @Override
            public void consume(Object obj) {
                handleOrderState((ClientApiMt4.OrderState) obj);
            }

            @Override
            public void propagateError(Throwable th) {
                System.err.println("error for " + action + " " + orderId + " \n");
                // String.valueOf turns a null message into the text null, so the event always
                // carries a reason string.
                Mt4TradingClient.this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, String.valueOf(th.getMessage())));
            }

            public ClientApiMt4.OrderState toOrderState(ClientApiMt4.OrderState orderState) {
                return orderState;
            }

            public void handleOrderState(ClientApiMt4.OrderState orderState) {
                System.out.println("onNext for " + action + " " + orderId + " \n" + orderState + "\n");
                if (orderState.getStatus() != ClientApiMt4.OrderStatus.REJECTED) {
                    return;
                }
                Order target = order;
                if (target == null) {
                    target = Mt4TradingClient.this.tradingLink.getOrdersCache().getOrderById(orderId);
                }
                if (target != null) {
                    Mt4TradingClient.this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, target, Mt4Converter.rejectReasonMessage(orderState.getRejectReason())));
                }
            }
        };
    }

    /**
     * Called after a successful logon: starts the client heartbeat, replaces any price worker with
     * a fresh one and restarts the ping check with a 15 s initial delay and period. The old worker
     * is stopped before the new one starts, so at most one worker from this instance keeps
     * running.
     */
    public final void startSession() {
        this.subscribedSymbols.clear();
        this.apiClient.startHeartbeat();
        stopPriceStreamer();
        priceStreamer = createPricePublisher();
        priceStreamer.start();
        cancelPingTask();
        this.pingTask = this.scheduler.scheduleWithFixedDelay(createPingTask(), 15000, 15000, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends logout only when an account is set and waits on a semaphore released by either
     * completion or error, for at most 250 ms; a timeout or interrupt is ignored. resetState runs
     * in finally, so local session state is cleared even if the logout call throws; currentAccount
     * is left as it was.
     */
    public final void logOut() {
        try {
            if (this.currentAccount != null) {
                final Semaphore semaphore = new Semaphore(0);
                this.apiClient.logout(new BaseSubscriber(Mt4TradingClient.this.apiClient) {
                    @Override
                    public void onCompleted() {
                        semaphore.release();
                    }

                    @Override
                    public void onError(Throwable th) {
                        semaphore.release();
                    }
                });
                try {
                    semaphore.tryAcquire(250, TimeUnit.MILLISECONDS);
                } catch (Exception ignored) {
                }
            }
        } finally {
            resetState();
        }
    }

    /**
     * Turns one order-state update into position, order and trade events by comparing it with the
     * orders cache; states for symbols that Mt4Converter does not treat as visible are ignored. An
     * order with a non-zero close time is handled as CANCELED whatever status the server sent,
     * which sends closed positions to the close branch.
     */
    public final void onOrderState(ClientApiMt4.OrderState orderState) {
        System.err.println(orderState);
        if (!Mt4Converter.isVisibleSymbol(orderState.getOrder().getContract().getSymbol(), tradingLink)) {
            return;
        }
        OrdersCache ordersCache = this.tradingLink.getOrdersCache();
        ClientApiMt4.OrderStatus status = orderState.getStatus();
        ClientApiMt4.Order order = orderState.getOrder();
        String valueOf = String.valueOf(order.getOrderId().getOrderId());
        String symbol = order.getContract().getSymbol();
        Order orderById = ordersCache.getOrderById(valueOf);
        // The order id also serves as the position track for the cached-position lookup.
        PositionWrapper position = ordersCache.getPosition(symbol, valueOf);
        if (order.getCloseTime() != 0) {
            status = ClientApiMt4.OrderStatus.CANCELED;
        }
        // Codes come from getOrderStatusIndices: 3 executed, 5 canceled or closed, 2 pending;
        // undefined, rejected and unrecognized (1, 4, 6) and any unmapped status (0) fall to
        // default and are ignored.
        switch (getOrderStatusIndices()[status.ordinal()]) {
            case 3:
                // Executed: a new position is fired as ADDED with its opening order reported DONE
                // (with a PLACED first when the cache never had that order), then its attached
                // orders as PLACED and a trade event. An existing position is fired as EDITED and
                // its attached orders are diffed.
                PositionWrapper positionWrapper = Mt4Converter.toPositionWrapper(order, this.tradingLink);
                PositionStatus positionStatus = PositionStatus.EDITED;
                if (position == null) {
                    positionStatus = PositionStatus.ADDED;
                }
                if (position == null) {
                    this.tradingLink.firePositionOccurred(new PositionEvent(positionStatus, positionWrapper));
                    if (orderById != null) {
                        this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.DONE, orderById));
                    } else {
                        Order order2 = Mt4Converter.toOrder(order, this.tradingLink);
                        this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.PLACED, order2));
                        this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.DONE, order2));
                    }
                    fireOrderEventsForPosition(positionWrapper, OrderStatus.PLACED);
                    TradeData forOrder = Mt4Converter.toTradeData(order, this.tradingLink);
                    this.tradingLink.fireTradeEvent(forOrder);
                    return;
                }
                // Attached orders are diffed by id: ids only in the cached position are reported
                // CANCELED before the position event, ids only in the new one PLACED after it, and
                // ids in both CHANGED with the new order, whether or not they differ. Example:
                // cached {A,B}, new {B,C}: A canceled, C placed, B changed.
                Map indexOrdersById = indexOrdersById(position.getRelatedOrdersList());
                Map indexOrdersById2 = indexOrdersById(positionWrapper.getRelatedOrdersList());
                Map hashMap = new HashMap(indexOrdersById);
                hashMap.keySet().removeAll(indexOrdersById2.keySet());
                fireOrderEvents(hashMap.values(), OrderStatus.CANCELED);
                this.tradingLink.firePositionOccurred(new PositionEvent(positionStatus, positionWrapper));
                Map hashMap2 = new HashMap(indexOrdersById2);
                hashMap2.keySet().removeAll(indexOrdersById.keySet());
                fireOrderEvents(hashMap2.values(), OrderStatus.PLACED);
                Map hashMap3 = new HashMap(indexOrdersById);
                hashMap3.putAll(indexOrdersById2);
                hashMap3.keySet().removeAll(hashMap.keySet());
                hashMap3.keySet().removeAll(hashMap2.keySet());
                fireOrderEvents(hashMap3.values(), OrderStatus.CHANGED);
                return;
            case 5:
                // Canceled or closed: a cached position yields a trade event, CANCELED for its
                // attached orders and a CLOSED event built from the server's order; otherwise a
                // cached pending order is reported CANCELED with the server comment as reason, and
                // an unknown id produces nothing.
                TradeData data;
                if (position != null) {
                    data = Mt4Converter.toTradeData(order, this.tradingLink);
                    this.tradingLink.fireTradeEvent(data);
                    fireOrderEventsForPosition(position, OrderStatus.CANCELED);
                    PositionWrapper positionWrapper2 = Mt4Converter.toPositionWrapper(order, this.tradingLink);
                    this.tradingLink.firePositionOccurred(new PositionEvent(PositionStatus.CLOSED, positionWrapper2));
                    return;
                } else if (orderById != null) {
                    this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.CANCELED, orderById, orderState.getOrder().getComment()));
                    return;
                } else {
                    return;
                }
            case 2:
                // Pending: reported CHANGED when the cache already knows the id and PLACED
                // otherwise; the event carries the newly converted order, not the cached one.
                Order order22 = Mt4Converter.toOrder(order, this.tradingLink);
                if (orderById != null) {
                    this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.CHANGED, order22));
                    return;
                } else {
                    this.tradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.PLACED, order22));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Fetches user info and fires account data that starts from the current account summary and
     * sets id (the trading username), name, currency, trading rights, password permission and
     * leverage. A read-only account is READ_ONLY_INVESTOR and gets canChangePassword false
     * whatever enableChangePassword says. It then subscribes to account state, which continues the
     * login chain.
     */
    public void requestAccountInfo() {
        this.apiClient.getUserInfo(new ExecutorSubscriber(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp) {
                return toUserInfo((ClientApiMt4.UserInfo) oinp);
            }

            @Override
            public void consume(Object oinp) {
                onUserInfo((ClientApiMt4.UserInfo) oinp);
            }

            public ClientApiMt4.UserInfo toUserInfo(ClientApiMt4.UserInfo userInfo) {
                return userInfo;
            }

            public void onUserInfo(ClientApiMt4.UserInfo userInfo) {
                System.err.println("UserInfo=" + userInfo);
                AccountData accountData = new AccountData();
                accountData.update(Mt4TradingClient.this.tradingLink.getAccountSummary());
                accountData.setAccountId(Mt4TradingClient.this.currentAccount.getTradingUsername());
                accountData.setAccountName(userInfo.getName());
                accountData.setAccountCurrency(userInfo.getDepositCurrency());
                accountData.setAccountTradingRight(userInfo.getEnableReadOnly() ? AccountTradingRights.READ_ONLY_INVESTOR : AccountTradingRights.ENABLED_FOR_TRADING);
                accountData.setCanChangePassword(userInfo.getEnableChangePassword() && !userInfo.getEnableReadOnly());
                accountData.setLeverage(userInfo.getLeverage());
                Mt4TradingClient.this.tradingLink.fireAccountDataUpdated(accountData);
                subscribeAccountData();
            }
        });
    }

    /**
     * Streams account operations for the period built from from and to, converting each with the
     * current amountScale (a null operation becomes null), and passes the delivered list to the
     * listener. On a stream error the listener gets UNKNOWN from a finally block, so it is told
     * even if propagation throws. Returns null in every case; send failures are only logged.
     */
    public String requestAccountOperationsHistory(long from, long to, final AccountOperationsHistoryCallbackListener accountOperationsHistoryCallbackListener) {
        try {
            ClientApiMt4.TimePeriod popTimePerid = Mt4Converter.buildTimePeriod(from, to);
            this.apiClient.getAccountOperationsHistory(popTimePerid,new BatchProcessor(callbackExecutor,true) {
                @Override
                public Object computeValue(Object oinp) {
                    return toWrapper((ClientApiMt4.AccountOperation) oinp);
                }

                @Override
                public void deliverError(Throwable th) {
                    try {
                       propagateError(th);
                    } finally {
                        accountOperationsHistoryCallbackListener.errorReceived(RequestErrorReason.UNKNOWN, th.getMessage());
                    }
                }

                @Override
                public void deliver(List list) {
                    System.err.println("sendGetAccountOperationsHistory" + list.size());
                    accountOperationsHistoryCallbackListener.accountOperationsHistoryReceived(list);
                }

                public AccountOperationsHistoryWrapper toWrapper(ClientApiMt4.AccountOperation accountOperation) {
                    if (accountOperation == null) {
                        return null;
                    }
                    return Mt4Converter.toAccountOperationWrapper(accountOperation, amountScale);
                }
            });
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
        }
        return null;
    }

    /**
     * Orders tied to a position are handled by modifyPositionOrder with open false rather than a
     * cancel request. Other orders need an id that Mt4Converter can parse; if not, or the symbol
     * is not visible, null is returned and nothing is sent. The returned id only means the request
     * was sent; the result arrives through the order observer.
     */
    public String cancelOrder(Order order) {
        try {
            if (!Mt4Converter.isVisibleSymbol(order.getInstrumentInformation().getSymbol(), this.tradingLink)) {
                return null;
            }
            if (order.isRelatedToPosition()) {
                return modifyPositionOrder(order, false);
            }
            ClientApiMt4.OrderId orderId = Mt4Converter.toOrderId(order.getOrderID());
            if (orderId == null) {
                return null;
            }
            System.out.println(orderId);
            this.apiClient.cancelOrder(orderId,createOrderObserver(order.getOrderID(), "cancel", order));
            return String.valueOf(order.getOrderID());
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }

    /**
     * The result list follows the input order, with null for each order whose cancel was not sent;
     * an exception outside cancelOrder, such as from a null list, gives null.
     */
    public List cancelOrders(List list) {
        try {
            List arrayList = new ArrayList(list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(cancelOrder((Order) it.next()));
            }
            return arrayList;
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }


    /**
     * Refuses locally when currentPassword is null or the account summary says the password cannot
     * be changed: CHANGE_PASSWORD_FAILED is fired on callbackExecutor and false returned.
     * currentPassword is never sent; only the new password goes to the server. Returns true once
     * the request is sent.
     */
    public boolean changePassword(String currentPassword, final String newPassword) {
        try {
            final PasswordChangeStatus passwordChangeStatus;
            if (currentPassword != null && this.tradingLink.getAccountSummary().getCanChangePassword()) {
                passwordChangeStatus = null;
            } else {
                passwordChangeStatus = PasswordChangeStatus.CHANGE_PASSWORD_FAILED;
            }
            if (passwordChangeStatus != null) {
                this.callbackExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(passwordChangeStatus, newPassword));
                    }
                });
                return false;
            }
            ClientApiMt4.Password build = ClientApiMt4.Password.newBuilder().setPassword(newPassword).build();
            this.apiClient.changePassword(build,new ExecutorSubscriber(callbackExecutor,true) {

                @Override
                public Object computeValue(Object oinp) {
                    return toResult((ClientApiMt4.Result) oinp);
                }

                @Override
                public void consume(Object oinp) {
                    onResult((ClientApiMt4.Result) oinp);
                }

                @Override
                public void deliverError(Throwable th) {
                    Mt4TradingClient.this.tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_FAILED, newPassword));
                    propagateError(th);
                }

                public ClientApiMt4.Result toResult(ClientApiMt4.Result result) {
                    return result;
                }

                public void onResult(ClientApiMt4.Result result) {

                    // Maps the reply to OK on success, INVALID_FORMAT when the error details are
                    // exactly Invalid parameters, and FAILED otherwise.
                    if (result.getIsSuccess()) {
                        tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_OK, newPassword));
                    } else if ("Invalid parameters".equals(result.getErrorDetails())) {
                        tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_INVALID_FORMAT, newPassword));
                    } else {
                        tradingLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_FAILED, newPassword));
                    }
                }
            });
            return true;
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return false;
        }
    }

    /**
     * Sends one close per cached position and returns each result (order id or null) in cache
     * order; an exception outside closePosition gives null.
     */
    public List closeAllPositions() {
        try {
            List allPositions = this.tradingLink.getOrdersCache().getAllPositions();
            List arrayList = new ArrayList();
            Iterator it = allPositions.iterator();
            while (it.hasNext()) {
                PositionWrapper positionWrapper = (PositionWrapper) it.next();
                arrayList.add(closePosition(positionWrapper.getInstrumentInformation().getSymbol(), positionWrapper.getTrack()));
            }
            return arrayList;
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }

    /**
     * Called by the client and by the ping check. Reads currentAccount now, then on the scheduler
     * fires CONNECTION_FAILED and reconnects that account on the primary endpoint; with no account
     * set only the event is fired.
     */
    @Override
    public void onDisconnected() {
        final TradingAccount tradingAccount = this.currentAccount;
        this.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                tradingLink.fireLoginEvent(new LoginEvent(LoginState.CONNECTION_FAILED, null, null));
                if (tradingAccount != null) {
                    connectWithTimeout(tradingAccount, 0, false);
                }
            }
        });
    }

    /**
     * Closes the whole position amount.
     */
    public String closePosition(String symbol, String track) {
        return closePositionPartial(symbol, track, null);
    }

    /**
     * A null amount means the whole position, and whichever amount applies must pass
     * TradingUtilities.isValidAmount. Returns null without sending when the symbol is not visible,
     * the position is unknown or closed, or no request is built. Otherwise the close is sent with
     * an observer tied to a synthesized close order, so a rejection is reported against that
     * order, and its id is returned.
     */
    public String closePositionPartial(String symbol, String track, Double amount) {
        if (!Mt4Converter.isVisibleSymbol(symbol, this.tradingLink)) {
            return null;
        }
        try {
            PositionWrapper position = this.tradingLink.getOrdersCache().getPosition(symbol, track);
            if (position == null || !TradingUtilities.isValidAmount(amount != null ? amount.doubleValue() : position.getAmount()) || position.isClosed()) {
                return null;
            }
            ClientApiMt4.OrderCloseRequest buildOrderClose = Mt4Converter.buildOrderCloseRequest(position, amount);
            if (buildOrderClose == null) {
                return null;
            }
            Order buildCloseOrder = Mt4Converter.buildCloseOrder(track, position, amount);
            System.out.println("reverse order am" + buildCloseOrder.getAmount());
            this.apiClient.closeOrder(buildOrderClose,createOrderObserver(track,"close",buildCloseOrder));
            return String.valueOf(buildCloseOrder.getOrderID());
        } catch (Throwable e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
            return null;
        }
    }

    /**
     * Looks up positions by the symbol stored in the instrument information and closes each;
     * returns null when the symbol is not visible, no list exists, or anything throws.
     */
    public List closePositionsForSymbol(String symbol) {
        try {
            if (!Mt4Converter.isVisibleSymbol(symbol, this.tradingLink)) {
                return null;
            }
            InstrumentInformation instrumentInformation = this.tradingLink.getInstrumentInformation(symbol);
            List positionsBySymbol = this.tradingLink.getOrdersCache().getPositionsBySymbol(instrumentInformation.getSymbol());
            if (positionsBySymbol != null) {
                List arrayList = new ArrayList();
                Iterator it = positionsBySymbol.iterator();
                while (it.hasNext()) {
                    PositionWrapper positionWrapper = (PositionWrapper) it.next();
                    arrayList.add(closePosition(positionWrapper.getInstrumentInformation().getSymbol(), positionWrapper.getTrack()));
                }
                return arrayList;
            }
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
        }
        return null;
    }

    /**
     * Streams trade history for the period; only market orders are converted, other types map to
     * null. An error reaches the listener as CLOSED_POSITIONS_REQUEST_FAILED from a finally block
     * after propagation. Returns null in every case.
     */
    public String requestClosedPositions(long from, long to, final ClosedPositionsCallbackListener closedPositionsCallbackListener) {
        try {
            ClientApiMt4.TimePeriod popTimePerid = Mt4Converter.buildTimePeriod(from,to);
            this.apiClient.getTradesHistory(popTimePerid,new BatchProcessor(callbackExecutor,true) {
                @Override
                public Object computeValue(Object oinp) {
                    return toPositionInfo((ClientApiMt4.Order) oinp);
                }

                @Override
                public void deliverError(Throwable th) {
                    try {
                        propagateError(th);
                    } finally {
                        closedPositionsCallbackListener.errorReceived(RequestErrorReason.CLOSED_POSITIONS_REQUEST_FAILED, th.getMessage());
                    }
                }

                @Override
                public void deliver(List list) {
                    System.err.println("sendGetTradesHistory ends" + list.size());
                    closedPositionsCallbackListener.closedPositionReceived(list);
                }

                public PositionInfoWrapper toPositionInfo(ClientApiMt4.Order order) {
                    if (order.getType() != ClientApiMt4.Order.Type.MKT) {
                        return null;
                    }
                    return Mt4Converter.toPositionInfo(order, Mt4TradingClient.this.tradingLink);
                }
            });
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
        }
        return null;
    }

    /**
     * Position-linked orders become a position modification with open true; others are sent as an
     * order modify request. Returns the order id once sent, null when the symbol is not visible or
     * anything throws.
     */
    public String modifyOrder(Order order) {
        try {
            if (!Mt4Converter.isVisibleSymbol(order.getInstrumentInformation().getSymbol(), this.tradingLink)) {
                return null;
            }
            if (order.isRelatedToPosition()) {
                return modifyPositionOrder(order, true);
            }
            ClientApiMt4.OrderModifyRequest build = Mt4Converter.toOrderModifyRequest(order);
            System.out.println(build);
            this.apiClient.modifyOrder(build,createOrderObserver(order.getOrderID(),"edit",order));
            return String.valueOf(order.getOrderID());
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }

    /**
     * Fetches bars only for a visible, known instrument on the bid side with a timescale the
     * converter supports, and only while a client exists; otherwise the listener still receives a
     * HistoricalData built from the request alone, on callbackExecutor, and null is returned.
     */
    public String requestHistoricalData(final HistoricalChartRequest historicalChartRequest, final TradeHistoricalDataListener tradeHistoricalDataListener) {
        try {
            if (historicalChartRequest.getHistoricalPoints() > maxHistoricalPoints) {
                return null;
            }
            InstrumentInformation instrumentInformation = this.tradingLink.getInstrumentInformation(historicalChartRequest.getSymbol());
            if (instrumentInformation == null || !instrumentInformation.isVisible() || this.apiClient == null || historicalChartRequest.getPriceSide() != PriceSide.BID || Mt4Converter.toBarTimeFrame(historicalChartRequest.getTimescale()) == null) {
                this.callbackExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        tradeHistoricalDataListener.tradingHistoricalDataReceived(new HistoricalData(historicalChartRequest));
                    }
                });
                return null;
            }
            // The end date is taken as seconds and converted to milliseconds, with 0 meaning up to
            // now. Example: 90 becomes 90000.
            long endDate = historicalChartRequest.getEndDate() * 1000L;
            if (endDate == 0) {
                endDate = System.currentTimeMillis();
            }
            final ClientApiMt4.BarRequest build = Mt4Converter.buildBarRequest(historicalChartRequest, instrumentInformation, endDate);
            System.out.println("ExampleBroker BarRequest=\n" + build);
            this.apiClient.getOhlcData(build,new ExecutorSubscriber(callbackExecutor,true) {
                @Override
                public Object computeValue(Object oinp) {
                    return toHistoricalData((ClientApiMt4.OhlcData) oinp);
                }

                @Override
                public void consume(Object oinp) {
                    deliverHistoricalData((HistoricalData) oinp);
                }

                public HistoricalData toHistoricalData(ClientApiMt4.OhlcData ohlcData) {
                    System.out.println("ExampleBroker ohlData for " + build + " is <begin>" + ohlcData + "<end>");
                    return Mt4Converter.toHistoricalData(ohlcData, build, tradingLink, historicalChartRequest);
                }

                // On error the listener still receives a request-only HistoricalData, from a
                // finally block so it is called even if the base error handling throws.
                @Override
                public void deliverError(Throwable th) {
                    try {
                        super.deliverError(th);
                    } finally {
                        tradeHistoricalDataListener.tradingHistoricalDataReceived(new HistoricalData(historicalChartRequest));
                    }
                }

                public void deliverHistoricalData(HistoricalData historicalData) {
                    System.out.println("HistoricalData: " + " for " + build + " is " + historicalData);
                    tradeHistoricalDataListener.tradingHistoricalDataReceived(historicalData);
                }
            });

            // The id comes from the static counter, so it differs across instances; it is not
            // attached to the request or passed to the listener.
            return String.valueOf(Mt4TradingClient.historyRequestCounter.incrementAndGet());
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }


    /**
     * Loads all contracts, passes them through Mt4Converter.disambiguateNames and publishes a new
     * id-to-instrument map before firing instrument events, so the price worker can resolve quotes
     * for them. It then starts quote streams for instruments the link marks as subscribed.
     */
    public void requestInstruments(final CompletionTracker completionTracker, final Object token) {
        final int requestCounterInt = this.requestCounter.incrementAndGet();
        System.err.println("requestInstruments countRequestInt=" + requestCounterInt);
        this.apiClient.getContractInfos(new BatchProcessor(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp) {
                return toInstrument((ClientApiMt4.ContractInfo) oinp);
            }

            @Override
            public void deliver(List ls) {
                Mt4Converter.disambiguateNames(ls);
                Map hashMap = new HashMap();
                int size = ls.size();
                for (int i = 0; i < size; i++) {
                    InstrumentInformation instrumentInformation = (InstrumentInformation) ls.get(i);
                    hashMap.put(instrumentInformation.getId(), instrumentInformation);
                }
                // The map is fully built before this volatile write publishes it.
                instrumentsById = hashMap;
                System.err.println("fireSupportedInstrumentsUpdated countRequestInt=" + requestCounterInt);
                tradingLink.fireSupportedInstrumentsUpdated(ls);
                // Each fully loaded instrument is announced too, so its listeners (the session's
                // entitlements) learn it as for the other back-ends.
                for (Object instrument : ls) {
                    tradingLink.fireSupportedInstrumentUpdated((InstrumentInformation) instrument);
                }
                System.err.println("fireSupportedInstrumentsUpdated end countRequestInt=" + requestCounterInt);
                subscribeSupportedInstruments();
                // When the shared tracker reports completion for this token, open trades and open
                // orders are loaded with one OrderSyncTracker, which decides when order-state
                // updates are subscribed.
                if (completionTracker.markCompleted(token)) {
                    OrderSyncTracker openTradesTracker = new OrderSyncTracker();
                    requestOpenTrades(openTradesTracker, requestCounterInt);
                    requestOpenOrders(openTradesTracker, requestCounterInt);
                }
            }

            public InstrumentInformation toInstrument(ClientApiMt4.ContractInfo contractInfo) {
                return Mt4Converter.toInstrumentInformation(contractInfo, tradingLink);
            }
        });
    }


    /**
     * Captures the account and the endpoint choice before sending, so the reply is handled for the
     * attempt that sent it even if the fields change meanwhile. Success starts the session, fires
     * AUTHENTICATED and requests account info. A stream error that converts to null or to
     * LOG_OUT_NOT_AUTHENTICATED is passed to fireLoginEvent unchanged; any other error reconnects
     * on the alternate endpoint.
     */
    public final void sendLogon() {
        if (currentAccount == null) {
            return;
        }

        final TradingAccount account = currentAccount;
        final boolean onAlternate = usingAlternate;
        final ClientApiMt4.Logon logon = Mt4Converter.buildLogonFromAccount(currentAccount);
        System.out.println("Logon with " + logon.getUserName());

        this.apiClient.login(logon,new ExecutorSubscriber(callbackExecutor,true) {
            @Override
            public Object computeValue(Object oinp) {
                return toLogonResult((ClientApiMt4.LogonResult) oinp);
            }

            @Override
            public void consume(Object logonResult) {
                onLogonResult((ClientApiMt4.LogonResult) logonResult);
            }


            @Override
            public void deliverError(Throwable th) {
                LoginEvent exceptionToLoginEvent = Mt4Converter.exceptionToLoginEvent(th);
                if (exceptionToLoginEvent == null || exceptionToLoginEvent.getLoginError() == LoginError.LOG_OUT_NOT_AUTHENTICATED) {
                    tradingLink.fireLoginEvent(exceptionToLoginEvent);
                } else {
                    connectWithTimeout(account, 0, true);
                }
            }

            public ClientApiMt4.LogonResult toLogonResult(ClientApiMt4.LogonResult logonResult) {
                return logonResult;
            }



            public void onLogonResult(ClientApiMt4.LogonResult logonResult) {
                System.out.println(logonResult);
                if (logonResult.getIsSuccess()) {
                    startSession();
                    tradingLink.fireLoginEvent(new LoginEvent(LoginState.AUTHENTICATED, null, null));
                    requestAccountInfo();
                    return;
                }
                // ACCOUNT_NOT_FOUND from the primary endpoint is retried on the alternate
                // endpoint, not reported. Other failures become a login event.
                if (!onAlternate && logonResult.getError() == ClientApiMt4.LogonError.ACCOUNT_NOT_FOUND) {
                    connectWithTimeout(account, 0, true);
                } else {
                    LoginEvent loginEvent = Mt4Converter.toLoginEvent(logonResult);
                    tradingLink.fireLoginEvent(loginEvent);
                }
            }
        });


    }

    /**
     * Loads pending orders and hands a snapshot copy to the shared tracker;
     * subscribeForOrderUpdates runs only when addOrders returns true. A NullPointerException in
     * conversion is logged with the request label and a new NullPointerException is thrown.
     */
    public final void requestOpenOrders(final OrderSyncTracker openTradesTracker, final int requestCounterInt) {
        System.err.println("requestOpenOrders inCount=" + requestCounterInt);
        this.apiClient.getPendingOrders(new BatchProcessor(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp){
                return toOrder((ClientApiMt4.Order) oinp);
            }

            public Order toOrder(ClientApiMt4.Order order) {
                try {
                    return Mt4Converter.toOrder(order, tradingLink);
                } catch (NullPointerException e) {
                    System.err.println("NullPointerException count=" + requestCounterInt);
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                    throw null;
                }
            }

            @Override
            public void deliver(List list){
                if (openTradesTracker.addOrders(snapshotListCopy(list), tradingLink)) {
                    subscribeForOrderUpdates();
                }
            }
        });
    }

    /**
     * Loads open orders as positions and hands a snapshot copy to the shared tracker;
     * subscribeForOrderUpdates runs only when addPositions returns true. Conversion failures are
     * handled as in requestOpenOrders.
     */
    public final void requestOpenTrades(final OrderSyncTracker orderSyncTracker, final int requestCounterInt) {
        System.err.println("requestOpenTrades inCount=" + requestCounterInt);
        this.apiClient.getOpenOrders(new BatchProcessor(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp) {
                return toPosition((ClientApiMt4.Order) oinp);
            }

            @Override
            public void deliver(List list) {
                if (orderSyncTracker.addPositions(Mt4TradingClient.snapshotListCopy(list), tradingLink)) {
                    subscribeForOrderUpdates();
                }
            }

            public PositionWrapper toPosition(ClientApiMt4.Order order) {
                    System.err.println("open tr" + order);
                    try {
                        return Mt4Converter.toPositionWrapper(order, tradingLink);
                    } catch (NullPointerException e) {
                        System.err.println("NullPointerException count=" + requestCounterInt);
                        Logger.getGlobal().log(Level.WARNING, e.toString());
                        throw null;
                    }
            }
        });


    }

    /**
     * Routes an order three ways: position-linked orders become a position modification; an order
     * whose track matches a cached position for the symbol closes that position by the order
     * amount; anything else is sent as a new order. The two latter return the client order id,
     * even when the close sends nothing; null means the symbol is not visible or something threw.
     */
    public String placeOrder(Order order) {
        try {
            String symbol = order.getInstrumentInformation().getSymbol();
            if (!Mt4Converter.isVisibleSymbol(symbol, this.tradingLink)) {
                return null;
            }
            if (order.isRelatedToPosition()) {
                return modifyPositionOrder(order, true);
            }
            if (this.tradingLink.getOrdersCache().getPosition(symbol, order.getTrack()) != null) {
                closePositionPartial(symbol, order.getTrack(), order.getAmount());
                return order.getClientOrderID();
            }
            ClientApiMt4.Order orderProto = Mt4Converter.toProtoOrder(order);
            System.out.println(orderProto);
            this.apiClient.placeOrder(orderProto,createOrderObserver(order.getOrderID(),"new",order));
            return order.getClientOrderID();
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return null;
        }
    }

    /**
     * open is passed to toPositionModifyRequest: placeOrder and modifyOrder pass true, cancelOrder
     * false. The observer's action label is op followed by the flag, such as optrue. Exceptions
     * reach the caller's catch.
     */
    public final String modifyPositionOrder(Order order, boolean open) {
        ClientApiMt4.OrderModifyRequest build = Mt4Converter.toPositionModifyRequest(order, open);
        System.out.println(build);
        this.apiClient.modifyOrder(build,createOrderObserver(order.getOrderID(),"op"+open,order));
        return Mt4Converter.buildOrderId(order);
    }

    /**
     * Stores timezoneReal in serverTimezone and reschedules the next refresh on every reply and on
     * every error, which keeps the half-hourly refresh going. In the login chain, completion of
     * the tracker starts the open trades and orders load with label -1; the periodic refresh
     * passes a null tracker and only updates the timezone.
     */
    public void requestServerSettings(final CompletionTracker completionTracker, final Object token) {
        final int requestCounterInt = this.requestCounter.incrementAndGet();
        System.err.println("requestServerSettings countRequestInt=" + requestCounterInt);
        this.apiClient.getServerSettings(new ExecutorSubscriber(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp) {
                return toServerSettings((ClientApiMt4.ServerSettings) oinp);
            }

            @Override
            public void consume(Object serverSettings) {
                onServerSettings((ClientApiMt4.ServerSettings) serverSettings);
            }

            public void onServerSettings(ClientApiMt4.ServerSettings serverSettings) {
                scheduleServerTimeRefresh();
                System.err.println("ServerSettings=" + serverSettings);
                long timezoneReal = serverSettings.getTimezoneReal();
                if (timezoneReal != Mt4TradingClient.this.serverTimezone) {
                    Mt4TradingClient.this.serverTimezone = timezoneReal;
                }
                if (completionTracker != null && completionTracker.markCompleted(token)) {
                    OrderSyncTracker tracker = new OrderSyncTracker();
                    Mt4TradingClient.this.requestOpenTrades(tracker, -1);
                    Mt4TradingClient.this.requestOpenOrders(tracker, -1);
                }
            }

            @Override
            public void propagateError(Throwable th) {
                try {
                    super.propagateError(th);
                } finally {
                    scheduleServerTimeRefresh();
                }
            }

            public ClientApiMt4.ServerSettings toServerSettings(ClientApiMt4.ServerSettings serverSettings) {
                return serverSettings;
            }
        });
    }

    /**
     * Opens a quote stream for one symbol; each quote goes to the current priceStreamer and is
     * dropped when there is none. The symbol is recorded right after the call and removed when the
     * server completes the stream. Returns false only when starting the stream throws.
     */
    public boolean subscribeQuotes(final String symbol) {
        try {
            ClientApiMt4.QuoteSubscriptions build = Mt4Converter.buildQuoteSubscriptions(symbol);
            this.apiClient.subscribeQuotes(build,new AsyncSubscriber(callbackExecutor,true) {
                @Override
                public Object computeValue(Object oinp) {
                    return toQuote((ClientApiMt4.Quote) oinp);
                }

                @Override
                public void process(Object oinp) {
                    enqueueQuote((ClientApiMt4.Quote) oinp);
                }

                @Override
                public void onCompleted() {
                    subscribedSymbols.remove(symbol);
                    System.out.println("on Compleated Subs " + symbol);
                }

                public ClientApiMt4.Quote toQuote(ClientApiMt4.Quote quote) {
                    return quote;
                }

                public void enqueueQuote(ClientApiMt4.Quote quote) {
                    // Read once into a local so a concurrent stopPriceStreamer cannot null the
                    // field between the check and the call.
                    QueueWorkerThread qp = priceStreamer;
                    if (qp != null) qp.enqueue(quote);
                }
            });
            this.subscribedSymbols.add(symbol);
            return true;
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return false;
        }
    }

    /**
     * One subscriber serves both the one-off state request and the state subscription, so
     * multipleAccountsNotify is shared: only the first state to arrive fires the single-account
     * list and starts the server-settings and instrument requests. Every state updates amountScale
     * and fires account data.
     */
    public void subscribeAccountData() {
        System.err.println("requestSubscribeAccountData");
        AsyncSubscriber accountDataAsyncSubscriber = new AsyncSubscriber(callbackExecutor) {
            public final AtomicBoolean multipleAccountsNotify = new AtomicBoolean(false);

            @Override
            public Object computeValue(Object oinp) {
                return toAccountState((ClientApiMt4.AccountState) oinp);
            }

            @Override
            public void process(Object oinp) {
                onAccountState((ClientApiMt4.AccountState)oinp);
            }

            public ClientApiMt4.AccountState toAccountState(ClientApiMt4.AccountState accountState) {
                return accountState;
            }

            public void onAccountState(ClientApiMt4.AccountState accountState) {
                AccountData accountData = Mt4Converter.toAccountData(accountState, Mt4TradingClient.this.tradingLink);
                Mt4TradingClient.this.amountScale = accountData.getAmountScale();
                Mt4TradingClient.this.tradingLink.fireAccountDataUpdated(accountData);
                if (this.multipleAccountsNotify.compareAndSet(false, true)) {
                    List arrayList = new ArrayList();
                    arrayList.add(accountData);
                    Mt4TradingClient.this.tradingLink.fireMultipleAccountsAvailable(arrayList, accountData.getAccountId());
                    Object completionToken1 = new Object();
                    Object completionToken2 = new Object();
                    CompletionTracker completionTracker = new CompletionTracker(completionToken1,completionToken2);
                    // requestServerSettings marks completionToken1 and requestInstruments
                    // completionToken2 on the same tracker.
                    Mt4TradingClient.this.requestServerSettings(completionTracker,completionToken1);
                    Mt4TradingClient.this.requestInstruments(completionTracker, completionToken2);
                }
            }
        };
        this.apiClient.getAccountState(accountDataAsyncSubscriber);
        this.apiClient.subscribeAccountStates(accountDataAsyncSubscriber);
    }

    /**
     * Moves to the scheduler thread, fires CONNECTED, then sends the logon.
     */
    @Override
    public void onConnected() {
        this.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                System.err.println("cl con") ;
                Mt4TradingClient.this.tradingLink.fireLoginEvent(new LoginEvent(LoginState.CONNECTED, null, null));
                sendLogon();
            }
        });
    }

    /**
     * Only prints; reconnection is driven by onDisconnected and the ping check.
     */
    @Override
    public void onError(Throwable th) {
        System.err.println("onError: "+th) ;
        th.printStackTrace();

    }

    /**
     * Each order state from the stream is passed to onOrderState.
     */
    public final void subscribeForOrderUpdates() {
        System.err.println("requestSubscribeForOrderUpdates");
        this.apiClient.subscribeOrderStates(new AsyncSubscriber(callbackExecutor) {
            @Override
            public Object computeValue(Object oinp) {
                return toOrderState((ClientApiMt4.OrderState) oinp);
            }

            @Override
            public void process(Object oinp) {
                handleOrderState((ClientApiMt4.OrderState) oinp);
            }

            public ClientApiMt4.OrderState toOrderState(ClientApiMt4.OrderState orderState) {
                return orderState;
            }

            public void handleOrderState(ClientApiMt4.OrderState orderState) {
                Mt4TradingClient.this.onOrderState(orderState);
            }
        });

    }

    /**
     * Asks the server to end the quote stream for one symbol; the empty reply is ignored.
     * subscribedSymbols changes when the quote stream completes, not here. Failures are logged.
     */
    public void unsubscribeQuotes(String symbol) {
        try {
            ClientApiMt4.QuoteSubscription build = Mt4Converter.buildQuoteSubscription(symbol);
            this.apiClient.unsubscribeQuote(build,new ExecutorSubscriber(callbackExecutor,true) {
                @Override
                public Object computeValue(Object oinp) {
                    return toEmpty((Empty) oinp);
                }

                @Override
                public void consume(Object oinp) {
                    onEmpty((Empty) oinp);
                }

                public Empty toEmpty(Empty empty) {
                    return null;
                }

                public void onEmpty(Empty empty) {
                }
            });
        } catch (Exception e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
    }

    /**
     * Schedules requestServerSettings one second after the next half-hour boundary of the epoch
     * clock, first cancelling any pending refresh without interrupting it, so at most one stays
     * queued. Example: at 17 minutes past a UTC hour the refresh runs at 30 minutes 1 second past.
     */
    public final void scheduleServerTimeRefresh() {
        long now = System.currentTimeMillis();
        long next = this.nextAlignedTime(now,  1800000, 1000);
        System.out.println("schedule next server time refresh to: " + new Date(next));
        Runnable conTask = new Runnable() {
            @Override
            public void run() {
                Mt4TradingClient.this.requestServerSettings(null, null);
            }
        };
        Future previous = this.refreshTask;
        if (previous != null) {
            previous.cancel(false);
        }
        this.refreshTask = this.scheduler.schedule(conTask, next - now, TimeUnit.MILLISECONDS);
    }

    public void setTradingLink(VeldeFenTradingLink tradingLink) {
        this.tradingLink = tradingLink;
    }

    /**
     * Cancels without interrupting a check already running, then clears the handle.
     */
    public final void cancelPingTask() {
        if (this.pingTask != null) {
            this.pingTask.cancel(false);
            this.pingTask = null;
        }
    }

    /**
     * Stops the worker and clears the field; quote subscribers then drop quotes until startSession
     * creates a new worker.
     */
    public final void stopPriceStreamer() {
        QueueWorkerThread streamer = priceStreamer;
        if (streamer != null) {
            streamer.stopWorker();
            priceStreamer = null;
        }
    }

    /**
     * Starts a quote stream for each supported instrument that the link reports as subscribed.
     */
    public void subscribeSupportedInstruments() {
        for (Object obj : this.tradingLink.getSupportedInstruments()) {
            String symbol = ((InstrumentInformation) obj).getSymbol();
            if (tradingLink.isInstrumentSubscribed(symbol)) {
                subscribeQuotes(symbol);
            }
        }
    }

    /**
     * Checks credentials on a separate short-lived connection, primary endpoint then alternate,
     * each waiting up to loginTimeoutMs. It sets neither currentAccount nor the session
     * connection; connect does that.
     */
    public LoginAuthenticationResult login(String username, String password) {
        try {
            return authenticate(username, password,false, loginTimeoutMs, this.getServerPool(),channelFactory);
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return new LoginAuthenticationResult(LoginState.LOGIN_FAILED);
        }
    }

    /**
     * Normally returns false, since the connect task runs on the scheduler and a 0 ms wait does
     * not see it finish; the outcome arrives as login events. The log line shows the value the
     * next request counter will take.
     */
    public boolean connect(TradingAccount tradingAccount) {
        try {
            System.err.println("connect after countRequestInt=" + (this.requestCounter.get()+1));
            return connectWithTimeout(tradingAccount, 0, false);
        } catch (Throwable th) {
            Logger.getGlobal().log(Level.WARNING, th.toString());
            return false;
        }
    }

    /**
     * Any exception, whether a timeout, an interruption or a failure inside the task, maps to
     * false; a timed-out task is not cancelled and keeps running.
     */
    public final boolean awaitFuture(Future future, long timeoutMs) {
        try {
            return ((Boolean) future.get(timeoutMs, TimeUnit.MILLISECONDS)).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
