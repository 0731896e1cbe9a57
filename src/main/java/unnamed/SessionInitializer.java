/*
 * Builds a user's trading session after login, either by reusing the application's current session
 * or by loading a new GeneralTradingSession from a workspace fetched by a subclass. prepareSession
 * chooses the path. loadTradingSession wires entitlements, remote accounts, chart defaults,
 * country code, subscriptions, disclaimers and tabs, then waits for the account request and
 * reports analytics. configStore is replaced at the start of prepareSession, and that same store
 * is used later by the disclaimer loader, syncWatchlist, applyAccountKey and setupTabs. Background
 * work goes to the application executor, and the analytics profile update is posted to the main
 * handler.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.veldefen.alerts.component.Device;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Subclasses supply getFeatures, a list of feature keys checked with contains, and
 * fetchLoginResponse; every other method except startDisclaimerTask is final.
 */
public abstract class SessionInitializer extends ConfigLoader {
   /**
    * Fixed at construction; passed to requestRemoteAccounts, and when true the background
    * watchlist sync is not scheduled.
    */
   public final boolean isDemo;
   /**
    * Set from the DisclaimerLoader in either branch of prepareSession; keeps its previous value
    * when the loader is null.
    */
   public Disclaimer disclaimer;

   public SessionInitializer(AbstractBaseApplication app, UserConfigStorage store, boolean demo) {
      super(app, store);
      this.isDemo = demo;
   }

   public final void prepareSession(final JsonEntry settings, final Startable runner, final boolean active) throws IOException, InterruptedException, JSONException, SAXException {
      // The store is replaced before startDisclaimerTask runs, because the loader is given this
      // store; applyAccountKey, syncWatchlist and setupTabs later read the same instance.
      this.configStore = new UserWorkspaceStore(this.getContext(), settings);
      // True when the features lack "com.veldefen.trading". It is passed as the loader's
      // fetchTrading flag.
      boolean disableDisclaim = !this.getFeatures().contains("com.veldefen.trading");
      DisclaimerLoader disclaimerTask = this.startDisclaimerTask(settings.getUserId(), disableDisclaim);
      this.getContext();
      BaseTradingSession current = this.application.getCurrentSession();
      // Only a positive push protocol from the group replaces the default; zero, a negative value
      // or a missing group leaves it unchanged.
      if (settings.getGroup() != null && settings.getGroup().getDevicePushNotificationProtocol() > 0) {
         LocaleFieldTable.setDefaultProtocol(settings.getGroup().getDevicePushNotificationProtocol());
      }

      // An inactive call that has an existing session only reuses it, running subscription
      // handling and reading the disclaimer; an active call, or one with no current session, does
      // a full load.
      if (!active && current != null) {
         this.handleSubscription(current);
         if (disclaimerTask != null) {
            this.disclaimer = disclaimerTask.getDisclaimer();
         }
      } else {
         this.loadTradingSession(settings, runner, disclaimerTask);
         // Runs after loadTradingSession returns, including when it returned early without
         // building a session.
         PushDeviceManager.getInstance().requestDevicesAsync(settings.getTradingAccountKey(), AbstractBaseApplication.resolveUserKey());
      }

   }

   /**
    * Needs both the subscription instrument and a user id; trial registration additionally
    * requires the application's user config to be a JsonEntry, and registerTrialAccounts casts the
    * session settings to JsonEntry.
    */
   public final void handleSubscription(BaseTradingSession current) {
      if (current.getInstruments().contains("com.veldefen.iap_subscription") && current.getSettings().getUserId() != null) {
         current.getNftaAccess().activateUser(current.getSettings().getUserId());
         if (this.application.getUserConfig() instanceof JsonEntry) {
            registerTrialAccounts(current, this.application.getBaseContext(), current.getFilterSet(), this.application);
         }
      }

   }

   public final Disclaimer getDisclaimer() {
      return this.disclaimer;
   }

   /**
    * Receives the user id from prepareSession and returns a loader already submitted to the
    * application executor. For a white-label app with no stored "disclaimer" preference, a loader
    * with a null id is submitted first; only the second loader is returned.
    */
   public DisclaimerLoader startDisclaimerTask(String version, boolean fetchTrading) {
      DisclaimerLoader disclaimerLoader;
      if (this.application instanceof WhiteLabelApplication && this.configSource.getPreferences().getString("disclaimer", null) == null) {
         disclaimerLoader = new DisclaimerLoader(this.configSource, this.configStore, null, fetchTrading);
         this.application.getExecutor().execute(disclaimerLoader);
      }

      disclaimerLoader = new DisclaimerLoader(this.configSource, this.configStore, version, fetchTrading);
      this.application.getExecutor().execute(disclaimerLoader);
      return disclaimerLoader;
   }

   public final void loadTradingSession(final JsonEntry settings, final Startable runner, DisclaimerLoader disclaimerLoader) throws IOException, InterruptedException, JSONException, SAXException {
      // A null key in the result ends the method without creating or attaching any session.
      WorkspaceLoadResult response = this.fetchLoginResponse(settings, runner);
      final WorkspaceModel networkConfig = response.getKey();
      if (networkConfig != null) {
         final Map<String, String> syncResponse = response.getValues();
         final Context ctx = this.getContext();
         BrokerInfo2 brokerInfo = this.application.getActiveConfig().getCache();
         ConnectionListener foreground = this.application.getForegroundListener();
         ConnectionListener background = this.application.getBackgroundListener();
         List<TradingProvider> providerInfo = this.application.getTradingProviders();
         List<TradingProvider> providers = networkConfig.getContext().getProviders();
         TradingSessionManager manager = new TradingSessionManager(this.application, this.application);
         // Published globally before the runner check, so it stays set even when loading stops at
         // the next step.
         AppEnvironment2.getInstance().setNetworkConfig(networkConfig);
         // Cancellation point: if the runner stopped during the fetch, nothing is reset, built or
         // attached.
         if (!runner.isRunning()) {
            return;
         }

         StudyEngine.getInstance().reset();
         final GeneralTradingSession session = new GeneralTradingSession(manager, networkConfig, this.application, settings, foreground, background);
         session.setInstruments(this.getFeatures());
         // Attached to the application before entitlements, accounts and trading are set up.
         this.application.attachSession(session);
         final TradingAccountService tradingAccountService = session.getTradingClientOf();
         EntitlementChecker entitlement = (new EntitlementChecker.Builder(tradingAccountService)).setPriceEnabled(true).build();
         // Each cached per-instrument value is applied with setEntitlement, after the builder has
         // enabled prices; a null cache skips this.
         Map<WorkspaceInstrument, Boolean> entitlementCache = networkConfig.getContext().getCache();
         if (entitlementCache != null) {
            for (Map.Entry<WorkspaceInstrument, Boolean> entry : entitlementCache.entrySet()) {
               entitlement.setEntitlement(entry.getKey(), entry.getValue());
            }
         }

         session.setMarketData(entitlement);
         if (disclaimerLoader != null) {
            this.disclaimer = disclaimerLoader.getDisclaimer();
         }

         // The remote account request starts here and is awaited near the end, after tabs are set
         // up; a null task means nothing is awaited.
         AccountRepository.ConnectTask task = tradingAccountService.requestRemoteAccounts(this.isDemo, providerInfo, providers, settings);
         Executor executor = this.application.getExecutor();
         session.startTradingAsync(ctx, executor, this.application.getSessionId(), brokerInfo, this.application.getWorkspaceList());
         session.setNotifier(new AccountSettingsStore(this.application, settings));
         // Scheduled only for non-demo logins that returned a sync map.
         if (syncResponse != null && !this.isDemo) {
            executor.execute(new Runnable() {
               public void run() {
                  SessionInitializer.this.syncWatchlist(session, settings, syncResponse, networkConfig);
               }
            });
         }

         this.setupChartDefaults(session, brokerInfo);
         // Background fetch happens only for sessions that have a trading account key.
         if (session.getSettings().getTradingAccountKey() != null) {
            this.fetchInBackground(settings);
         }

         if (networkConfig.getSourceId() != null && CalendarManager.hasCalendarPermissions()) {
            this.initCalendarRange();
         }

         final TradingState tradingState = networkConfig.getContext();
         // The country code arrives through a callback; applyAccountKey gets the trading state and
         // the sync map captured here, and that map may be null.
         this.resolveConfigName(settings, new ConfigLoader.Callback() {
            public void onResult(String countryCode) {
               SessionInitializer.this.applyAccountKey(countryCode, tradingState, syncResponse);
            }
         });
         this.initSymbolLists(session, settings);
         session.registerProviders();
         session.getNftaAccess().activateUser(settings.getUserId());
         // Feature-gated steps: the trading-central disclaimer and the portfolio trade events load
         // only when their instrument keys are present.
         if (session.getInstruments().contains("com.veldefen.show_tc_disclaimer")) {
            this.checkTradingDisclaimer(session, settings, brokerInfo);
         }

         if (session.getInstruments().contains("com.veldefen.portfolio")) {
            session.getTradeEvents().load(new UserWorkspaceStore(ctx, settings), tradingState.getExtraItems2());
         }

         this.setupTabs(session);
         // The navigator gets the application only when a trading account key exists; the check
         // runs on the executor.
         executor.execute(new Runnable() {
            public void run() {
               if (settings.getTradingAccountKey() != null) {
                  session.getNavigator().setApplication(SessionInitializer.this.application);
               }

            }
         });
         if (task != null) {
            task.awaitResult();
         }

         String eventType = null;
         List<VeldeFenTradingAccount> accounts = tradingAccountService.getAccountProvider().getAllAccounts();

         // Every account gets setAccountFlag from the session clock. eventType keeps the last
         // auto-login account in list order. For example, a live auto-login account of provider P
         // gives "P_LIVE".
         for(int i = 0; i < accounts.size(); ++i) {
            VeldeFenTradingAccount account = accounts.get(i);
            if (account.isAutoLogin()) {
               eventType = account.getProvider().getProviderName() + "_" + (account.isLiveAccount() ? "LIVE" : "DEMO");
            }

            tradingAccountService.setAccountFlag(account, session.getClock().isEnabled(account));
         }

         // With no accounts the value is "NONE"; with accounts but none set to auto-login it is
         // "NO_ACCOUNT_SELECTED".
         if (accounts.size() == 0) {
            eventType = "NONE";
         } else if (eventType == null) {
            eventType = "NO_ACCOUNT_SELECTED";
         }

         this.reportAnalytics(eventType, session, settings);
      }

   }

   /**
    * Does nothing without a trading account key. Otherwise it fetches subscription info once per
    * layout group code, then subscription status, reconnects billing, and finally syncs the trial
    * manager. The cast throws ClassCastException if the session settings are not a JsonEntry.
    */
   public static void registerTrialAccounts(BaseTradingSession session, Context context, SubscriptionManager2 filterSet, AbstractBaseApplication app) {
      JsonEntry further = (JsonEntry)session.getSettings();
      if (further.getTradingAccountKey() != null) {
         List<ItemGroup2> groups = app.getActiveConfig().getLayout().getChildren();

         for (ItemGroup2 group : groups) {
            filterSet.fetchSubscriptionInfo(context, further.getUserId(), further.getTradingAccountKey(), group.getCode());
         }

         filterSet.fetchSubscriptionStatus(context, further.getUserId(), further.getTradingAccountKey());
         filterSet.reconnectBilling();
         NftaTrialManager trialManager = session.getTrialManager();
         List<VeldeFenTradingAccount> list = session.getTradingClientOf().getAccountProvider().getAllAccounts();
         // keep only the first account of each provider
         Set<Object> providerIds = new HashSet<>();
         List<VeldeFenTradingAccount> tmpList = new ArrayList<>();

         // HashSet.add returns false for an id already seen. For example, provider ids [1, 1, 2]
         // keep the first and third accounts, in list order.
         for (VeldeFenTradingAccount account : list) {
            if (providerIds.add(account.getProviderId())) {
               tmpList.add(account);
            }
         }

         trialManager.syncAccounts(tmpList);
      }
   }

   /**
    * Builds a request batch from global state, country, sync map and parameters; a null batch
    * means nothing to sync. Items from every result group are flattened into one list. News
    * monitoring is refreshed and the network config is saved only when removeParameters reports a
    * change.
    */
   public final void syncWatchlist(GeneralTradingSession session, JsonEntry settings, Map<String, String> syncResponse, WorkspaceModel networkConfig) {
      RequestBatch requestBatch = this.buildFilter(session.getGlobalState(), settings.getCountry(), syncResponse, networkConfig.getParameters());
      if (requestBatch != null) {
         List groupResults = null;

         groupResults = requestBatch.collectResults();

         List data = new ArrayList<>();

         for(int i = 0; i < groupResults.size(); ++i) {
            ResultGroup group = (ResultGroup)groupResults.get(i);
            data.addAll(group.getItems());
         }

         if (networkConfig.removeParameters(data)) {
            NewsMonitor.monitorGlobalNews(null, !session.getSettings().isRestricted());

            this.configStore.saveConfig(networkConfig, false, this.application.getSubscriptionManager(), settings.isRestricted());
         }
      }

   }

   public abstract List<String> getFeatures();

   public abstract WorkspaceLoadResult fetchLoginResponse(UserAccount account, Startable runner) throws IOException, InterruptedException, JSONException, SAXException;

   /**
    * The country code is always stored in configStore; the remaining steps need a non-null
    * tradingState.
    */
   public final void applyAccountKey(String countryCode, TradingState tradingState, Map<String, String> syncResponse) {
      this.configStore.setUserCountryCode(countryCode);
      if (tradingState != null) {
         tradingState.getTradeInfo().setAccountKey(countryCode);
         // Replaced with an empty map so applyValues never receives null.
         if (syncResponse == null) {
            syncResponse = new HashMap<>();
         }

         // Chart values are applied only when the user has not changed news settings, but the news
         // providers timestamp is updated in both cases.
         if (!this.configStore.isUserChangedNews()) {
            tradingState.getChart().applyValues(syncResponse, countryCode, null);
         }

         this.configStore.updateNewsProvidersTimestamp();
      }

   }

   /**
    * The layout subtitle is a "|"-separated list, so "a|b" gives items {a, b}. With a subtitle,
    * trials are registered against the new filter set. Without one, the filter set gets a null
    * list and no registration happens.
    */
   public final void initSymbolLists(GeneralTradingSession session, JsonEntry settings) {
      String sources = this.application.getActiveConfig().getLayout().getSubtitle();
      if (sources != null) {
         String[] items = sources.split("\\|");
         InAppSubscriptionsManager featureList = new InAppSubscriptionsManager(items);
         SubscriptionManager2 filterSet = new SubscriptionManager2(this.application, session, featureList);
         session.setFilterSet(filterSet);
         registerTrialAccounts(session, this.application.getBaseContext(), filterSet, this.application);
      } else {
         session.setFilterSet(new SubscriptionManager2(this.application, session, null));
      }

   }

   /**
    * Values from the per-group broker account take precedence. If findOrCreateAccount returns
    * null, the broker-wide values are used instead. The three values are passed to
    * InterstitialAdManager in this order.
    */
   public final void setupChartDefaults(GeneralTradingSession session, BrokerInfo2 brokerInfo) {
      String brokerKey = session.getSettings().getGroupName();
      BrokerAccount account = brokerInfo.findOrCreateAccount(brokerKey);
      int decimalPlaces;
      int deviation;
      int maxPip;
      if (account != null) {
         decimalPlaces = account.isShowAds();
         deviation = account.getInterTimeDisplay();
         maxPip = account.getInterTimeReload();
      } else {
         decimalPlaces = brokerInfo.getPriority();
         deviation = brokerInfo.getRank();
         maxPip = brokerInfo.getMaxLeverage();
      }

      session.setChartState(new InterstitialAdManager(session, decimalPlaces, deviation, maxPip));
   }

   /**
    * Each "|"-separated base URL gets the path appended with no separator, so base "X/" becomes
    * "X/api/v2-1/users/disclaimers/tradingcentral". A null trading URL leaves the repository with
    * a null client.
    */
   public final void checkTradingDisclaimer(GeneralTradingSession session, JsonEntry settings, BrokerInfo2 brokerInfo) {
      String tradingUrl = brokerInfo.getTradingUrl();
      ApiClient tcClient = null;
      if (tradingUrl != null) {
         String[] urls = tradingUrl.split("\\|");

         for(int i = 0; i < urls.length; ++i) {
            urls[i] = urls[i] + "api/v2-1/users/disclaimers/tradingcentral";
         }

         tcClient = new ApiClient(urls);
      }

      DisclaimerRepository disclaimerRepository = new DisclaimerRepository(tcClient, this.application);
      session.setConnectionInfo(disclaimerRepository);
      // The repository is registered on the chart event bus before acceptance is read; only a
      // non-null accepted flag is applied.
      session.getChartEngine().getEventBus().register(disclaimerRepository);
      DisclaimerAcceptance acceptance = disclaimerRepository.getAcceptance(settings.getUserId(), this.application.getSessionId(), AppNavigation.languageCode);
      if (acceptance != null) {
         Boolean val = acceptance.getAccepted();
         if (val != null) {
            disclaimerRepository.setAccepted(val);
         }
      }

   }

   /**
    * The work between start and stop is timed by the "initializeTabs" trace. Saved tabs are
    * restored from configStore preferences before the migration below.
    */
   public final void setupTabs(GeneralTradingSession session) {
      AppEnvironment2 env = this.application.getServiceLocator();
      ServiceLifecycle trace = ListenerGroup.getInstance().get("initializeTabs");
      trace.start();
      session.getProviderRegistry().restoreTabs(this.configStore.getPreferences(), env, this.getContext());
      boolean disableTrading = !this.getFeatures().contains("com.veldefen.trading");
      SharedPreferences prefs = (new ApplicationConfigStore(this.application.getBaseContext())).getPreferences();
      Set<String> visible = prefs.getStringSet("user_interests_visible_tabs", null);
      Set<String> hidden = prefs.getStringSet("user_interests_hidden_tabs", null);
      // migrate tab choices saved by the user-interests screen once, then drop them
      if ((visible != null || hidden != null) && !disableTrading) {
         List<String> visibleTabs = visible != null ? new ArrayList<>(visible) : new ArrayList<>();
         List<String> hiddenTabs = hidden != null ? new ArrayList<>(hidden) : new ArrayList<>();
         session.getProviderRegistry().updateTabs(visibleTabs, hiddenTabs);
         // Tabs are saved before the keys are removed; apply writes the removal asynchronously.
         session.getProviderRegistry().saveTabsAsync(session.getExecutor(), this.getContext(), session.getSettings());
         SharedPreferences.Editor editor = prefs.edit();
         editor.remove("user_interests_visible_tabs");
         editor.remove("user_interests_hidden_tabs");
         editor.apply();
      }

      trace.stop();
   }

   /**
    * The FCM flag defaults to true when unset. The profile update is posted to the main handler.
    * pushEnabled is 1 for an active device, 0 for an inactive one and -1 when there is none.
    */
   public final void reportAnalytics(final String eventType, final GeneralTradingSession session, final JsonEntry settings) {
      AccountPreferences preferences = new AccountPreferences(this.getContext(), session.getSettings());
      boolean enabled = preferences.getPrefs().getBoolean("push_source_firebase_msg", true);
      ListenerGroup.getInstance().put("nd_fcm_enabled", enabled ? "Yes" : "No");
      final String sourceTab = this.application.getActiveConfig().getLayout().getSubtitle();
      AbstractBaseApplication.mainHandler.post(new Runnable() {
         public void run() {
            String androidId = Settings.Secure.getString(SessionInitializer.this.getContext().getContentResolver(), "android_id");
            Device device = PushDeviceManager.getInstance().getActiveDevice();
            int pushEnabled = device != null && device.isActive() ? 1 : (device == null ? -1 : 0);
            String zeroFeed = null;
            // zeroFeed is "No" when there is no trading key or no layout subtitle, otherwise null.
            if (settings.getTradingAccountKey() == null || sourceTab == null) {
               zeroFeed = "No";
            }

            // The profile id is the trading account key, falling back to the Android ID when there
            // is none.
            ListenerGroup.getInstance().updateUserProfile(settings.getTradingAccountKey() != null ? settings.getTradingAccountKey() : androidId, settings.getCountry(), settings.getTradingAccountKey() == null ? "No" : "Yes", AppNavigation.languageCode, pushEnabled, eventType, zeroFeed);
         }
      });
   }
}
