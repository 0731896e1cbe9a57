/*
 * Builds and starts a trading session for a user. createTradingContext makes the manager, and
 * initSessions creates the config storage and workspace store for a session entry. loadWorkspace
 * then builds a GeneralTradingSession with listeners, instruments, entitlements and ad settings.
 * It attaches the session to the application, starts its services and restores tabs. Finally it
 * resolves the config name on the application executor and blocks for up to three seconds waiting
 * for that callback. loadWorkspace reads configStore, which initSessions sets.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class TradingSessionLoader extends ConfigLoader {
    public TradingSessionLoader(AbstractBaseApplication abstractBaseApplication, UserConfigStorage userConfigStorage) {
        super(abstractBaseApplication, userConfigStorage);
    }

    /**
     * Both accessors return the same configStore field; the anonymous callback in loadWorkspace
     * calls them.
     */
    public static UserWorkspaceStore access$getBackupSession(TradingSessionLoader tradingSessionLoader) {
        return tradingSessionLoader.configStore;
    }

    public static UserWorkspaceStore access$getTradeSession(TradingSessionLoader tradingSessionLoader) {
        return tradingSessionLoader.configStore;
    }

    /**
     * Lets the inner worker class reach resolveConfigName.
     */
    public static void access$invokeLoad(TradingSessionLoader tradingSessionLoader, UserAccount userAccount, ConfigLoader.Callback callback) {
        tradingSessionLoader.resolveConfigName(userAccount, callback);
    }

    /**
     * When isFull is false, the given account is replaced by the active session's account, which
     * is selected on the service; active session must not be null then. When true, the argument
     * comes back unchanged. loadWorkspace passes null, so a full load gets null.
     */
    public VeldeFenTradingAccount resolveAccount(TradingSessionManager tradingSessionManager, boolean isFull, TradingAccountService tradingAccountService, VeldeFenTradingAccount veldeFenTradingAccount) {
        if (!isFull) {
            veldeFenTradingAccount = tradingSessionManager.getActiveSession().getAccount();
            tradingAccountService.selectAccount(veldeFenTradingAccount, veldeFenTradingAccount.getAccountToConnect());
        }
        return veldeFenTradingAccount;
    }

    public final List getProviders(boolean demoMode) {
        // Demo mode uses the string provider's values; otherwise it uses its names.
        return demoMode ? Arrays.asList(this.application.getStringProvider().getValues()) : Arrays.asList(this.application.getStringProvider().getNames());
    }

    public final void initSessions(JsonEntry session) {
        Context context = getContext();
        String userDir = session.getUserKey();
        // Both stores are replaced each time, keyed by the session's user key and the session
        // itself.
        this.configSource = new UserConfigStorage(context, userDir);
        this.configStore = new UserWorkspaceStore(context, session);
    }

    public final void loadWorkspace(Startable startable, TradingSessionManager tradingSessionManager, WorkspaceModel config, Map requirements, JsonEntry session, boolean isFull) {
        try {
            Context context = getContext();
            AppEnvironment2 serviceLocator = this.application.getServiceLocator();
            BrokerInfo2 brokerInfo = this.application.getActiveConfig().getCache();
            ConnectionListener foregroundListener = this.application.getForegroundListener();
            ConnectionListener backgroundListener = this.application.getBackgroundListener();
            AbstractBaseApplication baseApplication = this.application;
            // The network config is set on the shared AppEnvironment2 instance before the session
            // is built.
            AppEnvironment2.getInstance().setNetworkConfig(config);
            BaseTradingSession tradingSession = new GeneralTradingSession(tradingSessionManager, config, baseApplication, session, foregroundListener, backgroundListener);
            tradingSession.setNotifier(new AccountSettingsStore(this.application, session));
            TradingAccountService tradeAccount = tradingSession.getTradingClientOf();
            tradingSession.setInstruments(getProviders(session.isDemoMode()));
            EntitlementChecker entitlementChecker = new EntitlementChecker.Builder(tradeAccount).setPriceEnabled(true).build();
            Map cache = config.getContext().getCache();
            // Cached entitlements are copied onto the checker. A key that is not a
            // WorkspaceInstrument, or a value that is not a Boolean, throws ClassCastException.
            if (cache != null) {
                for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
                    entitlementChecker.setEntitlement((WorkspaceInstrument) entry.getKey(), (Boolean) entry.getValue());
                }
            }
            tradingSession.setMarketData(entitlementChecker);
            // Providers are registered only outside demo mode.
            if (!session.isDemoMode()) {
                tradingSession.registerProviders();
            }
            // If the startable has stopped during setup, every session in the manager is destroyed
            // and nothing is attached.
            if (!startable.isRunning()) {
                tradingSessionManager.destroyAll();
                return;
            }
            this.application.attachSession(tradingSession);
            if (tradingSessionManager.getActiveSession() != null) {
                // The account flag is set only for a partial load with an active session, using
                // the clock's lock state for that account.
                VeldeFenTradingAccount veldeFenTradingAccount = resolveAccount(tradingSessionManager, isFull, tradeAccount, null);
                if (!isFull) {
                    tradingSession.getTradingClientOf().setAccountFlag(veldeFenTradingAccount, tradingSession.getClock().isLocked(veldeFenTradingAccount));
                }
            }
            Executor executor = this.application.getExecutor();
            tradingSession.startTradingServices(startable, context, executor, this.application.getSessionId(), brokerInfo, this.application.getWorkspaceList());
            RequestBatch filterResult;
            // The filter is built only when requirements are given; it is applied after the
            // session starts.
            if (requirements != null) {
                filterResult = buildFilter(tradingSession.getGlobalState(), session.getCountry(), requirements, config.getParameters());
            } else {
                filterResult = null;
            }
            BrokerAccount brokerAccount = brokerInfo.findOrCreateAccount(session.getGroupName());
            int priority;
            int rank;
            int maxLeverage;
            // Values from the group's account take priority; when findOrCreateAccount returns
            // null, the broker-level values are used.
            if (brokerAccount != null) {
                priority = brokerAccount.isShowAds();
                rank = brokerAccount.getInterTimeDisplay();
                maxLeverage = brokerAccount.getInterTimeReload();
            } else {
                priority = brokerInfo.getPriority();
                rank = brokerInfo.getRank();
                maxLeverage = brokerInfo.getMaxLeverage();
            }
            tradingSession.setChartState(new InterstitialAdManager(tradingSession, priority, rank, maxLeverage));
            tradingSession.setFilterSet(new SubscriptionManager2(this.application, tradingSession, null));
            fetchInBackground(session);
            // The calendar range is set up only when the config has a source id and calendar
            // permissions are granted.
            if (config.getSourceId() != null && CalendarManager.hasCalendarPermissions()) {
                initCalendarRange();
            }
            if (filterResult != null) {
                // Items from every result group are gathered. If removeParameters reports a
                // change, global news monitoring is called and the config is saved.
                List collectResults = filterResult.collectResults();
                List items = new ArrayList<>();
                for (int i = 0; i < collectResults.size(); i++) {
                    items.addAll(((ResultGroup) collectResults.get(i)).getItems());
                }
                if (config.removeParameters(items)) {
                    NewsMonitor.monitorGlobalNews(null, tradingSession.getSettings().isDemoMode());
                    this.configStore.saveConfig(config, false, this.application.getSubscriptionManager(), session.isDemoMode());
                }
            }
            // Trade events load only when the instrument list contains this exact string.
            if (tradingSession.getInstruments().contains("com.veldefen.portfolio")) {
                tradingSession.getTradeEvents().load(new UserWorkspaceStore(context, session), config.getContext().getExtraItems2());
            }
            TabManager tabList = tradingSession.getProviderRegistry();
            tabList.restoreTabs(this.configStore.getPreferences(), serviceLocator, context);
            // The trade connection starts only when a tab named "Trade" was restored.
            if (tabList.findTab("Trade") != null) {
                tradingSession.getTradingClientOf().initTradeConnection(config);
            }
            applyTheme(session);
            Object lock = new Object();
            // The one-element array lets the callback set a flag the loader can see. If the
            // callback finishes first, done[0] is already true and the wait below is skipped.
            final boolean[] done = {false};
            executor.execute(new StoppableWorker() {
                @Override
                public void execute2() {
                    TradingState tradingState = config.getContext();
                    TradingSessionLoader.access$invokeLoad(TradingSessionLoader.this, session, new ConfigLoader.Callback() {
                        @Override
                        public void onResult(String result) {
                            TradingState state = tradingState;
                            // With no state, only the signalling below runs, so the loader still
                            // wakes up early instead of waiting the full timeout.
                            if (state != null) {
                                state.getTradeInfo().addMessage(result);
                                Map map = requirements;
                                if (map == null) {
                                    // Null requirements are replaced by an empty map before
                                    // applyValues.
                                    map = new HashMap();
                                }
                                // Chart values are applied only when the store reports that the
                                // user has not changed the news settings.
                                if (!TradingSessionLoader.access$getTradeSession(TradingSessionLoader.this).isUserChangedNews()) {
                                    tradingState.getChart().applyValues(map, result, null);
                                }
                                TradingSessionLoader.access$getBackupSession(TradingSessionLoader.this).updateNewsProvidersTimestamp();
                            }
                            synchronized (lock) {
                                // The flag is set before notifyAll, both under the lock, so the
                                // loader either sees the flag or is woken.
                                done[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            // Wait up to three seconds for the config name to be resolved
            synchronized (lock) {
                // Returns after at most 3000 ms whether or not the callback has run, and the
                // callback may still run afterwards. An InterruptedException from wait reaches the
                // catch below.
                if (!done[0]) {
                    lock.wait(3000L);
                }
            }
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only satisfies Java's flow rules, and
            // the original throwable leaves unchanged.
            throw sneakyThrow(th);
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onReady() {
    }

    public final TradingSessionManager createTradingContext() {
        AbstractBaseApplication baseApplication = this.application;
        TradingSessionManager tradingSessionManager = new TradingSessionManager(baseApplication, baseApplication);
        TradingProviderManager apiFactory = tradingSessionManager.getApiFactory();
        List<TradingProvider> tradingProviders = this.application.getTradingProviders();
        // Each provider from the application is marked installed on the manager's factory; a null
        // list marks none.
        if (tradingProviders != null) {
            for (TradingProvider provider : tradingProviders) {
                apiFactory.markInstalled(provider);
            }
        }
        return tradingSessionManager;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it throws the given throwable as is instead of
        // raising ClassCastException.
        throw (T) thrown;
    }
}
