/*
 * Builds one trading session: it creates and wires the chart data cache, the quote feeds, the
 * trading account service, the subscription and trial components and several per-session caches,
 * then exposes them through getters and the AppServices methods. The constructor's order matters,
 * because `dataFeed`, `dataStore` and `subscriptionList` are created first and then shared by both
 * quote feeds and the trading client. Starting and stopping run off the caller's thread:
 * `startTradingAsync` and `stopServicesAsync` queue worker tasks on the trading client's executor,
 * and those tasks call the synchronized `startTradingServices` or `disconnectTrading`. `startGate`
 * decides whether a start may be queued. Callers hold integer handles, taken from the size of
 * `appConfig`'s session, that map to `Quote2` objects or to a single pending workspace, and
 * `ChartOpenRequest` entries are parked by tag in `orderMap`.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataEventListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.finchart.nfta.RecentAnalysesManager;
import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.inapppurchase.TrialAccountCreator;
import com.veldefen.ui.nfta.NftaAccessController;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.ui.nfta.PushSourceSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public abstract class BaseTradingSession implements AppServices {
    public InterstitialAdManager chartState;
    public DisclaimerRepository connectionInfo;
    public EntitlementChecker marketData;
    public TradeAccount tradeAccount;
    /**
     * At most one workspace waiting to be claimed, keyed by the handle that `setPendingWorkspace`
     * returned.
     */
    public KeyedValue pendingWorkspace;
    public AccountSettingsStore notifier;
    /**
     * `Quote2` objects keyed by the handles that `addHandle` and `addHandles` issue; the
     * constructor makes this a `ConcurrentHashMap`.
     */
    public Map tradeHandles;
    public HashMap symbolLists;
    public SubscriptionManager2 filterSet;
    /**
     * Starts true; the constructor passes it to `chartController.onEnabledChanged`, and `isReady`
     * reports it.
     */
    public boolean ready;
    public List instruments;
    public List workspaceList;
    public List alerts;
    public HashMap symbolBooks;
    public List pendingOrders;
    public final QuoteMonitorManager streamHandler;
    /**
     * Checked by `startTradingAsync`; `startTradingServices` sets it to true and
     * `disconnectTrading` sets it to the caller's value.
     */
    public final SyncFlag startGate;
    public final StringCache appConfig;
    public final AlertManager clientFactory;
    public final KeyedContactList dispatchers;
    public final IdRegistry subscriptions;
    public final ScoreRanking quoteCache;
    public final IndicatorCache indicatorCache;
    public final TabManager providerRegistry;
    public final IndicatorCollection requestQueue;
    public final LineStudyManager historyLoader;
    public final StudyRegistry dataExecutor;
    public RecentAnalysesManager recentAnalyses;
    public SymbolResolver notifications;
    /**
     * Cleared by `markInactive`; no method in this class sets it back to true after construction.
     */
    public boolean active;
    public final ChartDataCache dataFeed;
    public final ConnectorTask connector;
    public final DataRequestHandler dataStore;
    public final ChartDataRequest subscriptionList;
    /**
     * Both feeds are built from the same `subscriptionList` and `dataStore` and differ only in the
     * boolean flag; this one is returned by `getChartCache` and is the fallback of `getDataCache`,
     * and `delayedQuotes` is returned by `getCacheStore`.
     */
    public final QuoteFeed liveQuotes;
    public final QuoteFeed delayedQuotes;
    /**
     * `ChartOpenRequest` entries keyed by their own tag; `storeOrder` fills it, and `takeOrder`
     * and `clearOrders` drain it.
     */
    public Map orderMap;
    public ConnectionListener accountOne;
    public ConnectionListener accountTwo;
    public TradingAccountService tradingClient;
    public AccountSectionRegistry tradeSettings;
    public RequestManager chartEngine;
    public TrendSubscriptionManager chartController;
    public final LineCache indicatorRegistry;
    public HashMap sectionMap;
    public final SubscriptionFeatureCache productCatalog;
    public final NftaTrialManager trialManager;
    public final TrialAccountCreator purchaseManager;
    public final NftaAccessController nftaAccess;
    public final SubscriptionAlertManager subscriptionAlertManager;
    public PushSourceSync nftaRouter;
    public final PortfolioManager tradeEvents;
    public final RequestRouter alertManager;

    public BaseTradingSession(
            final TradingSessionManager sessionManager,
            final AppEnvironment connectionSettings, final UserAccount userAccount,
            final ConnectionListener accountOne, final ConnectionListener accountTwo) {
        this.tradeHandles = new ConcurrentHashMap();
        this.symbolLists = new HashMap();
        this.filterSet = new SubscriptionManager2();
        this.ready = true;
        this.instruments = new ArrayList();
        this.workspaceList = new ArrayList();
        this.alerts = new ArrayList();
        this.symbolBooks = new HashMap();
        this.pendingOrders = new ArrayList();
        // Stores the account in the `AppEnvironment2` singleton first, because `getSettings` reads
        // it back from there and later steps depend on that.
        AppEnvironment2.getInstance().setCallback(userAccount);
        // This one executor from the session manager's host is shared by `requestQueue`,
        // `dataExecutor`, the connector task and the trial manager.
        final Executor executor = sessionManager.getApiFactory().getHost().getExecutor();
        this.streamHandler = new QuoteMonitorManager(this);
        this.startGate = new SyncFlag(true);
        this.appConfig = new StringCache();
        this.clientFactory = new AlertManager(this);
        this.dispatchers = new KeyedContactList();
        this.subscriptions = new IdRegistry();
        this.quoteCache = new ScoreRanking();
        this.indicatorCache = new IndicatorCache();
        this.providerRegistry = this.createProviderRegistry();
        // `requestQueue` and `dataExecutor` are given `appConfig`'s session, the same collection
        // whose size `nextHandle` uses.
        this.requestQueue = new IndicatorCollection(executor, this.appConfig.getSession());
        this.historyLoader = new LineStudyManager();
        this.dataExecutor = new StudyRegistry(executor, this.appConfig.getSession());
        this.recentAnalyses = new RecentAnalysesManager();
        this.notifications = new SymbolResolver();
        this.active = true;
        // A single `ResultCache` is shared by `dataFeed` and `dataStore`.
        final ResultCache cache = new ResultCache();
        this.dataFeed = new ChartDataCache(cache);
        this.connector = new ConnectorTask(connectionSettings);
        // The connector is submitted to run right away, before `dataStore` and the feeds that use
        // it are built.
        executor.execute(this.connector);
        this.dataStore = new DataRequestHandler(cache, this.connector, this.dataFeed);
        this.subscriptionList = new ChartDataRequest(StudyEngine.getInstance());
        this.liveQuotes = new QuoteFeed(this.subscriptionList, this.dataStore, true);
        this.delayedQuotes = new QuoteFeed(this.subscriptionList, this.dataStore, false);
        this.orderMap = new HashMap();
        this.accountOne = accountOne;
        this.accountTwo = accountTwo;
        this.tradingClient = new TradingAccountService(sessionManager, (Labeled) userAccount, this.dataStore, this.subscriptionList);
        this.tradeSettings = new AccountSectionRegistry();
        this.chartEngine = new RequestManager(StudyEngine.getInstance());
        // The chart engine's connection is registered with the `StudyEngine` singleton, just as
        // `instrumentRequestManager` is at the end of the constructor.
        StudyEngine.getInstance().addSubscription(this.chartEngine.getConnection());
        this.chartEngine.setNotifyEnabled(true);
        this.chartController = new TrendSubscriptionManager(this.chartEngine, this.tradeSettings);
        // Passes the initial `ready` value, true, to the controller.
        this.chartController.onEnabledChanged(this.ready);
        this.indicatorRegistry = new LineCache();
        this.sectionMap = new HashMap();
        final String symbolIdString = AppEnvironment2.getInstance().getConfig().getLayout().getSubtitle();
        // The layout subtitle is split on '|' into the ids for `InAppSubscriptionsManager`, so
        // "a|b" gives {"a","b"}; a null subtitle gives one empty id.
        final String[] symbolIdStrings = (symbolIdString != null) ? symbolIdString.split("\\|") : new String[]{""};
        // This one manager is shared by `productCatalog`, `trialManager` and `purchaseManager`.
        final InAppSubscriptionsManager symbolFilterOther = new InAppSubscriptionsManager(symbolIdStrings);
        this.productCatalog = new SubscriptionFeatureCache(symbolFilterOther);
        this.trialManager = new NftaTrialManager(this.productCatalog, symbolFilterOther, this.tradeSettings, userAccount, executor);
        this.purchaseManager = new TrialAccountCreator(symbolFilterOther);
        this.nftaAccess = new NftaAccessController(this.trialManager, this.chartEngine);
        this.subscriptionAlertManager = new SubscriptionAlertManager(this, this.productCatalog);
        this.nftaRouter = new PushSourceSync(this.trialManager, this.tradingClient);
        // `loadSymbolIds(true)` reads the orders value and becomes the periods, and
        // `loadSymbolIds(false)` reads positions and becomes the intervals; each replaces the
        // defaults only when the config holds that value.
        final long[] instrumentIdsArray = this.loadSymbolIds(true);
        if (instrumentIdsArray != null) {
            this.subscriptionList.setPeriods(instrumentIdsArray);
        }
        final long[] intervalIdsArray = this.loadSymbolIds(false);
        if (intervalIdsArray != null) {
            this.subscriptionList.setIntervals(intervalIdsArray);
        }
        this.tradeEvents = new PortfolioManager(this, AppEnvironment2.getInstance().getSession().getSettings(), this.getAppConfig().getContext().getConfig());
        final NewsRequestManager instrumentRequestManager = new NewsRequestManager(StudyEngine.getInstance());
        this.alertManager = new RequestRouter(instrumentRequestManager);
        StudyEngine.getInstance().addSubscription(instrumentRequestManager);
    }

    /**
     * Static accessors used by the anonymous loader callbacks in `loadProviders` and
     * `loadMarketMetadata` to reach the session's caches.
     */
    public static StudyRegistry dataExecutorOf(final BaseTradingSession session) {
        return session.dataExecutor;
    }

    public static IndicatorCollection quoteExecutorOf(final BaseTradingSession session) {
        return session.requestQueue;
    }

    public static IndicatorCache indicatorCacheOf(final BaseTradingSession session) {
        return session.indicatorCache;
    }

    public static ScoreRanking quoteCacheOf(final BaseTradingSession session) {
        return session.quoteCache;
    }

    /**
     * Queues a `StartServicesTask` only when `startGate` is enabled and `isTradingEnabled` holds;
     * otherwise the call does nothing. The task runs on `getExecutor()`, and the `executor`
     * argument is only forwarded to the connection config.
     */
    public final void startTradingAsync(final Context context, final Executor executor, final String s, final BrokerInfo2 brokerInfo2, final BalancerConnector balancerConnector) {
        if (this.startGate.isEnabled() && this.isTradingEnabled()) {
            final StartServicesTask startServicesTask = new StartServicesTask(context, this, executor, s, brokerInfo2, balancerConnector);
            this.getExecutor().execute(startServicesTask);
        }
    }

    /**
     * Synchronized together with `disconnectTrading`, so a start and a stop on one session never
     * overlap. It re-enables `startGate` and builds a `CommunicationConfig` from the user's
     * preferences and id. It then opens `accountOne`'s connection and connects `accountTwo` only
     * when the account has a group. Last it connects the trading client core; a failure there is
     * logged, not thrown.
     */
    public final synchronized void startTradingServices(final Startable startable, final Context context, final Executor executor, final String s, final BrokerInfo2 brokerInfo2, final BalancerConnector balancerConnector) {
        this.startGate.setEnabled(true);
        final UserAccount getSettings = this.getSettings();
        final SharedPreferences preferences = UserWorkspaceStore.getUserPreferences(context, getSettings);
        String string;
        // falls back to the device id when the account has no user id
        if ((string = getSettings.getUserId()) == null) {
            string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
        }
        final CommunicationConfig tradingAccountConnectionInfo = new CommunicationConfig(preferences, executor, s, brokerInfo2, balancerConnector, string);
        tradingAccountConnectionInfo.newConnection(this.accountOne);
        if (getSettings.getGroup() != null) {
            final String groupCode = getSettings.getGroup().getAccountType();
            tradingAccountConnectionInfo.connect(getSettings.getGroupName(), groupCode, this.accountTwo);
        }
        try {
            this.tradingClient.getCore().connect();
        } catch (Exception log) {
            AndroidLogger.logError("Exception while connecting the trading account.", log);
        }
    }

    /**
     * Only clears the `active` flag that `isActive` reports.
     */
    public void markInactive() {
        this.active = false;
    }

    /**
     * Always queued, with no `startGate` check: `b` becomes the task's `stopConnector` and `b2`
     * the value `disconnectTrading` gives `startGate`.
     */
    public final void stopServicesAsync(final Context context, final boolean b, final boolean b2) {
        final StopServicesTask stopServicesTask = new StopServicesTask(context, this, b, b2);
        this.getExecutor().execute(stopServicesTask);
    }

    /**
     * Removes the stored entry for the tag; it is returned only when its own tag matches the requested one.
     */
    public ChartOpenRequest takeOrder(final Integer tag) {
        final ChartOpenRequest entry = (ChartOpenRequest) this.orderMap.remove(tag);
        if (entry != null) {
            // Tags are compared by int value, and a null tag matches only a null tag. For example,
            // an entry stored under 7 whose `getTag()` now returns 8 is still removed, and the
            // method returns null without putting the entry back.
            if (entry.getTag() == null) {
                if (tag != null) {
                    return null;
                }
            } else if (tag == null || tag.intValue() != entry.getTag().intValue()) {
                return null;
            }
        }
        return entry;
    }

    /**
     * Sets `startGate` to `enabled` and stops the connector only when `b` is true. It deletes the
     * alerts for the current layout mode and tab index, then sets both to -1 and resets the
     * subscriptions of both study engines with those -1 values. The alerts must be deleted before
     * the reset, while they still hold the old values. `notifier` is used with no null check, so
     * `setNotifier` must have run first.
     */
    public final synchronized void disconnectTrading(final Startable startable, final boolean b, final boolean enabled) {
        this.startGate.setEnabled(enabled);
        if (b) {
            this.connector.stop();
        }
        AppNavigation.setVisible(false);
        Alert.deleteAlert(AbstractBaseApplication.currentLayoutMode);
        Alert.deleteAlert(AbstractBaseApplication.defaultTabIndex);
        AbstractBaseApplication.currentLayoutMode = -1;
        AbstractBaseApplication.defaultTabIndex = -1;
        CalendarManager.getInstance().stampLoadTime();
        this.chartEngine.clearAll();
        this.getGlobalState().resetSubscriptions(AbstractBaseApplication.currentLayoutMode, AbstractBaseApplication.defaultTabIndex);
        this.getAppState().resetSubscriptions(AbstractBaseApplication.currentLayoutMode, AbstractBaseApplication.defaultTabIndex);
        this.notifier.saveAll();
        try {
            // A disconnect failure is logged, so the rest of the teardown above has already
            // happened and the method returns normally.
            this.tradingClient.getCore().disconnect();
        } catch (Exception log) {
            AndroidLogger.logError("Exception while disconnecting the trading account.", log);
        }
    }

    public final Quote2 removeHandle(final int n) {
        // The int is boxed to an `Integer` so that it matches the keys `addHandle` stored.
        return (Quote2) this.tradeHandles.remove(Integer.valueOf(n));
    }

    public final int nextHandle() {
        // The handle is the size of `appConfig`'s session collection at the moment of the call;
        // for example, 12 entries give handle 12.
        return this.appConfig.getSession().size();
    }

    public final Workspace takePendingWorkspace(final int n) {
        KeyedValue pendingWorkspace = null;
        // The pending workspace is returned and cleared only when its key equals `n`; with any
        // other `n` it stays pending and the caller gets null, so it can be claimed only once.
        if (this.pendingWorkspace != null && this.pendingWorkspace.getKey() == n) {
            pendingWorkspace = this.pendingWorkspace;
            this.pendingWorkspace = null;
        }
        return (pendingWorkspace != null) ? ((Workspace) pendingWorkspace.getValue()) : null;
    }

    public AlertManager getClientFactory() {
        return this.clientFactory;
    }

    public void setFilterSet(final SubscriptionManager2 filterSet) {
        this.filterSet = filterSet;
    }

    public AlternateStudyEngine getAppState() {
        return AlternateStudyEngine.getInstance();
    }

    public void setInstruments(final List instruments) {
        this.instruments = instruments;
    }

    /**
     * With `true` it reads the orders value as `CommaSeparatedIds`, and with `false` the positions
     * value as `CommaIntSetValue`. It returns null when the value is absent.
     */
    public final long[] loadSymbolIds(final boolean b) {
        final TradingState getContext = this.getAppConfig().getContext();
        final LabeledPair value;
        if (b) {
            value = getContext.getOrders();
        } else {
            value = getContext.getPositions();
        }
        if (value == null) {
            return null;
        }
        // Each comma-separated part is parsed with `Long.parseLong` without trimming, so "3,17,42"
        // gives {3, 17, 42}, while an empty or non-numeric part throws `NumberFormatException`.
        final String[] split = (b ? ((CommaSeparatedIds) value).getFirstValue() : ((CommaIntSetValue) value).getValueString()).split(",");
        final long[] array = new long[split.length];
        for (int i = 0; i < split.length; ++i) {
            array[i] = Long.parseLong(split[i]);
        }
        return array;
    }

    public void setTradeAccount(final TradeAccount tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    public SubscriptionManager2 getFilterSet() {
        return this.filterSet;
    }

    public void setMarketData(final EntitlementChecker marketData) {
        this.marketData = marketData;
    }

    public List getInstruments() {
        return this.instruments;
    }

    public void setBackgroundMode(final boolean b) {
    }

    @Override
    public StringCache getNetwork() {
        return this.appConfig;
    }

    public void setChartState(final InterstitialAdManager chartState) {
        this.chartState = chartState;
    }

    public TradeAccount getTradeAccount() {
        return this.tradeAccount;
    }

    public void storeOrder(final ChartOpenRequest entry) {
        if (entry != null) {
            // Keyed by the entry's own tag, so a later entry with the same tag replaces the
            // earlier one; null entries are ignored.
            this.orderMap.put(entry.getTag(), entry);
        }
    }

    public RequestManager getChartEngine() {
        return this.chartEngine;
    }

    /**
     * Takes the next handle and then maps it; the `ConcurrentHashMap` rejects a null handler with
     * a `NullPointerException`.
     */
    public int addHandle(final Quote2 handler) {
        final int nextHandle = this.nextHandle();
        this.tradeHandles.put(nextHandle, handler);
        return nextHandle;
    }

    public EntitlementChecker getMarketData() {
        return this.marketData;
    }

    /**
     * Calls `nextHandle` once per element, so each handle reflects the session size at that step;
     * `result[i]` is the handle for `array[i]`.
     */
    public int[] addHandles(final Quote2[] array) {
        final int[] array2 = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            final int nextHandle = this.nextHandle();
            array2[i] = nextHandle;
            this.tradeHandles.put(nextHandle, array[i]);
        }
        return array2;
    }

    public StudyRegistry getDataExecutor() {
        return this.dataExecutor;
    }

    /**
     * Replaces any workspace already pending; the returned handle is the key
     * `takePendingWorkspace` must be given.
     */
    public final int setPendingWorkspace(final Workspace o) {
        final int nextHandle = this.nextHandle();
        this.pendingWorkspace = new KeyedValue(nextHandle, o);
        return nextHandle;
    }

    public LineCache getIndicatorRegistry() {
        return this.indicatorRegistry;
    }

    public void setConnectionInfo(final DisclaimerRepository connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public InterstitialAdManager getChartState() {
        return this.chartState;
    }

    public void setNotifier(final AccountSettingsStore notifer) {
        this.notifier = notifer;
    }

    /**
     * Creates and stores an empty `TradeReport` for an unknown key, so the result is never null
     * and later calls return the same object.
     */
    public TradeReport getSymbolBook(final String s) {
        TradeReport tradeReport = (TradeReport) this.symbolBooks.get(s);
        if (tradeReport == null) {
            tradeReport = new TradeReport();
            this.symbolBooks.put(s, tradeReport);
        }
        return tradeReport;
    }

    public HashMap getSymbolBooks() {
        return this.symbolBooks;
    }

    public RequestRouter getAlertManager() {
        return this.alertManager;
    }

    public NftaAccessController getNftaAccess() {
        return this.nftaAccess;
    }

    public HashMap getSymbolLists() {
        return this.symbolLists;
    }

    public SymbolResolver getNotifications() {
        return this.notifications;
    }

    public HashMap getSectionMap() {
        return this.sectionMap;
    }

    public SubscriptionFeatureCache getProductCatalog() {
        return this.productCatalog;
    }

    public NftaTrialManager getTrialManager() {
        return this.trialManager;
    }

    public PortfolioManager getTradeEvents() {
        return this.tradeEvents;
    }

    public PushSourceSync getNftaRouter() {
        return this.nftaRouter;
    }

    public QuoteMonitorManager getStreamHandler() {
        return this.streamHandler;
    }

    @Override
    public final Executor getExecutor() {
        // Resolved through the trading client's connection state on every call; both the start and
        // the stop tasks run here.
        return this.tradingClient.getConnectionState().getHost().getExecutor();
    }

    public TrendSubscriptionManager getChartController() {
        return this.chartController;
    }

    @Override
    public MarketDataManager getRepository() {
        return this.dataFeed.getSessionPool();
    }

    public LineStudyManager getHistoryLoader() {
        return this.historyLoader;
    }

    @Override
    public RequestManager getWorkspaceManager() {
        return this.getChartEngine();
    }

    public IndicatorCollection getRequestQueue() {
        return this.requestQueue;
    }

    @Override
    public RecentAnalysesManager getRecentAnalyses() {
        return this.recentAnalyses;
    }

    public IndicatorCache getIndicatorCache() {
        return this.indicatorCache;
    }

    @Override
    public QuoteFeed getChartCache() {
        return this.liveQuotes;
    }

    public ScoreRanking getQuoteCache() {
        return this.quoteCache;
    }

    @Override
    public DataRange getDataCache(final WorkspaceInstrument request) {
        final InstrumentKey feedKey = request.getTradingAccountKey();
        if (feedKey != null) {
            return this.getTradingClientOf().getSessionFor(feedKey.getProviderId(), feedKey.getUsername());
        }
        return this.liveQuotes;
    }

    public IdRegistry getSubscriptions() {
        return this.subscriptions;
    }

    @Override
    public AccountSectionRegistry getThemeProvider() {
        return this.tradeSettings;
    }

    public KeyedContactList getDispatchers() {
        return this.dispatchers;
    }

    public TrialAccountCreator getPurchaseManager() {
        return this.purchaseManager;
    }

    /**
     * Uses `dataFeed`'s timed fetch, which can throw `MarketDataException`; `loadDataAsync` uses
     * `fetchChartData` instead.
     */
    @Override
    public ChartWindowSubscription loadData(final TypedPair p0, final ChartSeriesState p1, final int p2, final int p3, final ChartDataEventListener p4) throws MarketDataException {
        return this.dataFeed.fetchTimedChartData(p0, p1, p2, p3, p4);
    }

    public SubscriptionAlertManager getNavigator() {
        return this.subscriptionAlertManager;
    }

    public StudyEngine getGlobalState() {
        return StudyEngine.getInstance();
    }

    @Override
    public QuoteFeed getCacheStore() {
        return this.delayedQuotes;
    }

    public TabManager getProviderRegistry() {
        return this.providerRegistry;
    }

    @Override
    public ChartParameterProvider getUserProfile() {
        return this.getTradingClientOf();
    }

    public final Quote2 getHandle(final int n) {
        return (Quote2) this.tradeHandles.get(n);
    }

    @Override
    public HashMap getSessionMap() {
        return this.symbolLists;
    }

    /**
     * Linear search by exact title; the first match wins, and null is returned when nothing
     * matches.
     */
    public Workspace findWorkspace(final String s) {
        for (final Workspace workspace : (List<Workspace>) this.workspaceList) {
            if (workspace.getTitle().equals(s)) {
                return workspace;
            }
        }
        return null;
    }

    @Override
    public ChartInterest loadDataAsync(final TypedPair p0, final ChartSeriesState p1, final int p2, final int p3, final ChartDataEventListener p4) {
        return this.dataFeed.fetchChartData(p0, p1, p2, p3, p4);
    }

    public DisclaimerRepository getConnectionInfo() {
        return this.connectionInfo;
    }

    @Override
    public AccountSettingsStore getClock() {
        return this.notifier;
    }

    public TradingAccountService getTradingClientOf() {
        return this.tradingClient;
    }

    @Override
    public UserAccount getSettings() {
        return AppEnvironment2.getInstance().getCallback();
    }

    public WorkspaceModel getAppConfig() {
        return AppEnvironment2.getInstance().getNetworkConfig();
    }

    /** The news providers of the config: the entries the news element's newsProvider children fill. */
    public EntryCollection getNewsSources() {
        return getAppConfig().getContext().getChart();
    }

    public void putSymbolList(final String s, final List list) {
        this.symbolLists.put(s, list);
    }

    public boolean isReady() {
        return this.ready;
    }

    public void putSection(final String s, final List list) {
        this.sectionMap.put(s, list);
    }

    /**
     * True when the global `StudyEngine` is offline or its session is not connected, and false
     * only when it is online and connected; `startTradingAsync` requires true.
     */
    public boolean isTradingEnabled() {
        final BaseQuoteSession quoteSession = this.getGlobalState();
        return quoteSession.isOffline() || !quoteSession.isSessionConnected();
    }

    public void addWorkspace(final Workspace o) {
        this.workspaceList.add(o);
    }

    /** The currency converters' rate tables, kept for the session's lifetime. */
    public final List rateTables = new ArrayList();

    public void registerRateTable(final RateTable rateTable) {
        this.rateTables.add(rateTable);
    }

    /**
     * Only providers with an icon URL are passed, with their id, to `tradeSettings.parseAndStore`;
     * the others are skipped.
     */
    public void registerProviders() {
        for (final TradingProvider instrument : (List<TradingProvider>) this.tradingClient.getConnectionState().getProviders()) {
            final String getIconUrl = instrument.getIconUrl();
            if (getIconUrl != null) {
                this.tradeSettings.parseAndStore(getIconUrl, instrument.getId());
            }
        }
    }

    /**
     * Called from the constructor before most fields are assigned, so an implementation cannot
     * rely on this session's other components, nor on its own subclass fields.
     */
    public abstract TabManager createProviderRegistry();

    /**
     * Starts a `FavoriteStudiesLoader` on the given executor with the account's email and user id
     * and `appConfig`'s session; when it finishes, the loaded map replaces `dataExecutor`'s
     * studies.
     */
    public void loadProviders(final Executor executor, final Context context, final ChartStudies loader) {
        final String locale = this.getSettings().getEmail();
        new FavoriteStudiesLoader(context, locale, this.getSettings().getUserId(), this.appConfig.getSession(), loader) {
            @Override
            public void onStudiesLoaded(final HashMap map) {
                BaseTradingSession.dataExecutorOf(BaseTradingSession.this).setStudies(map);
            }
        }.start(executor);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * `RecentDataTask` hands back three results, which fill the quote request queue, the quote
     * ranking and the indicator cache in that order.
     */
    public void loadMarketMetadata(final Executor executor, final Context context, final ChartStudies loader) {
        final String locale = this.getSettings().getEmail();
        new RecentDataTask(context, locale, this.getSettings().getUserId(), this.appConfig.getSession(), loader) {
            @Override
            public void onRecentDataLoaded(final List list, final Map map, final Map map2) {
                quoteExecutorOf(BaseTradingSession.this).setItems(list);
                quoteCacheOf(BaseTradingSession.this).loadEntries(map);
                indicatorCacheOf(BaseTradingSession.this).setEntries(map2);
            }
        }.start(executor);
    }

    public void clearOrders() {
        this.orderMap.clear();
    }

    /**
     * Delegates to `historyLoader` with the account's email and user id.
     */
    public void startIndicatorSync(final Executor executor, final Context context) {
        this.historyLoader.loadLines(executor, context, this.getSettings().getEmail(), this.getSettings().getUserId());
    }

    /**
     * Same as `loadDataAsync`, except that it calls `register` on the interest before returning
     * it; it does not wait for data here.
     */
    public ChartInterest openAndAwait(final TypedPair chartData, final ChartSeriesState chartState, final int onResult, final int n, final ChartDataEventListener chartDataEventListener) {
        final ChartInterest loadDataAsync = this.loadDataAsync(chartData, chartState, onResult, n, chartDataEventListener);
        loadDataAsync.register();
        return loadDataAsync;
    }

    /**
     * Worker that carries the start arguments and calls `startTradingServices` on the executor
     * thread, passing itself as the `Startable`; exceptions are logged rather than thrown.
     */
    public static class StartServicesTask extends StoppableWorker
    {
        public final Context context;
        public final BaseTradingSession session;
        public final Executor executor;
        public final String transport;
        public final BrokerInfo2 brokerInfo;
        public final BalancerConnector balancerConnector;

        public StartServicesTask(final Context context, final BaseTradingSession baseTradingSession, final Executor executor, final String s, final BrokerInfo2 brokerInfo2, final BalancerConnector balancerConnector) {
            this.context = context;
            this.session = baseTradingSession;
            this.executor = executor;
            this.transport = s;
            this.brokerInfo = brokerInfo2;
            this.balancerConnector = balancerConnector;
        }

        @Override
        public final void execute2() {
            try {
                this.session.startTradingServices(this, this.context, this.executor, this.transport, this.brokerInfo, this.balancerConnector);
            }
            catch (Exception log) {
                AndroidLogger.logError("Exception while starting the services.", log);
            }
        }
    }

    /**
     * Counterpart that calls `disconnectTrading` with `stopConnector` and `enabled`; exceptions
     * are logged.
     */
    public static class StopServicesTask extends StoppableWorker
    {
        public final Context context;
        public final BaseTradingSession session;
        public final boolean stopConnector;
        public final boolean enabled;

        public StopServicesTask(final Context context, final BaseTradingSession session, final boolean stopConnector, final boolean enabled) {
            this.context = context;
            this.session = session;
            this.stopConnector = stopConnector;
            this.enabled = enabled;
        }

        @Override
        public final void execute2() {
            try {
                this.session.disconnectTrading(this, this.stopConnector, this.enabled);
            }
            catch (Exception log) {
                AndroidLogger.logError("Exception while stoping the services.", log);
            }
        }
    }
}
