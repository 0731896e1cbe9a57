/*
 * Connects a VeldeFenTradingLink front end to a broker through the SwanRestApi REST client and a
 * SwanSoldanorConnector push connection. connect passes the work to a single-threaded main
 * executor. There connectInternal authenticates and loads account data, instruments, exchange
 * subscriptions, open positions and pending orders, running much of this in parallel on a shared
 * worker pool. It then opens push subscriptions and merges in the push updates that UpdateCache
 * held back meanwhile, using the snapshot's sequence numbers. Order, edit, cancel and close
 * commands are queued on the same main executor and registered with PendingOrdersManager, and
 * their results reach the link as events. Connection loss goes through onConnectionError to
 * ReconnectTask, which retries with a growing delay, while disconnectInternal and resetState tear
 * down the shared maps, clients and watchers.
 */
package com.almevia.swan;

import com.almevia.swan.api.rest.data.CurrenciesHashMap;
import com.almevia.swan.api.rest.data.ExchangeSubscriptionDto;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.InstrumentSubscriptionStatus;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.log.ActivityLogRequestObject;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.api.login.SelectAccountStatus;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.FullReportCallbackListener;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.lp.LiquidityProviderInfo;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.orders.PriceLevelWarning;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import unnamed.ClosedPositionsCache;
import unnamed.ConfigXmlParser2;
import unnamed.Currency;
import unnamed.DefaultTradingSettings;
import unnamed.InstrumentQuote;
import unnamed.JsonResponse;
import unnamed.JsonUtils;
import unnamed.SwanLog;
import unnamed.ObjectPair;
import unnamed.OrderBean;
import unnamed.TradeUpdateListener2;
import unnamed.InstrumentPrice;
import unnamed.ReportBuilder;
import unnamed.SequenceNumber;
import unnamed.SwanSubscriptionManager;
import unnamed.SwanSoldanorConnector;
import unnamed.SwanOrderUtils;
import unnamed.SwanParams;
import unnamed.SwanRestApi;
import unnamed.TradeBean;
import unnamed.TradeClosingRequest;
import unnamed.TradingContext;

/**
 * Implementation of {@link VeldeFenTradingAPI} that connects to SWAN trading through its REST api and Soldanor push.
 */
public class SwanTrading implements VeldeFenTradingAPI, SwanRestApi.ErrorListener {

    /**
     * Chosen in parseAppVersion, either parsed from the trading info's custom input or built by
     * SwanParams.createFor for demo or live. The REST client, URL builders and the fractional
     * order size rule read it.
     */
    public SwanParams endpoints;

    /**
     * Trading info given to the constructor; getTradingInfo returns a fresh info for providerName
     * only while this is null.
     */
    public VeldeFenTradingInfo info;

    /**
     * Created by getTradingSettings on its first call and returned unchanged afterwards.
     */
    public DefaultTradingSettings tradingSettings;

    /**
     * True while connectInternal runs past its early checks; another connectInternal returns false
     * at once while it is set, so the failure paths of connectInternal reset it before returning.
     */
    public volatile boolean connecting = false;
    /**
     * Set by disconnect, cleared by connect and onConnectionError; connectInternal checks it
     * between stages, and abortIfCancelled uses it to stop a connect halfway.
     */
    public volatile boolean disconnecting = false;


    /**
     * Created on demand by connectInternal and closed and set to null by disconnectInternal, so
     * the next full connect builds a new client and authenticates again.
     */
    public SwanRestApi restApi = null;

    /**
     * Clone of the account given to connect; ReconnectTask logs in with it, and changePassword
     * writes the new password into it so later reconnects use that.
     */
    public TradingAccount account;
    public String providerName = "";
    /**
     * Set from the trading info in the constructor; parseAppVersion treats only the exact value
     * "Demo" as demo, while changePassword compares it ignoring case.
     */
    public String environment = "Demo";

    /**
     * Receives all login, account, instrument, price and order events. It must be set before
     * connect, which fires on it even when the password is missing.
     */
    public VeldeFenTradingLink veldeFenLink = null;

    /**
     * Account state filled by loadAccountData (ids, name, currencies, balances) and read when
     * building orders, push subscriptions and URLs.
     */
    public TradingContext accountInfo = new TradingContext();

    // market id by symbol
    public HashMap marketIdBySymbol = new HashMap<String, String>();

    /**
     * Push connection, null while disconnected; disconnectInternal disconnects and clears it under
     * this object's monitor, which isBrokerDisconnected also reads under.
     */
    public SwanSoldanorConnector pushClient = null;

    /**
     * Built from the current push client and REST session after each push connect.
     * disconnectInternal sets it to null, so tasks copy it to a local before use.
     */
    public volatile SwanSubscriptionManager pushSubscriptions;

    /**
     * The single retry task; onConnectionError and a failed reconciliation both post this same
     * instance to the main executor.
     */
    public ReconnectTask reconnectTask = new ReconnectTask();

    // currency details by currency id
    public Map currenciesById = new HashMap();
    /**
     * Maps market id strings to symbols. loadInstruments replaces it with the fetched map, and
     * resetState(true) keeps it so a reconnect can reuse the cached categories.
     */
    public HashMap symbolByMarketId = new HashMap();
    /**
     * Quotes per market id, filled by storeInstrumentData and emptied by every resetState,
     * reconnects included, so quotes are fetched again after each connect.
     */
    @SuppressWarnings({"UseOfObsoleteCollectionType"})
    public Hashtable instrumentDataByMarketId = new Hashtable();

    /**
     * Keyed by the market id string despite its name; loadInstrument stores the market's currency
     * id string here and buildOrderJson reads it.
     */
    @SuppressWarnings({"UseOfObsoleteCollectionType"})
    public Hashtable currencyIdBySymbol = new Hashtable();

    /**
     * Becomes true only after the snapshot has been reconciled, inside the update cache lock.
     * Until then UpdateCache keeps push updates instead of letting them through.
     */
    public volatile boolean internalConnected = false;

    /**
     * Closed-position loader created once account data has loaded; getClosedPositions delegates to
     * it and disconnectInternal cancels it.
     */
    public ClosedPositionsCache sessionWatcher;

    /**
     * Last event passed through fireLoginEvent; isLoggedOut, the URL getters, connectInternal's
     * soft-failure check and ReconnectTask all decide from it.
     */
    public volatile LoginEvent lastLoginEvent;

    // instrument categories from the last load, reused when reconnecting
    public List cachedInstruments = null;

    /**
     * Contains the push updates received while we are not yet internally connected
     */
    public UpdateCache updateCache = new UpdateCache();


    /**
     * Era and number of each snapshot order by order id, recorded by loadOrders and
     * parseRelatedOrders and compared with cached push updates in reconcileOrders; cleared once
     * that merge ends.
     */
    public Map orderSequences = new Hashtable();
    /**
     * Era and number of each snapshot trade by trade key, recorded by fetchOpenPositions and
     * compared in reconcilePositions; cleared with orderSequences.
     */
    public Map positionSequences = new Hashtable();

    /**
     * Replaced at the start of every connectInternal. Commands hold its lock across the REST call
     * and the registering of the returned request key.
     */
    public PendingOrdersManager pendingOrders = null;

    /**
     * One thread named SwanMainThread runs connects, disconnects, the reconnect loop and all
     * trading commands in turn, so queued orders wait while a reconnect loop sleeps.
     */
    public ExecutorService mainExecutor;
    /**
     * The static pool from ExecutorHolder, shared by every instance of this class, for parallel
     * REST loads and instrument subscription tasks.
     */
    public ThreadPoolExecutor workerPool;

    /**
     * Compares two orders field by field. Prices may differ by at most 10 to the minus the second
     * order's decimal count: with 5 decimals a gap of 0.000005 passes and 0.00002 fails. Amounts
     * and fluctuate points may differ by up to 0.01. Instrument, duration, side, type, contingent
     * and trailing types must match exactly, and limit and stop distances must match by
     * TradingUtilities.areEqual.
     */
    public static boolean isSameOrder(Order first, Order second) {
        InstrumentInformation ii2 = second.getInstrumentInformation();
        double diff = first.getPrice() - second.getPrice();
        if (Math.abs(diff) > Math.pow(10, -ii2.getAllDecimals())) {
            return false;
        }
        if (Math.abs(first.getAmount() - second.getAmount()) > 0.01) {
            return false;
        }
        if (!first.getInstrumentInformation().equals(ii2)) {
            return false;
        }

        if (first.getOrderDuration() != second.getOrderDuration()) {
            return false;
        }
        if (first.getOrderSide() != second.getOrderSide()) {
            return false;
        }
        if (!first.getOrderType().equals(second.getOrderType())) {
            return false;
        }

        if (!TradingUtilities.areEqual(first.getLimitPipsDistance(), second.getLimitPipsDistance())) {
            return false;
        }
        if (!TradingUtilities.areEqual(first.getStopPipsDistance(), second.getStopPipsDistance())) {
            return false;
        }
        if (first.getContingentType() != second.getContingentType()) {
            return false;
        }
        if (first.getTrailingType() != second.getTrailingType()) {
            return false;
        }
        return !(Math.abs(first.getFluctuatePoints() - second.getFluctuatePoints()) > 0.01);

    }

    /**
     * Treats a successful DNS lookup of a fixed host name as network access; any
     * UnknownHostException counts as none. No connection to the host is opened, but the lookup can
     * block until the resolver times out.
     */
    public static boolean hasInternetAccess() {
        try {
            InetAddress.getByName("trading-host.example");
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * @param info the VeldeFenTradingInfo used for connecting to the provider
     */
    public SwanTrading(VeldeFenTradingInfo info) {
        this.info = info;

        // Provider name and environment are copied before parseAppVersion runs, because it picks
        // demo or live endpoints from environment. It throws IllegalArgumentException when the
        // application name has no major version, which fails construction.
        providerName = info.getProviderName();
        environment = info.getEnvironment();
        mainExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SwanMainThread");
            }
        });

        // Every instance uses the same static pool, so its queue limit counts work from all
        // instances together.
        workerPool = SwanTrading.ExecutorHolder.executor;
        parseAppVersion(info.getApplication());

    }

    /**
     * Turns off reconnect attempts and sets disconnecting at once, so a running connectInternal
     * aborts at its next check. The teardown with events is queued behind any task already on the
     * main thread, and true is returned before anything has closed.
     */
    @Override
    public boolean disconnect() {
        reconnectTask.active = false;
        disconnecting = true;

        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                disconnectInternal(true);
            }
        });

        return true;
    }


    /**
     * The abort flag changes nothing; this behaves exactly like disconnect().
     */
    @Override
    public boolean disconnect(boolean abort) {
        return disconnect();
    }

    /**
     * Pool sizing from the processor count: with 4 processors the core size is 5 and the maximum
     * 9. With its bounded queue of 128, threads beyond the core start only once the queue is full.
     * When the queue is full and all 9 threads are busy, execute throws
     * RejectedExecutionException. Extra threads idle for 10 seconds end.
     */
    public abstract static class ExecutorHolder {
        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;


        /**
         * Static factory, so thread numbers keep counting across every pool use in the process:
         * "SwanThread #1", "#2" and so on.
         */
        public final static ThreadFactory threadFactory = new ThreadFactory() {
            public final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SwanThread #" + threadNumber.getAndIncrement());
            }
        };

        /**
         * Capacity 128; connectInternal's instrument loop reads its remaining capacity to hold
         * back submissions.
         */
        public final static BlockingQueue workQueue = new LinkedBlockingQueue<Runnable>(128);

        public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 10, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * Returns the info from construction, or a new info carrying only providerName when none was
     * given.
     */
    @Override
    public VeldeFenTradingInfo getTradingInfo() {
        VeldeFenTradingInfo current = info;
        return current == null ? new VeldeFenTradingInfo(providerName) : current;
    }

    /**
     * Default settings are created on the first call and the same object is returned afterwards.
     */
    @Override
    public VeldeFenTradingSettings getTradingSettings() {
        if (tradingSettings == null) {
            tradingSettings = new DefaultTradingSettings();
        }
        return tradingSettings;
    }

    /**
     * Disconnects only while the push client reports connected, then shuts the main executor down.
     */
    @Override
    public void destroy() {
        SwanLog.debug("METHOD: destroy");
        SwanSoldanorConnector client = pushClient;
        if (client != null && client.isConnected()) {
            disconnect();
        }
        // Shutdown still runs tasks already queued, such as the disconnect posted just before, but
        // refuses new ones; runOnMainThread checks for this.
        mainExecutor.shutdown();
    }

    /**
     * Takes the first run of digits followed by a period as the major version: "App 3.2.1" matches
     * "3." and gives "V3", which getAccountConversionUrl and getLiveAccountUrl append to the base
     * URL. It then sets the endpoints from the custom info, or from defaults when there is none.
     */
    public final void parseAppVersion(String application) {
        Pattern appMajorVersionRegex = Pattern.compile("\\d+\\.");

        Matcher matcher = appMajorVersionRegex.matcher(application);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Application name must contain at least the apps major version eg. " + application + " 3.2.1");
        }
        String majorVersionWithPeriod = matcher.group(0);

        // The substring drops the trailing period from the match, so "12." becomes "V12".
        appMajorVersion = "V" + majorVersionWithPeriod.substring(0, majorVersionWithPeriod.length() - 1);

        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, "Extracted app major version: " + appMajorVersion);
        }


        boolean demoEnv = "Demo".equals(environment);

        if (info != null && info.getCustomInfo() != null) {
            try {
                // Any exception while parsing the custom input is printed and the defaults for the
                // same demo flag and application are used instead.
                endpoints = ConfigXmlParser2.parseConfig(String.valueOf(info.getCustomInfo().getInput()), demoEnv, application);
            } catch (Exception e) {
                e.printStackTrace();
                endpoints = SwanParams.createFor(demoEnv, application);
            }
        } else {
            endpoints = SwanParams.createFor(demoEnv, application);
        }

    }

    /**
     * Field initialisers run before the constructor body, so this empty value is set before the
     * constructor's call to parseAppVersion overwrites it.
     */
    public String appMajorVersion = "";

    /**
     * Returns true as soon as the connect is queued; whether it worked is reported only through
     * login events.
     */
    @Override
    public boolean connect(TradingAccount tradingAccount) {
        if (tradingAccount == null) {
            throw new NullPointerException("Trading account to connect cannot be null");
        }
        // A null or empty password never reaches the main thread; the stored account is a clone,
        // so later changes to the caller's object do not affect reconnects.
        if (tradingAccount.getTradingPassword() != null && !tradingAccount.getTradingPassword().isEmpty()) {
            account = tradingAccount.clone();
            disconnecting = false;
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    connectInternal(account, false, false);
                    if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                        TradingUtilities.LOGGER.log(Level.INFO, ">>> finished connect in " + (System.currentTimeMillis() - start) + " millis");
                    }
                }
            });
            return true;
        }
        // Fired on the link directly rather than through fireLoginEvent, so lastLoginEvent keeps
        // its earlier value.
        veldeFenLink.fireLoginEvent(new LoginEvent(LoginState.LOGIN_FAILED, null, null));
        return false;
    }

    /**
     * Full connect sequence, run on the main thread. reconnect keeps the instrument cache and
     * tries the existing push client. fireSoftFailure lets the retry loop hold back repeated
     * connection-failure events. Returns true when connected, false on failure or cancellation.
     * Some failures call this again with reconnect false. That nested call starts with
     * disconnectInternal(false), which clears the push client, so it never reaches the
     * reused-client branch and recurses at most once.
     */
    public final boolean connectInternal(TradingAccount account, boolean reconnect, boolean fireSoftFailure) {
        // Disconnect turns the retry task off; turning it back on here lets later failures of this
        // session schedule reconnects again.
        reconnectTask.active = true;

        // Read before the CONNECTING event below replaces lastLoginEvent, so the soft-failure
        // check sees the state from before this attempt.
        LoginEvent lastStatus = lastLoginEvent;

        long t2 = System.currentTimeMillis();

        // This check comes before connecting is set, so a failed lookup leaves no flag to reset;
        // it fires CONNECTION_FAILED even on retries.
        if (!hasInternetAccess()) {
            fireLoginEvent(new LoginEvent(LoginState.CONNECTION_FAILED, null, "No internet connection. Make sure there is an active connection and you are not behind a firewall or proxy"));
            return false;
        }

        // Refuses to overlap another connect and refuses to start while a disconnect is pending.
        if (connecting || disconnecting) {
            return false;
        }

        // An already connected push client makes this a no-op that returns true without firing any
        // event.
        if (pushClient != null && pushClient.isConnected()) {
            return true;
        }

        fireLoginEvent(new LoginEvent(LoginState.CONNECTING, null, null));
        connecting = true;
        internalConnected = false;

        String username = account.getTradingUsername();
        String password = account.getTradingPassword();

        // A reconnect clears only session data and keeps the REST client, push client and
        // instrument cache. A fresh connect tears everything down first, without events.
        if (reconnect) {
            resetState(true);
        } else {
            disconnectInternal(false);
        }

        // A new manager per attempt, so pending requests from an earlier session cannot be matched
        // to this one.
        pendingOrders = new PendingOrdersManager();

        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> connecting account " + username + ", reuse session=" + reconnect);
        }

        long t4 = System.currentTimeMillis();
        if (restApi == null) {
            restApi = new SwanRestApi(endpoints);
            restApi.setErrorListener(this);
        }

        // Authenticates only when the client holds no session token, so a reconnect that kept its
        // REST client reuses the old session.
        String sessionToken = restApi.getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            restApi.authenticate("1", username, password);

            if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                TradingUtilities.LOGGER.log(Level.INFO, ">>> finished authenticate in " + (System.currentTimeMillis() - t4) + " millis");
            }
        }

        sessionToken = restApi.getSessionToken();

        // No session token after authenticating means failure. A message with the
        // wrong-credentials text gives INCORRECT_USERNAME_OR_PASSWORD, no message is treated as a
        // network problem, and any other message gives AUTHORIZING_USER_FAILED.
        if (sessionToken == null || sessionToken.isEmpty()) {
            TradingUtilities.LOGGER.log(Level.INFO, "Connecting account " + username + " failed");

            String errorMessage = restApi.getLastErrorMessage();
            if (isWrongCredentials(errorMessage)) {
                fireLoginEvent(new LoginEvent(LoginState.LOGIN_FAILED, LoginError.INCORRECT_USERNAME_OR_PASSWORD, errorMessage));
            } else if (errorMessage == null) {
                // while reconnecting, a connection failure is fired only if the last event was not one already
                if (!fireSoftFailure || lastStatus != null && lastStatus.getLoginState() != LoginState.CONNECTION_FAILED) {
                    // The condition reads !fireSoftFailure || (lastStatus != null && not
                    // CONNECTION_FAILED). A call from connect always fires, and a retry fires only
                    // after a different earlier event; ReconnectTask nulls lastLoginEvent before
                    // each attempt, so its retries stay silent here.
                    fireLoginEvent(new LoginEvent(LoginState.CONNECTION_FAILED, null, "No internet connection. Make sure there is an active connection and you are not behind a firewall or proxy"));
                }
                connecting = false;
                return false;
            } else {
                fireLoginEvent(new LoginEvent(LoginState.LOGIN_FAILED, LoginError.AUTHORIZING_USER_FAILED, errorMessage));
            }
            connecting = false;
            return false;
        }

        // A disconnect requested during authentication ends the attempt before anything is loaded.
        if (disconnecting) {
            connecting = false;
            return false;
        }


        // The exchange subscription load runs on the pool while account data loads on this thread;
        // its result is collected only after instruments are loaded.
        Future future = workerPool.submit(createExchangeSubscriptionLoader());

        AccountData accountData = loadAccountData();


        // loadAccountData gives null only when the client account request returns no object. A
        // reconnect then retries once as a full connect, which discards the REST client and
        // authenticates anew; a full connect just fails, with no event beyond CONNECTING.
        if (accountData == null) {
            connecting = false;
            return reconnect ? connectInternal(account, false, fireSoftFailure) : false;
        }

        // Built only once account data exists, because getClosedPositions delegates to it.
        sessionWatcher = new ClosedPositionsCache(this);

        // CONNECTED and AUTHENTICATED fire before instruments, positions and push subscriptions
        // are ready; internalConnected becomes true only at the very end.
        fireLoginEvent(new LoginEvent(LoginState.CONNECTED, null, null));
        fireLoginEvent(new LoginEvent(LoginState.AUTHENTICATED, null, null));

        veldeFenLink.fireAccountDataUpdated(accountData);
        // The one loaded account is offered as the only choice, selected by its account id.
        veldeFenLink.fireMultipleAccountsAvailable(Arrays.asList(new AccountData[]{accountInfo.toAccountData()}), accountData.getAccountId());


        t4 = System.currentTimeMillis();
        List instrumentCategories;
        // The cached categories are reused only on a reconnect where both they and the symbol map
        // survived resetState(true); otherwise they are fetched and cached again.
        if (reconnect && cachedInstruments != null && !symbolByMarketId.isEmpty()) {
            instrumentCategories = cachedInstruments;
        } else {
            instrumentCategories = loadInstruments();
            cachedInstruments = instrumentCategories;
        }

        // Without categories the session is torn down with events and the connect fails.
        if (instrumentCategories == null) {
            connecting = false;
            TradingUtilities.LOGGER.log(Level.INFO, ">>> failed loading instruments for account " + account);
            disconnectInternal(true);
            return false;
        }

        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> finished loading instruments in " + (System.currentTimeMillis() - t4) + " millis, used from cache " + (reconnect && cachedInstruments != null));
        }


        if (disconnecting) {
            connecting = false;
            return false;
        }


        // The field is emptied and refilled from the loader. If the loader failed it stays empty,
        // and applyInstrumentDetails then marks every instrument entitled because no subscription
        // entry is found.
        exchangeSubscriptions.clear();

        try {
            exchangeSubscriptions.putAll((Map) future.get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Categories reach the link before details load, so instruments first appear unentitled
        // and are updated through fireSupportedInstrumentUpdated as each loadInstrument finishes.
        veldeFenLink.fireSupportedInstrumentCategories(instrumentCategories);

        for (Object o : instrumentsToLoad) {
            InstrumentInformation ii = (InstrumentInformation) o;
            final String marketId = "" + ii.getId();
            final String symbol = ii.getSymbol();
            // Sleeps in 300 ms steps until at least 10 of the 128 queue slots are free, so this
            // loop never fills the shared queue and other work can still be queued.
            while (workerPool.getQueue().remainingCapacity() < 10) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            workerPool.execute(new Runnable() {
                @Override
                public void run() {
                    loadInstrument(marketId, symbol);
                }
            });


        }

        // Emptied once everything is submitted; a reconnect that reuses cached categories skips
        // parsing and so does not refill it.
        instrumentsToLoad.clear();

        // The first connect creates the push client. A reconnect reuses the disconnected client.
        // Any Soldanor failure here falls back to a full connect, which discards both
        // clients.
        if (pushClient == null) {
            try {
                long t3 = System.currentTimeMillis();

                // Creating the connector opens the push connection; any exception is logged and
                // leaves pushClient null, handled just below.
                pushClient = new SwanSoldanorConnector(this);

                if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                    TradingUtilities.LOGGER.log(Level.INFO, ">>> finished connecting ls client in " + (System.currentTimeMillis() - t3) + " millis");
                }
            } catch (Exception e) {
                TradingUtilities.LOGGER.log(Level.SEVERE, "Connecting account " + username + " failed", e);
            }

            // A failed push connect tears down silently and then reports CONNECTION_FAILED.
            if (pushClient == null) {
                disconnectInternal(false);
                fireLoginEvent(new LoginEvent(LoginState.CONNECTION_FAILED, null, null));
                connecting = false;
                return false;
            }

        } else {
            long t3;
            try {
                t3 = System.currentTimeMillis();
                // Each push failure on the reused client falls back to a full connect. connecting
                // is cleared first so the nested call is not refused as overlapping.
                pushClient.reconnect();

                if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                    TradingUtilities.LOGGER.log(Level.INFO, ">>> finished connecting ls client in " + (System.currentTimeMillis() - t3) + " millis");
                }
            } catch (PushUserException e) {
                e.printStackTrace();
                connecting = false;
                return connectInternal(account, false, fireSoftFailure);
            } catch (PushConnException e) {
                e.printStackTrace();
                connecting = false;

                return connectInternal(account, false, fireSoftFailure);
            } catch (PushServerException e) {
                e.printStackTrace();
                connecting = false;

                return connectInternal(account, false, fireSoftFailure);
            }
        }


        // Each of these checks clears session data and connecting when a disconnect arrived; the
        // queued disconnectInternal closes the clients.
        if (abortIfCancelled()) return false;
        try {
            long tt = System.currentTimeMillis();

            // Built only now, because it needs the connected push client and the REST session id.
            pushSubscriptions = createPushSubscriptions();

            subscribePushItems();

            if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                TradingUtilities.LOGGER.log(Level.INFO, ">>> finished subscribing in " + (System.currentTimeMillis() - tt) + " millis");
            }

        } catch (Exception e) {
            // A failed subscription tears down with events and returns false; no reconnect is
            // scheduled from here.
            TradingUtilities.LOGGER.log(Level.FINE, "Error during soldanor subscription", e);
            connecting = false;
            disconnectInternal(true);
            return false;
        }


        long t5 = System.currentTimeMillis();

        // Open positions and pending orders load in parallel. A failed task leaves its list null,
        // and its exception is printed only when no disconnect is under way.
        Future<List> s = workerPool.submit(new Callable<List>() {
            @Override
            public List call() {
                return fetchOpenPositions();
            }
        });

        Future<List> t = workerPool.submit(new Callable<List>() {
            @Override
            public List call() {
                return loadOrders();
            }
        });


        List open = null;
        List orders = null;

        // Orders are awaited before positions, but both are always awaited before either is
        // checked.
        try {
            orders = t.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            if (!disconnecting) {
                e.printStackTrace();
            }

        }
        try {
            open = s.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            if (!disconnecting) {
                e.printStackTrace();
            }
        }

        if (abortIfCancelled()) return false;

        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> finished loading positions and orders in " + (System.currentTimeMillis() - t5) + " millis");
        }

        t5 = System.currentTimeMillis();

        // If either load failed, the half-built session is torn down with events.
        if (orders == null || open == null) {
            disconnectInternal(true);

            connecting = false;
            return false;
        }

        // Holding this lock makes push handlers that call addOrderUpdate or addPositionUpdate wait
        // until the snapshot is merged and internalConnected is true. Each update therefore either
        // lands in the cache before the merge or sees the connected state afterwards.
        synchronized (updateCache.lock) {
            boolean reconciled = reconcileOrders(orders);
            boolean reconciledTrades = reconcilePositions(open);

            // Sequences serve only this merge, so they are cleared whether or not it succeeded.
            orderSequences.clear();
            positionSequences.clear();

            // A false result means an update from a different era than the snapshot. The session
            // is dropped and the retry task is queued to run after this task on the main thread.
            if (!reconciled || !reconciledTrades) {
                if (TradingUtilities.LOGGER.isLoggable(Level.FINE)) {
                    TradingUtilities.LOGGER.log(Level.FINE, "Subscriptions are bad for account " + account.getTradingUsername() + ",  will reconnect");
                }
                connecting = false;
                disconnectInternal(true);
                mainExecutor.execute(reconnectTask);
                return false;

            }

            if (abortIfCancelled()) return false;

            //gather orders related to positions
            for (Object anOpen : open) {
                PositionWrapper open1 = (PositionWrapper) anOpen;
                Iterator related = open1.getRelatedOrders();
                while (related.hasNext()) {
                    Order relorder = (Order) related.next();
                    orders.add(relorder);
                }
            }

            // Failures while subscribing to position order tracks are printed and ignored; the
            // connect still completes.
            try {
                subscribePositionTracks(open);
            } catch (Exception e) {
                if (!disconnecting) {
                    e.printStackTrace();
                }
            }


            if (abortIfCancelled()) return false;

            // Positions are reported before orders, and both before internalConnected is set.
            veldeFenLink.fireAllPositionsLoaded(open);

            veldeFenLink.fireAllOrdersLoaded(orders);

            internalConnected = true;
        }

        connecting = false;

        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> finished internal connect in " + (System.currentTimeMillis() - t2) + " millis");
        }

        return true;
    }

    /**
     * Tears down in a fixed order: DISCONNECTING, then internalConnected false so new push updates
     * are cached, then session data is cleared, the push client is disconnected, the REST client
     * closed, and the subscriptions and closed-position cache dropped, then DISCONNECTED. With
     * fireEvents false the teardown is the same but silent, as at the start of a full connect.
     */
    public void disconnectInternal(boolean fireEvents) {
        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> disconnecting " + account);
        }
        if (fireEvents) {
            fireLoginEvent(new LoginEvent(LoginState.DISCONNECTING, null, null));
        }
        // Switched off before the reset so push updates arriving from now on go to the cache
        // rather than the link.
        internalConnected = false;
        // resetState(false) also discards the instrument cache, so the next connect downloads
        // instruments again.
        resetState(false);
        // The same monitor guards isBrokerDisconnected, so that check does not run in the middle
        // of this disconnect.
        synchronized (this) {
            SwanSoldanorConnector client = pushClient;
            if (client != null) {
                client.disconnect();
                pushClient = null;
            }
        }
        // Copied to a local before closing; the field is then cleared so the next connect builds a
        // new client.
        SwanRestApi api = restApi;
        if (api != null) {
            api.close();
            restApi = null;
        }
        pushSubscriptions = null;
        ClosedPositionsCache watcher = sessionWatcher;
        if (watcher != null) {
            watcher.cancel();
            sessionWatcher = null;
        }
        if (fireEvents) {
            fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, null));
        }
    }

    /**
     * Credentials count as wrong only when the server message contains this exact phrase; a null
     * message never does.
     */
    public final boolean isWrongCredentials(String errorMessage) {
        return errorMessage != null && errorMessage.contains("username or password provided is incorrect");
    }

    /**
     * Returns the disconnecting flag and, when it is set, clears session data and connecting so
     * the caller only needs to return false.
     */
    public final boolean abortIfCancelled() {
        boolean cancel = disconnecting;
        if (cancel) {
            resetState(false);
            connecting = false;

        }
        return cancel;
    }

    /**
     * Holds push updates that arrive before the connect has reconciled its snapshot. Orders are
     * keyed by tracker and trades by key, so a later update for the same item replaces the earlier
     * one and only the latest survives. lock is shared with connectInternal and resetState.
     */
    public class UpdateCache {
        public HashMap orderUpdates = new HashMap();
        public HashMap positionUpdates = new HashMap();
        public Object lock = new Object();

        /**
         * Returns true when the update was cached, and false once connected, leaving the caller to
         * apply it directly.
         */
        public boolean addOrderUpdate(OrderBean b) {
            synchronized (lock) {
                if (!isInternalConnected()) {
                    orderUpdates.put(b.getTracker(), b);
                    return true;
                }
            }
            return false;
        }

        /**
         * Same rule for trade updates: cached and true before the connect completes, false
         * afterwards.
         */
        public boolean addPositionUpdate(TradeBean tb) {
            synchronized (lock) {
                if (!isInternalConnected()) {
                    positionUpdates.put(tb.getKey(), tb);
                    return true;
                }
            }
            return false;

        }

    }


    /**
     * Clears the data retrieved from the api and received on push; instruments are kept when reconnecting
     */
    public void resetState(boolean reconnect) {
        // Cached updates, pending requests and sequences go on every reset, and so do quotes in
        // instrumentDataByMarketId.
        synchronized (updateCache.lock) {
            updateCache.positionUpdates.clear();
            updateCache.orderUpdates.clear();
        }
        if (pendingOrders != null) {
            pendingOrders.clearAll();
        }

        orderSequences.clear();
        positionSequences.clear();

        instrumentDataByMarketId.clear();

        // Only a full reset drops the symbol map, the instrument load queue and the cached
        // categories; a reconnect keeps them so connectInternal can skip the instrument download.
        if (!reconnect) {
            symbolByMarketId.clear();
            instrumentsToLoad.clear();
            cachedInstruments = null;
        }


        // Subscriber tasks still waiting in the pool queue are removed, while one already running
        // finishes. Pending subscribe and unsubscribe requests are then dropped together with the
        // exchange subscriptions.
        for (Object o : instrumentSubscriptions.values()) {
            InstrumentSubscriber subscriber = (InstrumentSubscriber) o;
            workerPool.remove(subscriber);
        }
        instrumentSubscriptions.clear();
        exchangeSubscriptions.clear();

    }

    /**
     * Retries connecting with a growing delay while the broker is disconnected
     */
    public class ReconnectTask implements Runnable {
        /**
         * Turned off by disconnect and on by connectInternal; the loop checks it before each
         * attempt.
         */
        public volatile boolean active = true;
        /**
         * Set when a run starts and cleared after its first failed attempt, so one run fires at
         * most one RECONNECT_FAILED event.
         */
        public boolean reconnectPending;
        /**
         * Stops a second run from starting while a loop is still going; runs arrive through the
         * main thread, which the loop occupies.
         */
        public boolean running;

        /**
         * Runs only when there is an account, no loop is already going, no connect is in progress
         * and the task is active. It keeps trying while the push client is missing or
         * disconnected, and stops when the task is turned off or a login fails.
         */
        @Override
        public void run() {
            if (account != null && !running) {
                if (connecting || !active) {
                    return;
                }

                running = true;
                reconnectPending = true;
                if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                    TradingUtilities.LOGGER.log(Level.INFO, ">>> In reconnect " + pushClient);
                }

                long sleepTime = 300;

                // The push client state is checked again after each attempt, so a successful
                // connectInternal ends the loop.
                while (isBrokerDisconnected() && active) {
                    if (!hasInternetAccess()) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Without internet the loop polls every 300 ms and the delay does not grow.
                    // Otherwise the waits are 300, 600, 1200, 2400 and 4800 ms; after that the
                    // delay is 9600, above 5000, so every later wait is 5000 ms.
                    try {
                        if (sleepTime > 5000) {
                            Thread.sleep(5000);
                        } else {
                            Thread.sleep(sleepTime);
                            sleepTime *= 2;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // if last login event is login failed, don't attempt reconnect anymore
                    if (lastLoginEvent != null && lastLoginEvent.getLoginState() == LoginState.LOGIN_FAILED) {
                        break;
                    }
                    // Cleared so that only a LOGIN_FAILED from the next attempt stops the loop,
                    // and so connectInternal's soft-failure check starts without an earlier event.
                    lastLoginEvent = null;

                    // continue re-tests the loop condition, which now ends the loop because active
                    // is false.
                    if (!active) continue;

                    try {
                        // An exception from the attempt is printed and connecting reset, so the
                        // next round is not refused as overlapping.
                        connectInternal(account, true, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        connecting = false;
                    }

                    if (isBrokerDisconnected() && reconnectPending) {
                        // only the first failed attempt of a reconnect run fires the event
                        reconnectPending = false;
                        fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, LoginError.RECONNECT_FAILED, null));
                    }
                }
                running = false;
            }
        }
    }


    /**
     * Stored before forwarding, so checks such as isLoggedOut already see the event while the link
     * handles it.
     */
    public final void fireLoginEvent(LoginEvent loginEvent) {
        lastLoginEvent = loginEvent;
        veldeFenLink.fireLoginEvent(loginEvent);
    }


    /**
     * On connection loss, reports DISCONNECTED with the exception message, clears disconnecting so
     * connectInternal accepts the retry, and queues the reconnect task on the main thread.
     */
    public void onConnectionError(Exception e) {
        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, ">>> Connection error " + e);
        }

        fireLoginEvent(new LoginEvent(LoginState.DISCONNECTED, null, e == null ? null : e.getMessage()));

        disconnecting = false;
        mainExecutor.execute(reconnectTask);

    }

    /**
     * Queues a subscribe for every supported instrument the link still marks as subscribed, with
     * force set to true.
     */
    public void resubscribeInstruments() {
        for (Object o1 : veldeFenLink.getSupportedInstruments()) {
            InstrumentInformation ii = (InstrumentInformation) o1;
            if (veldeFenLink.isInstrumentSubscribed(ii.getSymbol())) {
                subscribeInstrument(ii.getSymbol(), true);
            }
        }
    }

    // only actually subscribe to price updates upon demand
    public Map instrumentSubscriptions = new Hashtable();

    /**
     * Opens seven account-level push subscriptions in parallel on the worker pool and waits for
     * all of them. The first failure is rethrown here as an ExecutionException, and
     * connectInternal then tears the connection down.
     */
    public final void subscribePushItems() throws SubscrException, InterruptedException, ExecutionException {

        final List<Future> futureList = new ArrayList<Future>();

        // unsubscribe(7) is called before the subscriptions start; closeClient is called after all
        // of them are submitted but before any is awaited.
        pushClient.unsubscribe(7);

        Future future1 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeAccountResources();
                return null;
            }

        });

        futureList.add(future1);


        Future future2 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeOrders();
                return null;
            }
        });

        futureList.add(future2);

        Future future3 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeOrderBookingResponses();

                return null;
            }
        });

        futureList.add(future3);

        Future future4 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeOrderEditingResponses();

                return null;
            }
        });

        futureList.add(future4);


        Future future5 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeOrderCancellingResponses();
                return null;
            }
        });

        futureList.add(future5);


        Future future6 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeTrades();
                return null;
            }

        });

        futureList.add(future6);


        Future future7 = workerPool.submit(new Callable() {
            @Override
            public Object call() throws PushConnException, PushServerException, PushUserException, SubscrException {
                pushSubscriptions.subscribeTradeBookingResponses();
                return null;
            }

        });

        futureList.add(future7);

        pushClient.closeClient();


        // Futures are awaited in submission order; get throws for the first failed one, and later
        // ones are not awaited.
        for (Object o2 : futureList) {
            Future future = (Future) o2;
            future.get();
        }

    }


    /**
     * Subscribes to the linked order track of each position that has a valid amount and is not
     * closed; the first failure stops the loop and propagates to the caller.
     */
    public final void subscribePositionTracks(List positions) throws PushConnException, PushServerException, PushUserException, SubscrException {
        for (Object position : positions) {
            PositionWrapper wrapper = (PositionWrapper) position;
            if (!TradingUtilities.isValidAmount(wrapper.getAmount()) || wrapper.isClosed()) {
                continue;
            }

            pushSubscriptions.subscribeOrdersByTrade(wrapper.getTrack());
        }
    }


    /**
     * Fills accountInfo from the client account, balance summary and trading period report and
     * returns it as AccountData. Returns null only when the client account request yields no
     * object; a failed period report is printed and skipped.
     */
    public AccountData loadAccountData() {

        JsonResponse response = new JsonResponse();
        JSONObject object = restApi.getClientAccount();
        response.setJsonObject(object);
        response.setCached(true);
        object = response.getJsonObject();

        if (object != null) {

            // Name and the other account fields are read from the Content object inside the
            // response.
            JSONObject main = (JSONObject) object.get("Content");
            accountInfo.setName((String) main.get("Name"));

            JSONArray jsonArray = (JSONArray) main.get("TradingAccounts");

            if (jsonArray != null) {
                // Only the first entry of TradingAccounts is used; its ids become the account's
                // trading, account and type ids.
                JSONObject currentTradingAccount = (JSONObject) jsonArray.get(0);

                if (currentTradingAccount != null) {

                    accountInfo.setTradingAccountId((Long) currentTradingAccount.get("Id"));
                    accountInfo.setAccountId((Long) currentTradingAccount.get("AccountId"));
                    accountInfo.setAccountType((Long) currentTradingAccount.get("AccountType"));
                    // Later account-scoped REST calls in this connect depend on this id being set
                    // first.
                    restApi.setAccountId(String.valueOf(accountInfo.getAccountId()));

                    Long currencyId = (Long) main.get("CurrencyId");
                    currenciesById.clear();

                    JSONArray currenciesArray = (JSONArray) currentTradingAccount.get("Currencies");
                    for (Object aCurrenciesArray : currenciesArray) {
                        JSONObject entry1 = (JSONObject) aCurrenciesArray;

                        Currency currency = new Currency();

                        currency.setIsoCode((String) entry1.get("IsoCode"));
                        currency.setId((Long) entry1.get("Id"));
                        currency.setSymbol((String) entry1.get("Symbol"));

                        // Keys are id strings, matching the "" + id lookups in getCurrency and
                        // applyInstrumentDetails.
                        currenciesById.put("" + currency.getId(), currency);

                        // The currency whose id equals the account's CurrencyId becomes the base
                        // currency of accountInfo.
                        if (currency.getId() == currencyId) {
                            accountInfo.baseCurrency.setIsoCode(currency.getIsoCode());
                            accountInfo.baseCurrency.setId(currency.getId());
                            accountInfo.baseCurrency.setSymbol(currency.getSymbol());
                        }
                    }
                    accountInfo.currencies = new CurrenciesHashMap(currenciesArray);

                }

            }

            // Balance summary
            JsonResponse balancePayload = new JsonResponse();
            // Balance fields are copied only when both the response and its Content exist, so a
            // missing balance leaves the earlier values.
            JSONObject balanceResponse = restApi.getBalanceSummary();

            balancePayload.setJsonObject(balanceResponse);
            balancePayload.setCached(true);
            balanceResponse = balancePayload.getJsonObject();


            if (balanceResponse != null) {
                JSONObject balanceSummary = (JSONObject) balanceResponse.get("Content");

                if (balanceSummary != null) {
                    accountInfo.setCashBalance((String) balanceSummary.get("CashBalance"));
                    accountInfo.setNetEquity((String) balanceSummary.get("NetEquity"));
                    accountInfo.setOpenPnl((String) balanceSummary.get("OpenPnl"));
                }
            }

            try {
                // Requested with the client account id as an int; its Content is stored as the
                // trading period history.
                String periodReport = restApi.getTradingPeriodReport(String.valueOf(accountInfo.getClientAccountId().intValue()));
                JSONObject periodObject = (JSONObject) JsonUtils.parseString(periodReport);
                JSONObject contentObject = (JSONObject) periodObject.get("Content");

                accountInfo.setTradingPeriodHistory(contentObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return null;
        }

        return accountInfo.toAccountData();
    }

    /**
     * Copies a market quote onto the instrument info and marks it fully loaded. Pip decimals are
     * the absolute integer part of log10 of the bet size: a size of 10^-4 gives -4 and thus 4
     * decimals. Tradability sets both the bid and ask flags.
     */
    public final void applyInstrumentDetails(InstrumentInformation ii, InstrumentQuote quote) {
        Double pipSize = quote.getBetPer();
        Double minQuantity = quote.getMinStake();
        Long decimals = quote.getDecimals();
        Long marketType = quote.getMarketType();
        Double contractSize = quote.getLotSize();
        String name = quote.getName();
        Long currencyId = quote.getCurrencyId();
        boolean tradable = quote.isTradable();
        int pipDecimals = Math.abs((int) Math.log10(pipSize.doubleValue()));
        String baseCurrency;
        // For market type 2 the substring is only evaluated when the first word has seven
        // characters, so shorter names cannot throw here. Other market types fall back from the
        // quote's currency to the account base currency, then to null.
        if (marketType.longValue() == 2L) {
            // names shaped like "AAA/BBB" get no base currency
            if ((name.split(" ")[0].length() != 7 || !"/".equals(name.substring(3, 4))) && currenciesById.containsKey("" + currencyId)) {
                baseCurrency = ((Currency) currenciesById.get("" + currencyId)).isoCode;
            } else {
                baseCurrency = null;
            }
        } else if (currenciesById.containsKey("" + currencyId)) {
            baseCurrency = ((Currency) currenciesById.get("" + currencyId)).isoCode;
        } else if (currenciesById.containsKey("" + accountInfo.baseCurrency.getId())) {
            baseCurrency = ((Currency) currenciesById.get("" + accountInfo.baseCurrency.getId())).isoCode;
        } else {
            baseCurrency = null;
        }
        // Without fractional order sizes the minimum is truncated and raised to at least 1: 2.7
        // becomes 2 and 0.5 becomes 1.
        if (endpoints.isFractionalOrderSize()) {
            ii.setMinOrderSize(minQuantity);
        } else {
            int minOrderSize = minQuantity.intValue();
            ii.setMinOrderSize(minOrderSize < 1 ? 1 : minOrderSize);
        }
        // An instrument is entitled when its exchange has no subscription entry or an entry marked
        // SUBSCRIBED.
        ExchangeSubscriptionDto dto = (ExchangeSubscriptionDto) exchangeSubscriptions.get(quote.getExchangeKey());
        ii.setEntitled(dto == null || dto.getStatus() == ExchangeSubscriptionDto.ExchangeSubscriptionStatus.SUBSCRIBED);
        // The from-currency is always cleared, even where parseInstrumentCategory set it to an
        // empty string.
        ii.setFromCurrency(null);
        ii.setBaseCurrency(baseCurrency);
        ii.setName(name);
        ii.setAllDecimals(decimals.intValue());
        ii.setPipDecimals(pipDecimals);
        ii.setContractMultiplier(contractSize);
        ii.setAskTradable(tradable);
        ii.setBidTradable(tradable);
        ii.setFullyLoaded(true);
    }

    /**
     * Fetches categories, market names and the symbol map in parallel and returns the category
     * roots, or null when any of them is missing.
     */
    public List loadInstruments() {
        SnapshotLoader loader = new SnapshotLoader().loadAll();

        JSONArray orders = loader.getOpenOrders();
        JSONObject summary = loader.getAccountSummary();
        HashMap symbolMap = loader.getSymbolMap();


        // A missing Content in the market names fails the load as well, because
        // buildMarketIdNameMap reads it.
        if (orders == null || summary == null || symbolMap == null || summary.get("Content") == null) return null;

        // Installed before parsing, because parseInstrumentCategory looks each market's symbol up
        // in this map.
        symbolByMarketId = symbolMap;

        ObjectPair ins = parseInstrumentCategories(orders, summary);

        List allInstruments = (List) ins.first;

        return (List) ins.second;
    }

    /**
     * Loads the instrument categories, the market names and the symbol map in parallel
     */
    public class SnapshotLoader {
        /**
         * Despite its name, holds the instrument categories returned by getInstrumentCategories.
         */
        public JSONArray openOrders;
        /**
         * Holds the market names from getMarketNames; buildMarketIdNameMap reads their Content
         * array.
         */
        public JSONObject accountSummary;
        /**
         * Market id string to symbol, from fetchSymbolMap.
         */
        public HashMap symbolMap;

        public JSONArray getOpenOrders() {
            return openOrders;
        }

        public JSONObject getAccountSummary() {
            return accountSummary;
        }

        /**
         * Gets the symbol map from the URL for accountInfo's account type with the client's auth
         * headers, then copies each key to its string value. Returns null when nothing is parsed.
         */
        public final HashMap fetchSymbolMap(SwanRestApi api, String accountType) {
            JSONObject res;
            String url = endpoints.getSymbolMapUrl(accountInfo.getAccountType());
            String headers = api.getAuthHeaders();
            res = (JSONObject) JsonUtils.parseString(api.sendRequest(url, "GET", "", null, headers, null, 0));

            HashMap mp = null;
            if (res != null) {
                mp = new HashMap();
                for (Object o : res.keySet()) {
                    String key = (String) o;
                    String val = (String) res.get(key);
                    mp.put(key, val);
                }
            }
            return mp;
        }

        public HashMap getSymbolMap() {
            return symbolMap;
        }

        /**
         * Submits the three requests to the worker pool and waits for them in turn. A failed
         * request is only printed and leaves its field null, which loadInstruments treats as a
         * failed load.
         */
        public SnapshotLoader loadAll() {


            Callable c1 = new Callable<JSONArray>() {
                @Override
                public JSONArray call() {
                    return restApi.getInstrumentCategories(String.valueOf(accountInfo.getTradingAccountId()),
                            String.valueOf(accountInfo.getAccountId()));
                }
            };

            Callable c2 = new Callable<JSONObject>() {
                @Override
                public JSONObject call() {
                    return restApi.getMarketNames("", String.valueOf(accountInfo.getTradingAccountId()), String.valueOf(accountInfo.getAccountId()));
                }
            };

            Callable c3 = new Callable<HashMap>() {
                @Override
                public HashMap call() {
                    return fetchSymbolMap(restApi, accountInfo.getAccountType());
                }
            };


            Future<JSONArray> f1 = workerPool.submit(c1);
            Future<JSONObject> f2 = workerPool.submit(c2);
            Future<HashMap> f3 = workerPool.submit(c3);


            // Each field is reset before its wait, so a failure leaves null rather than a value
            // from an earlier call.
            openOrders = null;
            try {
                openOrders = f1.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            accountSummary = null;
            try {
                accountSummary = f2.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }


            symbolMap = null;
            try {
                symbolMap = f3.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            return this;
        }


    }


    /**
     * Instruments that had no market name while categories were parsed; connectInternal submits a
     * detail load for each and then empties the list.
     */
    public List instrumentsToLoad = new ArrayList();

    /**
     * Builds one category from its MarketIds. A category without market ids gets a null instrument
     * list.
     */
    public final InstrumentCategory parseInstrumentCategory(JSONObject instCats, Map waitingMarketDetails) {
        JSONArray marketId = (JSONArray) instCats.get("MarketIds");
        String catName = (String) instCats.get("Name");

        List instruments = null;
        if (marketId != null && !marketId.isEmpty()) {
            instruments = new ArrayList(marketId.size());

            for (Object aMarketId : marketId) {
                // The symbol map is keyed by strings, so the JSON number is turned into a string;
                // markets without a symbol are left out.
                String symbol = (String) symbolByMarketId.get("" + aMarketId);

                if (symbol == null || symbol.isEmpty()) {
                    continue; // skip markets without a known symbol
                }

                Long mrktId = (Long) aMarketId;

                // The name map is keyed by the Long market id, matching the numbers in MarketIds.
                String fullName = waitingMarketDetails == null ? null : (String) waitingMarketDetails.get(aMarketId);

                InstrumentInformation instrumentInfo = new InstrumentInformation(mrktId.intValue(), symbol, fullName);

                instrumentInfo.setEntitled(false);

                // Symbols without '/' get empty base and from currencies; each new instrument
                // starts unentitled until its details are applied.
                if (symbol.indexOf('/') == -1) {
                    instrumentInfo.setBaseCurrency("");
                    instrumentInfo.setFromCurrency("");
                }

                marketIdBySymbol.put(instrumentInfo.getSymbol(), "" + mrktId);
                instruments.add(instrumentInfo);

                // A missing name marks the instrument for a separate detail load after connect.
                if (fullName == null || fullName.isEmpty()) {
                    instrumentsToLoad.add(instrumentInfo);
                }


            }


        }

        // The category has no parent here; parseCategoryTree links subcategories afterwards.
        InstrumentCategory inst = new InstrumentCategory(catName, null, instruments);

        return inst;
    }


    /**
     * Deletes a list of orders, one request per order.
     */
    public class OrderCanceller implements Runnable {
        public List orders;

        public OrderCanceller(List orders) {
            this.orders = orders;
        }

        /**
         * The pending orders lock is taken and released for each order, so other lock holders can
         * run between deletions.
         */
        public void cancelOrdersNow() {

            Iterator iterator = orders.iterator();
            while (iterator.hasNext()) {
                pendingOrders.lock();
                try {
                    Order order = (Order) iterator.next();
                    // Orders with a parent position are deleted as linked orders through the
                    // position's track; the others by their own id.
                    String deleteResponse = order.getParentPosition() != null ?
                            restApi.deleteLinkedOrder(order.getParentPosition().getTrack(), order.getOrderID()) :
                            restApi.deleteOrder(order.getOrderID());

                    JSONObject deleteOne = (JSONObject) JsonUtils.parseString(deleteResponse);

                    handlePendingResponse(deleteOne, order, PendingOrdersManager.PendingRequestType.DELETE_ORDER);
                } finally {
                    pendingOrders.unlock();
                }

            }
        }

        @Override
        public void run() {
            cancelOrdersNow();
        }
    }

    /**
     * Places one order on the main thread and registers the request key the server returns.
     */
    public class OrderPlacer implements Runnable {
        public Order order;

        public OrderPlacer(Order order) {
            this.order = order;
        }


        public void placeOrderNow() {

            // An order with an empty id whose track matches an open position of its symbol is a
            // close request when it is not related to that position. A market order closes that
            // amount of the position, any other type is rejected, and nothing is sent as a new
            // order.
            if ("".equals(order.getOrderID())) {
                for (Object o : veldeFenLink.getOrdersCache().getPositionsBySymbol(order.getInstrumentInformation().getSymbol())) {
                    PositionWrapper pos = (PositionWrapper) o;
                    if (pos.getTrack().equals(order.getTrack())) {
                        if (!order.isRelatedToPosition()) {
                            if (order.getOrderType() == OrderType.MARKET) {
                                closePositionPartially(pos, order.getAmount());
                            } else {
                                veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, ""));
                            }
                            return;
                        }
                    }
                }

            }


            // The payload is built before the lock is taken, which may load market data through
            // getInstrumentData.
            JSONObject jsonOrder = buildOrderJson(order);

            JsonResponse response = new JsonResponse();

            if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                TradingUtilities.LOGGER.log(Level.INFO, "Place json order=" + jsonOrder.toJSONString());
            }
            JSONObject jsonAnswer;

            // The lock covers the REST call and the registering of the returned key. Market
            // orders, orders related to a position (sent by track) and plain orders go to
            // different calls.
            try {
                pendingOrders.lock();
                if (order.getOrderType() == OrderType.MARKET) {
                    jsonAnswer = restApi.placeMarketOrder(jsonOrder);
                } else {
                    if (order.isRelatedToPosition()) {
                        jsonAnswer = restApi.placeLinkedOrder(jsonOrder, order.getTrack());
                    } else {
                        jsonAnswer = restApi.placeOrder(jsonOrder);
                    }
                }

                // A returned Key becomes the order's ext client id and a pending PLACE_ORDER
                // request.
                if (jsonAnswer != null) {
                    JSONObject content = (JSONObject) jsonAnswer.get("Content");

                    if (content != null) {
                        String key = (String) content.get("Key");
                        if (key != null) {
                            order.setExtClientID(key);

                            pendingOrders.addRequest(new PendingOrdersManager.PendingRequest(order, key, order.getInstrumentInformation().getId(),
                                    PendingOrdersManager.PendingRequestType.PLACE_ORDER));
                        }
                    } else {

                        // An answer without Content is reported as a rejection carrying the
                        // server's Message.
                        String message = (String) jsonAnswer.get("Message");

                        veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, message));
                    }

                }
            } finally {
                pendingOrders.unlock();
            }

            response.setCached(true);

        }

        @Override
        public void run() {
            placeOrderNow();
        }
    }

    /**
     * Sends an edit for one order and hands the reply to handlePendingResponse as EDIT_ORDER.
     */
    public class OrderEditor implements Runnable {
        public Order order;

        public OrderEditor(Order order) {
            this.order = order;
        }

        public void editOrderNow() {

            JSONObject jsonOrder = buildOrderJson(order);
            pendingOrders.lock();
            try {
                // Orders related to a position are edited through the position's track together
                // with the order id.
                if (order.isRelatedToPosition()) {
                    JSONObject modifyOne = restApi.editLinkedOrder(jsonOrder, order.getTrack(), order.getOrderID());
                    handlePendingResponse(modifyOne, order, PendingOrdersManager.PendingRequestType.EDIT_ORDER);
                } else {
                    JSONObject modifyOne;
                    // Other orders are edited by their parent order's id when they have a parent,
                    // otherwise by their own id.
                    if (order.getParentOrder() != null) {
                        modifyOne = restApi.editOrder(jsonOrder, order.getParentOrder().getOrderID());
                    } else {
                        modifyOne = restApi.editOrder(jsonOrder, order.getOrderID());
                    }

                    handlePendingResponse(modifyOne, order, PendingOrdersManager.PendingRequestType.EDIT_ORDER);
                }
            } finally {
                pendingOrders.unlock();
            }
        }

        @Override
        public void run() {
            editOrderNow();
        }
    }

    /**
     * Combines the order, account info, the cached or freshly loaded quote, and the currency id
     * that loadInstrument stored under the market id string.
     */
    public JSONObject buildOrderJson(Order order) {
        InstrumentInformation inf = order.getInstrumentInformation();

        InstrumentQuote md = getInstrumentData(inf);

        return SwanOrderUtils.toJsonPayload(order, accountInfo, md, (String) currencyIdBySymbol.get("" + inf.getId()));
    }

    /**
     * Returns null for markets missing from the symbol map; otherwise builds the order from its
     * OrderBean with the symbol's instrument info.
     */
    public Order parseOrder(JSONObject orderData) {
        Long marketId = (Long) ((JSONObject) orderData.get("Content")).get("MarketId");
        if (symbolByMarketId.get("" + marketId) == null) {
            return null;
        }
        // When no quote is cached, the market is loaded first, which also applies the instrument's
        // details.
        if (getInstrumentDataByMarketId().get(marketId) == null) {
            loadInstrument("" + marketId, (String) symbolByMarketId.get("" + marketId));
        }
        return SwanOrderUtils.createOrder(OrderBean.fromJson(orderData),
                veldeFenLink.getInstrumentInformation((String) symbolByMarketId.get("" + marketId)));
    }

    /**
     * A Content with a Key registers a pending request of the given type. A missing Content
     * rejects the order with the response's Message if it is a string, and a null response rejects
     * it with an empty message. Content without a Key, or a non-string Message, fires nothing.
     */
    public final void handlePendingResponse(JSONObject response, Order order, PendingOrdersManager.PendingRequestType type) {
        if (response != null) {
            JSONObject content = (JSONObject) response.get("Content");
            if (content != null) {
                String key = (String) content.get("Key");
                if (key != null) {
                    pendingOrders.addRequest(new PendingOrdersManager.PendingRequest(order, key, order.getInstrumentInformation().getId(), type));
                }
            } else {
                Object message = response.get("Message");
                if (message instanceof String) {
                    veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, message.toString()));
                }
            }
        } else {
            veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, ""));
        }
    }


    /**
     * Returns a pair of the flat instrument list and the category roots; the market names come
     * from the summary's Content array.
     */
    public final ObjectPair parseInstrumentCategories(JSONArray mobileCategories, JSONObject accountSummary) {
        List allInstruments = new ArrayList();
        List categories = new ArrayList(mobileCategories.size());
        Map waitingMarketDetails = buildMarketIdNameMap((JSONArray) accountSummary.get("Content"));
        for (Object w : mobileCategories) {
            if (!(w instanceof JSONObject)) continue;
            JSONObject cat = (JSONObject) ((JSONObject) w).get("Content");

            String name = (String) cat.get("Name");

            // Entries that are not JSON objects and the category named "Mobile" are skipped.
            if ("Mobile".equals(name)) continue;

            InstrumentCategory root = parseCategoryTree(cat, allInstruments, waitingMarketDetails);
            categories.add(root);
        }
        return ObjectPair.of(allInstruments, categories);
    }

    /**
     * Builds a category and, recursively, its Children as subcategories, adding each level's
     * instruments to allInstruments.
     */
    public final InstrumentCategory parseCategoryTree(JSONObject instrumentCategories, List allInstruments, Map waitingMarketDetails) {


        JSONArray children = (JSONArray) instrumentCategories.get("Children");

        InstrumentCategory category1 = parseInstrumentCategory(instrumentCategories, waitingMarketDetails);
        if (category1.getInstruments() != null) {
            allInstruments.addAll(category1.getInstruments());
        }

        if (children != null && !children.isEmpty()) {
            for (Object o : children) {
                JSONObject child = (JSONObject) o;

                JSONObject jId = (JSONObject) child.get("Id");
                String key1 = (String) jId.get("Key");
                // Each child is parsed by this same method, so the depth of the result follows the
                // nesting of Children.
                InstrumentCategory category2 = parseCategoryTree(child, allInstruments, waitingMarketDetails);
                if (category2.getInstruments() != null) {
                    allInstruments.addAll(category2.getInstruments());
                }
                category1.addSubcategory(category2);
            }
        }
        return category1;
    }

    /**
     * Maps each entry's Key to its Name, returning null for a null array.
     */
    public final Map buildMarketIdNameMap(JSONArray odata) {

        if (odata == null) {
            return null;
        }

        Map waitingMarketDetails = new HashMap(odata.size());

        Iterator i = odata.iterator();
        while (i.hasNext()) {
            JSONObject current = (JSONObject) i.next();
            // The Key string is parsed to a Long so it matches the Long ids in MarketIds; a
            // non-numeric Key throws NumberFormatException.
            waitingMarketDetails.put(Long.valueOf((String) current.get("Key")), (String) current.get("Name"));
        }
        return waitingMarketDetails;
    }

    /**
     * Fetches market information for one market and updates both the instrument info and the
     * stored quote. Any failure, including an unknown symbol, is printed with the market id,
     * symbol and raw response and then swallowed, so callers see no error.
     */
    public void loadInstrument(String marketId, String symbol) {
        InstrumentQuote current = null;
        JSONObject marketInfo = null;
        try {
            marketInfo = restApi.getMarketInformation(marketId);
            InstrumentQuote quote = new InstrumentQuote(marketInfo, symbol);
            JSONObject content = (JSONObject) marketInfo.get("Content");
            boolean tradable = quote.isTradable();
            InstrumentInformation ii = veldeFenLink.getInstrumentInformation(symbol);
            // The first load records the currency id under the market id and applies all details;
            // later loads only report a change in tradability.
            if (!isInstrumentLoaded(ii)) {
                Long currencyId = (Long) content.get("CurrencyId");
                currencyIdBySymbol.put(marketId, "" + currencyId);
                applyInstrumentDetails(ii, quote);
                veldeFenLink.fireSupportedInstrumentUpdated(ii);
            } else {
                // An update is fired only when the new tradable flag differs from the bid or the
                // ask flag.
                boolean changed = !(tradable == ii.isBidTradable() && tradable == ii.isAskTradable());
                if (changed) {
                    ii.setAskTradable(tradable);
                    ii.setBidTradable(tradable);
                    veldeFenLink.fireSupportedInstrumentUpdated(ii);
                }
            }
            // When the stored quote has a sequence at least as high as the new one, the new data
            // is first copied into it and it becomes current.
            InstrumentQuote stored = (InstrumentQuote) instrumentDataByMarketId.get(quote.getInstrumentId());
            if (stored != null && stored.getSequenceNumberValue() >= quote.getSequenceNumberValue()) {
                stored.copyFrom(quote);
                current = stored;
            }
            // The quote is stored and a price update fired when there is no current quote or when
            // the current quote's timestamp is not after the new one.
            if (current == null || current.getTimestamp() <= quote.getTimestamp()) {
                storeInstrumentData(quote);
                veldeFenLink.firePriceUpdated(symbol, quote.toPriceBook());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("marketId = [" + marketId + "], symbol = [" + symbol + "], marketInfo=[" + marketInfo + "]");
        }
    }

    /**
     * Drops the task once the main executor is shut down, and prints instead of throwing if the
     * submit fails, for example when shutdown happens between the check and the call.
     */
    public void runOnMainThread(Runnable runnable) {
        try {
            if (!mainExecutor.isShutdown()) {
                mainExecutor.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the quote's instrument id, which the getters look up as the market id.
     */
    public void storeInstrumentData(InstrumentQuote data) {
        instrumentDataByMarketId.put(data.getInstrumentId(), data);
    }

    public Map getInstrumentDataByMarketId() {
        return instrumentDataByMarketId;
    }

    /**
     * Looks the quote up by the instrument id widened to long and loads the market on a miss; it
     * can still return null when that load failed.
     */
    public final InstrumentQuote getInstrumentData(InstrumentInformation inf) {
        Object md = getInstrumentDataByMarketId().get((long) inf.getId());
        if (md == null) {
            loadInstrument("" + (long) inf.getId(), (String) symbolByMarketId.get(inf.getId() + ""));
            md = getInstrumentDataByMarketId().get((long) inf.getId());
        }
        return (InstrumentQuote) md;
    }


    /**
     * Uses the current push client and the REST session id, so it has to run after both exist, as
     * in connectInternal right after the push connect.
     */
    public SwanSubscriptionManager createPushSubscriptions() {
        SwanSubscriptionManager s2 = new SwanSubscriptionManager(this, pushClient, "" + getAccountInfo().getTradingAccountId(),
                "" + getAccountInfo().getClientAccountId(), restApi.getSessionId());
        return s2;
    }


    public PendingOrdersManager getPendingOrdersManager() {
        return pendingOrders;
    }

    public SwanSubscriptionManager getActivePushSubscriptions() {
        return pushSubscriptions;
    }

    public SwanParams getEndpointsConfig() {
        return endpoints;
    }

    public TradingContext getAccountInfo() {
        return accountInfo;
    }

    public SwanRestApi getRestApi() {
        return restApi;
    }

    public HashMap getSymbolByMarketId() {
        return symbolByMarketId;
    }

    public VeldeFenTradingLink getVeldeFenLink() {
        return veldeFenLink;
    }

    @Override
    public void setVeldeFenTradingLink(VeldeFenTradingLink link) {
        veldeFenLink = link;
    }

    /**
     * True with no login event, or when the last one is none of CONNECTED, AUTHENTICATED or
     * CONNECTING. A connect counts as logged in from its CONNECTING event, and any failure or
     * disconnect event counts as logged out.
     */
    public final boolean isLoggedOut() {
        return lastLoginEvent == null ||
                (lastLoginEvent != null
                        && lastLoginEvent.getLoginState() != LoginState.CONNECTED
                        && lastLoginEvent.getLoginState() != LoginState.AUTHENTICATED
                        && lastLoginEvent.getLoginState() != LoginState.CONNECTING);
    }

    /**
     * Read under the monitor disconnectInternal holds while it disconnects and clears pushClient;
     * a null client counts as disconnected.
     */
    public final boolean isBrokerDisconnected() {
        synchronized (this) {
            return pushClient == null || !pushClient.isConnected();
        }
    }

    public boolean isInstrumentLoaded(InstrumentInformation ii) {
        return ii.isFullyLoaded();
    }

    public boolean isInternalConnected() {
        return internalConnected;
    }


    public Currency getCurrency(String id) {
        return (Currency) currenciesById.get(id);
    }

    public UpdateCache getUpdateCache() {
        return updateCache;
    }

    /**
     * Exchange subscriptions by exchange key from the last connect; applyInstrumentDetails reads
     * entitlement from it.
     */
    public HashMap exchangeSubscriptions = new HashMap();

    /**
     * The callable maps each entry's Content to a DTO keyed by exchange key. Its local map shadows
     * this field, and connectInternal copies the result in.
     */
    public final Callable createExchangeSubscriptionLoader() {
        Callable exSubs;

        exSubs = new Callable<HashMap<String, ExchangeSubscriptionDto>>() {
            @Override
            public HashMap<String, ExchangeSubscriptionDto> call() {
                JSONArray availableExchangeSubscriptions = restApi.getExchangeSubscriptions();
                HashMap<String, ExchangeSubscriptionDto> exchangeSubscriptions = new HashMap<String, ExchangeSubscriptionDto>(availableExchangeSubscriptions.size());

                for (Object availableExchangeSubscription : availableExchangeSubscriptions) {
                    JSONObject ex = (JSONObject) availableExchangeSubscription;

                    ExchangeSubscriptionDto dto = new ExchangeSubscriptionDto((JSONObject) ex.get("Content"));

                    exchangeSubscriptions.put(dto.getExchangeKey(), dto);
                }

                return exchangeSubscriptions;

            }

        };

        return exSubs;
    }


    /**
     * One queued subscribe or unsubscribe request for a symbol, kept in instrumentSubscriptions
     * while it waits or runs.
     */
    public class InstrumentSubscriber implements Runnable {
        public String symbol;
        /**
         * Volatile because subscribeInstrument and unsubscribeInstrument flip it while the task
         * may be queued; the run acts on whatever value it reads.
         */
        public volatile boolean subscribed;


        public InstrumentSubscriber(String symbol, boolean subscribed) {
            this.symbol = symbol;
            this.subscribed = subscribed;
        }

        /**
         * Expects the symbol to be known to the link; true only once details are loaded and the
         * instrument is entitled.
         */
        public final boolean isEntitledFor(String symbol) {
            InstrumentInformation msg = veldeFenLink.getInstrumentInformation(symbol);
            return msg.isFullyLoaded() && msg.isEntitled();
        }

        /**
         * Equality uses the symbol and the current flag; the queue's contains check in
         * subscribeInstrument finds the same instance it queued.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InstrumentSubscriber that = (InstrumentSubscriber) o;

            if (subscribed != that.subscribed) return false;
            if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = symbol != null ? symbol.hashCode() : 0;
            result = 31 * result + (subscribed ? 1 : 0);
            return result;
        }

        /**
         * Does nothing while logged out or disconnected, or for a symbol without a market id.
         * These early returns leave its entry in instrumentSubscriptions, so the next subscribe or
         * unsubscribe reuses it.
         */
        @Override
        public void run() {
            if (isLoggedOut() || isBrokerDisconnected()) {
                return;
            }

            try {
                String marketId = (String) marketIdBySymbol.get(symbol);
                if (marketId == null) {
                    return;
                }

                // Copied to a local because disconnectInternal may clear the field while this task
                // runs.
                SwanSubscriptionManager subscriptions = pushSubscriptions;

                if (subscriptions != null) {
                    if (subscribed) {
                        // The market is loaded first so that entitlement is known before deciding
                        // whether to subscribe.
                        loadInstrument(marketId, symbol);

                        if (isEntitledFor(symbol)) {

                            subscriptions.subscribeMarketSummary(marketId);
                            veldeFenLink.fireInstrumentSubscriptionEvent(new InstrumentSubscriptionEvent(InstrumentSubscriptionStatus.OK, symbol));
                        } else {
                            veldeFenLink.fireInstrumentSubscriptionEvent(new InstrumentSubscriptionEvent(InstrumentSubscriptionStatus.NOT_ENTITLED, symbol));
                        }

                    } else {
                        subscriptions.unsubscribeMarketSummary(marketId);
                    }
                }

            } catch (SubscrException e) {
                e.printStackTrace();
            } catch (PushServerException e) {
                e.printStackTrace();
            } catch (PushUserException e) {
                e.printStackTrace();
            } catch (PushConnException e) {
                e.printStackTrace();
            }

            // After a push attempt, successful or failed and printed, the entry is removed so the
            // next request creates a new task.
            instrumentSubscriptions.remove(symbol);


        }

    }

    /**
     * Returns false for an unknown symbol (FAILED_OTHER_REASON) or for a loaded, unentitled
     * instrument (NOT_ENTITLED); an instrument not yet loaded passes and is checked when the task
     * runs.
     */
    @Override
    public boolean subscribeInstrument(String symbol, boolean force) {
        InstrumentInformation ii = veldeFenLink.getInstrumentInformation(symbol);
        if (ii == null) {
            veldeFenLink.fireInstrumentSubscriptionEvent(new InstrumentSubscriptionEvent(InstrumentSubscriptionStatus.FAILED_OTHER_REASON, symbol));
            return false;
        }
        if (ii.isFullyLoaded() && !ii.isEntitled()) {
            veldeFenLink.fireInstrumentSubscriptionEvent(new InstrumentSubscriptionEvent(InstrumentSubscriptionStatus.NOT_ENTITLED, symbol));
            return false;
        }
        // Requests for a symbol are merged. An existing task only has its flag set, so a subscribe
        // followed by an unsubscribe before the task runs sends just the unsubscribe.
        InstrumentSubscriber subscriber = (InstrumentSubscriber) instrumentSubscriptions.get(symbol);
        if (subscriber == null) {
            InstrumentSubscriber created = new InstrumentSubscriber(symbol, true);
            instrumentSubscriptions.put(symbol, created);
            workerPool.execute(created);
        } else {
            subscriber.subscribed = true;
            // The task is queued again only when it is not already waiting, so a symbol never has
            // two queued runs.
            if (!workerPool.getQueue().contains(subscriber)) {
                workerPool.execute(subscriber);
            }
        }
        return true;
    }

    /**
     * Same merging as subscribeInstrument with the flag cleared; unsubscribing needs no
     * entitlement check.
     */
    @Override
    public void unsubscribeInstrument(String symbol) {
        InstrumentSubscriber subscriber = (InstrumentSubscriber) instrumentSubscriptions.get(symbol);
        if (subscriber == null) {
            InstrumentSubscriber created = new InstrumentSubscriber(symbol, false);
            instrumentSubscriptions.put(symbol, created);
            workerPool.execute(created);
        } else {
            subscriber.subscribed = false;
            if (!workerPool.getQueue().contains(subscriber)) {
                workerPool.execute(subscriber);
            }
        }
    }

    /**
     * Logs and returns a fixed status; no account switch happens, since connect offers only one
     * account.
     */
    @Override
    public SelectAccountStatus accountSelected(AccountData accountData) {
        SwanLog.debug("accountSelected");
        return SelectAccountStatus.ACCOUNT_SELECTED_AND_CONNECTION_RESTARTED;
    }

    /**
     * Chart history requests are only logged; null is returned.
     */
    @Override
    public String requestHistoricalChart(HistoricalChartRequest request, TradeHistoricalDataListener historicalDataListener) {
        SwanLog.debug("requestHistoricalChart");
        return null;
    }

    /**
     * Order entitlements, password policy, price level checks and OCO edits return false or null
     * without sending anything.
     */
    @Override
    public boolean requestOrderEntitlementsForSymbol(String s) {
        return false;
    }

    @Override
    public OrderEntitlement getOrderEntitlementsForSymbol(String s) {
        return null;
    }

    @Override
    public PasswordPolicy getPasswordPolicy() {
        return null;
    }

    @Override
    public PriceLevelWarning checkPriceLevels(Order... orders) {
        return null;
    }

    @Override
    public String editOCO(Order... orders) {
        return null;
    }

    /**
     * Rejects at once when the push client is disconnected. Otherwise it queues an OrderPlacer on
     * the main thread and returns a fixed non-null string; the outcome arrives later as order
     * events.
     */
    @Override
    public String placeOrder(Order order) {
        if (isBrokerDisconnected()) {
            veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, "Broker is not connected"));
            return null;
        }
        mainExecutor.execute(new OrderPlacer(order));
        return "succes";
    }

    /**
     * Same as placeOrder: rejected at once while disconnected, otherwise queued as an OrderEditor
     * and acknowledged before anything is sent.
     */
    @Override
    public String editOrder(Order order) {
        if (isBrokerDisconnected()) {
            veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, "Broker is not connected"));
            return null;
        }
        SwanLog.debug("edit Order");
        SwanLog.debug("edit Order " + order.getAllFields());
        mainExecutor.execute(new OrderEditor(order));
        return "success";
    }

    /**
     * A disconnected broker fires one rejection with a null order and returns null.
     */
    @Override
    public List cancelOrders(List orders) {
        if (isBrokerDisconnected()) {
            veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, null, "Broker is not connected"));
            return null;
        }
        mainExecutor.execute(new OrderCanceller(orders));
        // One "success" per input order is returned before any delete request is sent; actual
        // failures arrive later as events.
        List results = new ArrayList();
        for (Object o : orders) {
            results.add("success");
        }
        return results;
    }

    @Override
    public boolean placeActivityLogRequest(ActivityLogRequestObject request) {
        SwanLog.debug("placeActivityLogRequest");
        return false;
    }

    @Override
    public LiquidityProviderInfo getLiquidityProvider(String s) {
        SwanLog.debug("getLiquidityProvider");
        return null;
    }

    /**
     * Builds a URL only while the last login event is AUTHENTICATED, from the base URL plus the
     * major version prefix such as "V3" and a token for the trading account; any later event such
     * as DISCONNECTED makes it return null.
     */
    @Override
    public String getAccountConversionUrl() {
        if (lastLoginEvent != null && lastLoginEvent.getLoginState() == LoginState.AUTHENTICATED) {
            String accountId = String.valueOf(accountInfo.getTradingAccountId());
            return endpoints.buildConversionUrl(endpoints.getBaseUrl() + appMajorVersion, restApi.getAuthenticationToken(accountId), accountId);
        }
        return null;
    }

    /**
     * restApi is read into a local once, so a disconnect clearing the field between the check and
     * the call still leaves a usable reference.
     */
    @Override
    public String getAuthenticationToken() {
        SwanRestApi api = restApi;
        return api != null ? api.getAuthenticationToken(String.valueOf(accountInfo.getTradingAccountId())) : null;
    }

    /**
     * Same AUTHENTICATED condition as the conversion URL; the deposit URL takes only the token and
     * account id.
     */
    @Override
    public String getDepositUrl() {
        if (lastLoginEvent != null && lastLoginEvent.getLoginState() == LoginState.AUTHENTICATED) {
            String accountId = String.valueOf(accountInfo.getTradingAccountId());
            String token = restApi.getAuthenticationToken(accountId);
            return endpoints.buildDepositUrl(token, accountId);
        }
        return null;
    }

    /**
     * Works without a login; a malformed URI is printed and yields null.
     */
    @Override
    public String getLiveAccountUrl() {
        try {
            return endpoints.buildLiveAccountUrl(endpoints.getBaseUrl() + appMajorVersion);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Refused while logged out; otherwise the session's ClosedPositionsCache loads on the worker
     * pool and reports to the listener.
     */
    @Override
    public String getClosedPositions(final long beginTimestamp, final long endTimestamp, final ClosedPositionsCallbackListener l) {
        if (isLoggedOut()) {
            SwanLog.debug("getClosedPositions ignored, not connected");
            return null;
        }

        workerPool.execute(new Runnable() {
            @Override
            public void run() {
                sessionWatcher.loadClosedPositions(beginTimestamp, endTimestamp, l);
            }
        });

        // A fixed request id; results arrive only through the listener.
        return "" + 1;
    }

    /**
     * Refused while logged out; otherwise the report is produced on the worker pool and "1" is
     * returned at once.
     */
    @Override
    public String runFullReport(final FullReportRequest request, final FullReportCallbackListener cb) {
        if (isLoggedOut()) {
            SwanLog.debug("runFullReport ignored, not connected");
            return null;
        }
        SwanLog.debug("runFullReport");

        workerPool.execute(new Runnable() {

            @Override
            public void run() {
                if (isLoggedOut()) {
                    return;
                }

                // One very large page, 1,000,000 rows, so the whole range comes back in a single
                // request.
                int pageSize = 1000000;

                Date end = new Date(request.getEndTimestamp());
                Date start = new Date(request.getBeginTimestamp());

                // getTradeHistory takes the end date before the start date.
                JSONArray trades = restApi.getTradeHistory(end, start, pageSize);


                if (trades == null) {
                    if (cb != null) {
                        cb.fullReportReceived(null);
                    }
                    return;
                }

                ReportBuilder reportBuilder = new ReportBuilder(trades, end, start, accountInfo);
                String report = reportBuilder.buildHtml(account.getTradingUsername());


                File tmpFile = null;
                OutputStream os = null;
                try {
                    // The HTML goes to a temporary file named report*.html, and its absolute path
                    // is what the callback receives.
                    tmpFile = File.createTempFile("report", ".html");
                    os = new BufferedOutputStream(new FileOutputStream(tmpFile));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                try {
                    // The report text is encoded with the platform default charset.
                    os.write(report.getBytes());
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();

                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }


                // A logout during the work suppresses the callback; a null history earlier sends
                // null to it instead.
                if (isLoggedOut()) return;

                cb.fullReportReceived(tmpFile != null ? tmpFile.getAbsolutePath() : null);
            }
        });

        return "" + 1;
    }


    @Override
    public boolean requestRelatedInstruments(String s) {
        return false;
    }

    @Override
    public boolean resolveInstrumentForGroup(String s) {
        return false;
    }

    @Override
    public InstrumentChartParameters getChartParamsForInstrument(String string) {
        return null;
    }

    /**
     * Rejected with a failure event while the push client is disconnected.
     */
    @Override
    public boolean changePassword(String oldpass, String newpass) {
        if (isBrokerDisconnected()) {
            veldeFenLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_FAILED, newpass));
            return false;
        }

        String r3;

        // The demo flag here ignores case, unlike the exact "Demo" check in parseAppVersion.
        r3 = restApi.changePassword(String.valueOf(accountInfo.getTradingAccountId()), newpass, "Demo".equalsIgnoreCase(environment));

        // Any non-empty response counts as success. The new password is stored in the cloned
        // account so ReconnectTask logs in with it.
        if (r3 != null && r3.length() != 0) {
            account.setTradingPassword(newpass);
            veldeFenLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_OK, newpass));
            return true;
        } else {
            veldeFenLink.firePasswordChangedEvent(new PasswordChangeEvent(PasswordChangeStatus.CHANGE_PASSWORD_FAILED, newpass));
            return false;
        }
    }

    /**
     * Tests credentials without touching the live session.
     */
    @Override
    public LoginAuthenticationResult testAuthentication(String username, String password) {

        JsonResponse response = new JsonResponse();
        // A separate REST client is used and closed afterwards, after its last error message has
        // been read.
        SwanRestApi api2 = new SwanRestApi(endpoints);
        api2.setErrorListener(this);
        api2.authenticate("1", username, password);

        // Only a non-null, non-empty session token counts as success; otherwise the message
        // chooses between wrong credentials, with a fixed text, and a general authorisation
        // failure carrying the server message.
        if (api2.getSessionToken() == null) {
            response.setReady(false);
        } else {
            if ("".equals(api2.getSessionToken())) {
                response.setReady(false);
            } else {
                response.setReady(true);
            }
        }

        response.setCached(true);
        String message = api2.getLastErrorMessage();
        api2.close();

        if (response.isReady()) {
            return new LoginAuthenticationResult(new LoginEvent(LoginState.AUTHENTICATED, null, null));
        } else {
            if (isWrongCredentials(message)) {
                return new LoginAuthenticationResult(new LoginEvent(LoginState.LOGIN_FAILED, LoginError.INCORRECT_USERNAME_OR_PASSWORD, "Incorrect username or password."));
            } else {
                return new LoginAuthenticationResult(new LoginEvent(LoginState.LOGIN_FAILED, LoginError.AUTHORIZING_USER_FAILED, message));
            }
        }
    }

    /**
     * Sends a close request for amount of the position, using the current quote. Everything up to
     * the server reply runs under the pending orders lock.
     */
    public final void closePositionPartially(PositionWrapper position, double amount) {
        pendingOrders.lock();
        JSONObject response;
        try {
            InstrumentInformation ii = position.getInstrumentInformation();
            InstrumentQuote quote = getInstrumentData(ii);
            InstrumentPrice price = quote.getPrice();
            int direction;
            if (position.getDirection() == OrderSide.BUY) {
                direction = 1;
            } else {
                direction = -1;
            }
            // Amounts are signed against the position's direction: for a BUY of 5 closing 2,
            // closeAmount is -2 and fullAmount 5; for a SELL of 5 closing 2, closeAmount is 2 and
            // fullAmount -5.
            double closeAmount = direction * -1 * amount;
            double fullAmount = direction * position.getAmount();
            // The request carries the quote id together with the current bid and ask.
            TradeClosingRequest request = new TradeClosingRequest(String.valueOf(price.getQuoteId()), price.getBid(), price.getAsk(), closeAmount, fullAmount);
            response = restApi.closeTrade(request.toJsonObject(), position.getTrack());
            // A returned Key registers a CLOSE_TRADE request on a placeholder order that holds
            // only the instrument and the track; any other reply fires a rejection for such a
            // placeholder.
            if (response != null) {
                JSONObject content = (JSONObject) response.get("Content");
                if (content != null) {
                    String key = (String) content.get("Key");
                    if (key != null) {
                        Order order = new Order(ii);
                        order.setTrack(position.getTrack());
                        pendingOrders.addRequest(new PendingOrdersManager.PendingRequest(order, key, quote.getInstrumentId(),
                                PendingOrdersManager.PendingRequestType.CLOSE_TRADE));
                    }
                } else {
                    Object message = response.get("Message");
                    if (message instanceof String) {
                        Order order = new Order(ii);
                        order.setTrack(position.getTrack());
                        veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, message.toString()));
                    }
                }
            } else {
                Order order = new Order(ii);
                order.setTrack(position.getTrack());
                veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, ""));
            }
        } finally {
            pendingOrders.unlock();
        }
        if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
            TradingUtilities.LOGGER.log(Level.INFO, "Close position=" + position.getTrack() + ", with amount " + amount + "/" + position.getAmount()
                    + ", response=" + response);
        }
    }

    /**
     * Finds the position by track among the cached positions of the symbol and closes its whole
     * amount; an unknown track fires a rejection with "Position not found".
     */
    public final void closePositionByTrack(String symbol, String track) {
        Iterator<PositionWrapper> positions = getVeldeFenLink().getOrdersCache().getPositionsBySymbol(symbol).iterator();
        PositionWrapper position = null;
        while (positions.hasNext()) {
            PositionWrapper candidate = positions.next();
            if (candidate.getTrack().equals(track)) {
                position = candidate;
                break;
            }
        }
        if (position == null) {
            InstrumentInformation ii = veldeFenLink.getInstrumentInformation(symbol);
            Order order = new Order(ii);
            order.setTrack(track);
            veldeFenLink.fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, "Position not found"));
            return;
        }
        closePositionPartially(position, position.getAmount());
    }


    /**
     * Builds positions from the open trades, recording each trade's sequence for reconciliation.
     * Linked orders load in parallel pool tasks, all awaited before the list is returned.
     */
    @SuppressWarnings({"UseOfSystemOutOrSystemErr", "ObjectEquality", "AccessingNonPublicFieldOfAnotherObject"})
    public final List fetchOpenPositions() {
        List positions = new ArrayList();

        List postponedRelatedOrdersLoader = new ArrayList();

        List openTrades = restApi.getOpenTrades();
        for (Object openTrade1 : openTrades) {
            final JSONObject o2 = (JSONObject) openTrade1;
            final JSONObject o = (JSONObject) o2.get("Content");
            TradeBean b = new TradeBean(o2);


            final String marketId = "" + b.getMarketId();
            // Trades on markets missing from the symbol map are left out.
            if (symbolByMarketId.get(marketId) == null) {
                continue;
            }

            final InstrumentInformation inf = veldeFenLink.getInstrumentInformation((String) symbolByMarketId.get(marketId));
            // Details for instruments not yet loaded are fetched first.
            if (!isInstrumentLoaded(inf)) {
                loadInstrument(marketId, inf.getSymbol());
            }

            Currency currency = getCurrency("" + b.getCurrencyId());
            // Trades in a currency unknown to the account are left out.
            if (currency == null) {
                continue;
            }

            SimpleDateFormat mySQL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            Date bookingTime = new Date();
            try {
                // Booking times are parsed as UTC and converted to local time; a parse failure
                // keeps the current time.
                bookingTime = mySQL.parse(b.getBookingTime());

                bookingTime = SwanOrderUtils.utcToLocal(bookingTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            ArrayList relatedOrders = new ArrayList();


            // The sign of the quantity gives the side and its absolute value the amount, so -3
            // becomes a SELL of 3.
            final PositionWrapper position = new PositionWrapper(inf,
                    b.getKey(), new ArrayList(), bookingTime, Math.abs(b.getQuantity().doubleValue()),
                    b.getQuantity().doubleValue() < 0.0 ? OrderSide.SELL : OrderSide.BUY, b.getBookingPrice().doubleValue(),
                    0.0, getCurrency("" + b.getCurrencyId()).getIsoCode(), b.getMarginRequirement().doubleValue(), 0.0, relatedOrders);

            position.setOrderID(b.getKey());
            positions.add(position);


            // The snapshot sequence per trade key is what reconcilePositions compares push updates
            // against.
            positionSequences.put(b.getKey(), b.getSequenceNumber());


            // The raw Content is passed on because loadLinkedOrders reads the market id,
            // instruction key and linked-order flag from it.
            Future task = workerPool.submit(new Callable() {
                @Override
                public Object call() {
                    return loadLinkedOrders(o, position);
                }
            });

            postponedRelatedOrdersLoader.add(task);

        }


        // Failures of individual linked-order loads are printed; the position stays in the list
        // without those orders.
        for (Object o1 : postponedRelatedOrdersLoader) {
            Future task = (Future) o1;
            try {
                task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return positions;
    }

    /**
     * Loads linked orders only when HasLinkedOrders is true, using the instruction key; returns
     * null otherwise.
     */
    public final List loadLinkedOrders(JSONObject o, PositionWrapper position) {
        Long marketId = (Long) o.get("MarketId");
        JSONObject instruction = (JSONObject) o.get("InstructionIdentifier");
        String instructionKey = (String) instruction.get("Key");
        String symbol = (String) symbolByMarketId.get("" + marketId);


        boolean hasLinkedOrders = (Boolean) o.get("HasLinkedOrders");

        if (hasLinkedOrders) {
            return parseRelatedOrders(instructionKey, position);
        }
        return null;
    }

    /**
     * Fetches the linked orders for an instruction key and attaches each parsed order to the
     * position. Orders on unknown markets are skipped.
     */
    public List parseRelatedOrders(String instructionKey, PositionWrapper position) {
        JSONArray odata = restApi.getLinkedOrders(instructionKey);
        List orders = new ArrayList(odata.size());

        for (int j = 0; j < odata.size(); j++) {
            JSONObject oodata = (JSONObject) odata.get(j);

            // Stays 0 when an entry has no Content, so such orders become STOP_LOSS below.
            Long type = 0l;
            JSONObject content = null;
            if ((content = (JSONObject) oodata.get("Content")) != null) {
                type = (Long) content.get("OrderType");
            }

            SwanLog.debug("ONE: " + oodata.toJSONString());
            Order o = parseOrder(oodata);

            if (o == null) {
                SwanLog.debug("ONE: null");
                continue;
            }

            SwanLog.debug("ONE: type " + type);

            // OrderType 0 becomes STOP_LOSS and any other value LIMIT_TP.
            if (type == 0) {
                o.setOrderType(OrderType.STOP_LOSS);
            } else {
                o.setOrderType(OrderType.LIMIT_TP);
            }

            o.setParentPosition(position);
            o.setTrack(position.getTrack());

            SwanLog.debug("ONE: newid " + (j + 2) + instructionKey.substring(1));
            orders.add(o);

            // Era and number are recorded per order id for reconcileOrders.
            JSONObject sequenceData = (JSONObject) oodata.get("SequenceNumber");

            orderSequences.put(o.getOrderID(), new SequenceNumber((Long) sequenceData.get("Era"), (Long) sequenceData.get("Number")));
            position.addRelatedOrder(o);
            SwanLog.debug("ONE: setting parent " + position.getTrack());

        }
        return orders;

    }

    /**
     * Pending orders from the REST snapshot; orders on unknown markets are skipped, and each kept
     * order's era and number are recorded for reconcileOrders.
     */
    public List loadOrders() {
        JSONArray odata = restApi.getPendingOrders();
        List orders = new ArrayList(odata.size());
        for (int i = 0; i < odata.size(); i++) {
            JSONObject oodata = (JSONObject) odata.get(i);
            Order order = parseOrder(oodata);
            if (order != null) {
                orders.add(order);
                JSONObject sequenceData = (JSONObject) oodata.get("SequenceNumber");
                orderSequences.put(order.getOrderID(), new SequenceNumber((Long) sequenceData.get("Era"), (Long) sequenceData.get("Number")));
            }
        }
        return orders;
    }

    /**
     * Merges cached push order updates into the snapshot. Updates for orders missing from the
     * snapshot are added at the end when their instrument is known. Returns false only on an era
     * mismatch.
     */
    public final boolean reconcileOrders(List orders) {
        // Walks backwards so that removing an entry does not shift the ones not yet visited.
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = (Order) orders.get(i);
            OrderBean update = (OrderBean) updateCache.orderUpdates.remove(order.getOrderID());
            if (update != null) {
                String command = update.getCommand();
                // Status "1" is handled like a DELETE command: the order leaves the snapshot list.
                if ("1".equals(update.getStatus())) {
                    command = "DELETE";
                }
                if ("DELETE".equals(command)) {
                    orders.remove(i);
                } else {
                    SequenceNumber snapshotSequence = (SequenceNumber) orderSequences.get(update.getTracker());
                    // With snapshot era 2 number 10: an update at era 2 number 12 replaces the
                    // order, number 9 keeps the snapshot, and era 3 returns false so
                    // connectInternal reconnects.
                    if (update.getSequenceNumber() != null && snapshotSequence.getEra() != update.getSequenceNumber().getEra()) {
                        return false;
                    }
                    if (update.getSequenceNumber() != null && snapshotSequence.getNumber() < update.getSequenceNumber().getNumber()) {
                        String symbol = (String) symbolByMarketId.get("" + update.getMarketId());
                        InstrumentInformation ii = veldeFenLink.getInstrumentInformation(symbol);
                        if (ii != null) {
                            orders.set(i, SwanOrderUtils.createOrder(update, ii));
                        }
                    }
                }
            }
        }
        // Updates still cached belong to orders missing from the snapshot; each is turned into an
        // order, and unknown markets are logged and skipped.
        for (Object o : updateCache.orderUpdates.values()) {
            OrderBean update = (OrderBean) o;
            String symbol = (String) symbolByMarketId.get("" + update.getMarketId());
            InstrumentInformation ii = veldeFenLink.getInstrumentInformation(symbol);
            if (ii == null) {
                TradingUtilities.LOGGER.fine("No instrument for market id=" + update.getMarketId());
                continue;
            }
            Order order = SwanOrderUtils.createOrder(update, ii);
            if (order != null) {
                orders.add(order);
            }
        }
        // Emptied so the same updates are not applied again.
        updateCache.orderUpdates.clear();
        return true;
    }

    /**
     * Merges cached push trade updates into the position snapshot the same way as orders. Trades
     * missing from the snapshot are built from their updates and added, with their linked orders
     * fetched.
     */
    public final boolean reconcilePositions(List positions) {
        for (int i = positions.size() - 1; i >= 0; i--) {
            PositionWrapper position = (PositionWrapper) positions.get(i);
            TradeBean update = (TradeBean) updateCache.positionUpdates.remove(position.getTrack());
            if (update != null) {
                String command = update.getCommand();
                PositionWrapper updated = TradeUpdateListener2.buildPosition(update, this);
                // An UPDATE whose status is not "1" and whose rebuilt position differs in
                // direction or amount removes the snapshot position.
                if ("UPDATE".equals(command) && !"1".equals(update.getStatus()) && (updated.getDirection() != position.getDirection()
                        || updated.getAmount() != position.getAmount())) {
                    positions.remove(i);
                } else {
                    // Eras must match, or false is returned; a newer number replaces the position
                    // with the rebuilt one.
                    SequenceNumber snapshotSequence = (SequenceNumber) positionSequences.get(update.getKey());
                    if (snapshotSequence.getEra() != update.getSequenceNumber().getEra()) {
                        return false;
                    }
                    if (snapshotSequence.getNumber() < update.getSequenceNumber().getNumber()) {
                        // A replacing position gets its linked orders fetched again when the
                        // update says it has any.
                        if (update.getHasLinkedOrders()) {
                            parseRelatedOrders(update.getKey(), updated);
                        }
                        positions.set(i, updated);
                    }
                }
            }
        }
        // Trades still cached are added as rebuilt positions, with their linked orders when
        // flagged.
        for (Object o : updateCache.positionUpdates.values()) {
            TradeBean update = (TradeBean) o;
            PositionWrapper position = TradeUpdateListener2.buildPosition(update, this);
            if (position != null) {
                positions.add(position);
                if (update.getHasLinkedOrders()) {
                    parseRelatedOrders(update.getKey(), position);
                }
            }
        }
        updateCache.positionUpdates.clear();
        return true;
    }

    /**
     * Callback from SwanRestApi for failed requests: HTTP 429 (too many requests) is ignored; for
     * other codes the body's Message, if present, is logged.
     */
    @Override
    public void onRequestError(String response, int httpCode) {
        if (httpCode != 429) {

            JSONObject responseObject = (JSONObject) JsonUtils.parseString(response);
            String errMessage = (String) responseObject.get("Message");
            if (errMessage != null) {
                TradingUtilities.LOGGER.log(Level.INFO, errMessage);
            }
        }
    }


    /**
     * Closes every cached position with a valid amount that is not closed, on the main thread. The
     * returned list is the one that task fills with tracks, so it may still be empty when the
     * caller gets it.
     */
    @Override
    public List closeAllPositions() {
        if (isBrokerDisconnected()) {
            TradingUtilities.LOGGER.log(Level.INFO, "Close positions failed, broker is not connected");
            return null;
        }


        final List closed = new ArrayList();
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (PositionWrapper p : veldeFenLink.getOrdersCache().getAllPositions()) {
                    if (TradingUtilities.isValidAmount(p.getAmount()) && !p.isClosed()) {
                        closePositionByTrack(p.getInstrumentInformation().getSymbol(), p.getTrack());
                        closed.add(p.getTrack());
                    }
                }
            }
        });
        return closed;

    }

    /**
     * Queues a full close of the position with this track and returns the track before the request
     * is sent.
     */
    @Override
    public String closePosition(final String symbol, final String track) {
        if (isBrokerDisconnected()) {
            TradingUtilities.LOGGER.log(Level.INFO, "Close position failed, broker is not connected");
            return null;
        }
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                closePositionByTrack(symbol, track);
            }
        });

        return track;
    }

    /**
     * Like closeAllPositions but limited to one symbol; the returned list is filled later by the
     * main-thread task.
     */
    @Override
    public List closePositions(final String symbol) {
        if (isBrokerDisconnected()) {
            TradingUtilities.LOGGER.log(Level.INFO, "Close positions failed, broker is not connected");
            return null;
        }

        final List closed = new ArrayList();

        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (PositionWrapper p : veldeFenLink.getOrdersCache().getPositionsBySymbol(symbol)) {
                    if (TradingUtilities.isValidAmount(p.getAmount()) && !p.isClosed()) {
                        closePositionByTrack(p.getInstrumentInformation().getSymbol(), p.getTrack());
                        closed.add(p.getTrack());
                    }
                }
            }
        });

        return closed;

    }

}
