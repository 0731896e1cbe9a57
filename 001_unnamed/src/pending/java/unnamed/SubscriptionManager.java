package unnamed;

import android.os.Handler;
import android.util.Log;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import com.almevia.swan.SwanTrading;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Holds one session's push subscriptions. Account resources are keyed by accountId, orders and
 * trades by ownerId, and response streams by tradingId, each built as "PAPI.V1.<kind>#<id>".
 */
public class SubscriptionManager {
    /**
     * Handles returned by session.subscribe; calling a single-stream subscribe method again
     * replaces the stored handle.
     */
    public IntegerBox accountResourcesSub;
    public IntegerBox ordersSub;
    public IntegerBox tradesSub;
    public IntegerBox orderBookingSub;
    public IntegerBox orderEditingSub;
    public IntegerBox orderCancellingSub;
    public IntegerBox tradeBookingSub;
    public SoldanorListener marketSummaryRequest;
    // subscriptions keyed by instrument
    public Hashtable marketSummarySubs;
    // subscriptions keyed by trade
    public Hashtable ordersByTradeSubs;
    public String accountId;
    public String ownerId;
    public SwanSoldanorConnector session;
    public String tradingId;
    public SwanTrading trading;

    public SubscriptionManager(SwanTrading swanTrading, SwanSoldanorConnector session, String ownerId, String accountId, String tradingId) {
        this.marketSummarySubs = new Hashtable();
        this.ordersByTradeSubs = new Hashtable();
        this.session = session;
        this.ownerId = ownerId;
        this.accountId = accountId;
        this.tradingId = tradingId;
        this.trading = swanTrading;
    }

    /**
     * Each factory returns a new listener bound to the same trading object on every call.
     */
    public AccountUpdateListener createAccountResourcesRequest() {
        return new AccountUpdateListener(this.trading);
    }

    public OrderBookingResponsesRequest createOrderBookingResponsesRequest() {
        return new OrderBookingResponsesRequest(this.trading);
    }

    public CancelOrderListener createOrderCancellingResponsesRequest() {
        return new CancelOrderListener(this.trading);
    }

    public OrderEditingResponsesRequest createOrderEditingResponsesRequest() {
        return new OrderEditingResponsesRequest(this.trading);
    }

    public OrderUpdateHandler createOrdersRequest() {
        return new OrderUpdateHandler(this.trading);
    }

    public SoldanorListener createMarketSummaryRequest() {
        return new PriceFeedHandler(this.trading);
    }

    public SoldanorOrderListener createOrdersByTradeRequest() {
        return new SoldanorOrderListener(this.trading);
    }

    public BookedOrderListener createTradeBookingResponsesRequest() {
        return new BookedOrderListener(this.trading);
    }


    public TradeUpdateListener2 createTradesRequest() {
        return new TradeUpdateListener2(this.trading);
    }

    public final void subscribeAccountResources() throws PushConnException, PushServerException, PushUserException, SubscrException {
        // For example, accountId "A1" gives the item "PAPI.V1.ARs#A1".
        String itemName = "PAPI.V1.ARs#" + this.accountId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", AccountUpdateListener.ACCOUNT_FIELD_KEYS, false);
        subscriptionObject.setFieldSchema("PublicApiV1AccountResources");
        AccountUpdateListener accountUpdateListener = this.createAccountResourcesRequest();
        this.accountResourcesSub = this.session.subscribe(subscriptionObject, accountUpdateListener, true);
    }

    public final void subscribeMarketSummary(String instrument) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // A second request for the same instrument returns here without subscribing again. A null
        // instrument makes Hashtable throw NullPointerException.
        if (this.marketSummarySubs.get(instrument) != null) {
            return;
        }
        String itemName = "PAPI.V1.MS#" + instrument;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", PriceFeedHandler.fieldListKey, false);
        subscriptionObject.setFieldSchema("PublicApiV1MarketSummary");
        // one listener is shared by all market summary subscriptions
        if (this.marketSummaryRequest == null) {
            this.marketSummaryRequest = this.createMarketSummaryRequest();
        }
        // The handle is stored only after subscribe returns, so if subscribe throws, nothing is
        // recorded and a later call tries again.
        this.marketSummarySubs.put(instrument, this.session.subscribe(subscriptionObject, this.marketSummaryRequest, false));
    }

    public final void subscribeOrderBookingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OBRs#" + this.tradingId;
        // Response streams use DISTINCT, so each response arrives as its own event; state streams
        // such as orders and trades use MERGE and keep the latest field values.
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", OrderBookingResponsesRequest.fieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderBookingResponses");
        OrderBookingResponsesRequest orderBookingResponsesRequest = this.createOrderBookingResponsesRequest();
        this.orderBookingSub = this.session.subscribe(subscriptionObject, orderBookingResponsesRequest, true);
    }

    public final void subscribeOrderCancellingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OCRs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", CancelOrderListener.cancelFieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderCancellingResponses");
        CancelOrderListener cancelOrderListener = this.createOrderCancellingResponsesRequest();
        this.orderCancellingSub = this.session.subscribe(subscriptionObject, cancelOrderListener, true);
    }

    public final void subscribeOrderEditingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OERs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", OrderEditingResponsesRequest.fieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderEditingResponses");
        OrderEditingResponsesRequest orderEditingResponsesRequest = this.createOrderEditingResponsesRequest();
        this.orderEditingSub = this.session.subscribe(subscriptionObject, orderEditingResponsesRequest, true);
    }

    public final void subscribeOrders() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.Os#" + this.ownerId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", OrderUpdateHandler.subscriptionItem, false);
        subscriptionObject.setFieldSchema("PublicApiV1Orders");
        OrderUpdateHandler orderUpdateHandler = this.createOrdersRequest();
        this.ordersSub = this.session.subscribe(subscriptionObject, orderUpdateHandler, true);
    }

    public final void subscribeOrdersByTrade(String tradeId) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // Duplicates are detected by key, and the log message is built only when INFO is enabled.
        if (this.ordersByTradeSubs.containsKey(tradeId)) {
            if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                TradingUtilities.LOGGER.log(Level.INFO, "Already subscribed orders for trade " + tradeId);
            }
            return;
        }
        String itemName = "PAPI.V1.OBT#" + tradeId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", SoldanorOrderListener.orderFieldSchema, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrdersByTrade");
        // Unlike market summaries, each trade gets its own listener instance.
        SoldanorOrderListener orderListener = this.createOrdersByTradeRequest();
        // Stored only after subscribe returns; a failed subscribe leaves no entry, so the trade
        // can be retried.
        this.ordersByTradeSubs.put(tradeId, this.session.subscribe(subscriptionObject, orderListener, true));
    }

    public final void subscribeTradeBookingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.TBRs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", BookedOrderListener.fieldsKey, false);
        subscriptionObject.setFieldSchema("PublicApiV1TradeBookingResponses");
        BookedOrderListener bookedOrderListener = this.createTradeBookingResponsesRequest();
        this.tradeBookingSub = this.session.subscribe(subscriptionObject, bookedOrderListener, true);
    }

    public final void subscribeTrades() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.Ts#" + this.ownerId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", TradeUpdateListener2.fieldSignature, false);
        subscriptionObject.setFieldSchema("PublicApiV1Trades");
        TradeUpdateListener2 tradeUpdateListener = this.createTradesRequest();
        this.tradesSub = this.session.subscribe(subscriptionObject, tradeUpdateListener, true);
    }

    public final void unsubscribeMarketSummary(String instrument) throws PushConnException, PushServerException, SubscrException {
        // An unknown instrument is a no-op. The entry is removed only after unsubscribeTable
        // returns, so a failure leaves it mapped for a retry.
        IntegerBox integerBox = (IntegerBox)this.marketSummarySubs.get(instrument);
        if (integerBox != null) {
            this.session.unsubscribeTable(integerBox);
            this.marketSummarySubs.remove(instrument);
        }
    }

    // Quote monitoring of a trading session (BaseTradingSession).


    public BaseTradingSession app;

    public Map workspaceCache;

    public QuoteRegistry monitorStore;

    public QuoteRegistry retryStore;

    public BaseTask currentTask;

    public AppEnvironment2 services;

    public OrderEventListener2 monitorListener;

    public SubscriptionManager(BaseTradingSession baseTradingSession) {
        super();

        this.app = baseTradingSession;
        workspaceCache = new Hashtable();
        monitorStore = new QuoteRegistry();
        retryStore = new QuoteRegistry();
        services = AppEnvironment2.getInstance();
        // Dropped monitors are removed from both stores; updates are applied to the matching
        // workspace entry.
        monitorListener = new OrderEventListener2() {
            @Override
            public void onMonitorDropped(int i,byte byte0) {
                removeMonitor(i);
            }

            @Override
            public void onOrderUpdate(ShortCodeMessage shortcodemessage,int i) {
                updateWorkspaceData(shortcodemessage, i);
            }

        };
    }

    @SuppressWarnings( "unchecked" )
    public static void restorePushSources(UserWorkspaceStore userworkspacestore, BaseTradingSession baseTradingSession, WorkspaceModel workspacemodel) {
        // An existing router session already has its sources, so nothing is restored.
        if(baseTradingSession.getNftaRouter().getSession() != null) {
            return;
        }
        String json = userworkspacestore.getPreferences().getString("push_sources_preference", null);
        int prevProtocol = userworkspacestore.getPreferences().getInt("push_last_device_protocol", -1);
        // Stored sources are reused only if present and written under the current protocol;
        // otherwise the locale is sent instead.
        if (json == null || prevProtocol != LocaleFieldTable.defaultProtocol) {
            NotificationState.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
            return;
        }
        long timestamp = userworkspacestore.getPreferences().getLong("refresh_push_sources_ts", -1L);

        TimedItemList l = workspacemodel.getContext().getTimedItems();
        // Without timed items, the timestamp is treated as one past the stored one, so the locale
        // is always sent.
        long more = l != null ? l.getTimestamp() : timestamp + 1;
        // Stored sources older than the timed items are stale. With the default timestamp of -1,
        // any non-negative item timestamp forces the locale path.
        if (more > timestamp) {
            NotificationState.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
            return;
        }

        Object parsed = SerializableCodec.deserialize(json);
        if (parsed != null) {
            // The serialized value must be a PushSource array; any other type fails this cast.
            PushSource[] sources = (PushSource[]) parsed;
            // Copied into an ArrayList because Arrays.asList returns a fixed-size view.
            baseTradingSession.getNftaRouter().setSources(new ArrayList(Arrays.asList(sources)));
        } else {
            NotificationState.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
        }
    }

    public final void updateAlerts(boolean flag) {
        String s = AppEnvironment2.getInstance().getCallback().getSessionKey();
        AlertRequest lastalarm = null;
        if(!AppEnvironment2.getInstance().getCallback().getAlerts().isEmpty()) {
            // Every alert must be a TimedAlert. The first loop seeds lastTimed, and the second
            // keeps the latest trigger time.
            TimedAlert lastTimed = null;
            for(Iterator iterator = AppEnvironment2.getInstance().getCallback().getAlerts().iterator(); iterator.hasNext();) {
                TimedAlert at = (TimedAlert)(AlertRequest)iterator.next();
                if(at.getTriggerTime() != null) {
                    lastTimed = at;
                    break;
                }
            }

            for (Iterator iterator1 = AppEnvironment2.getInstance().getCallback().getAlerts().iterator(); iterator1.hasNext();) {
                TimedAlert timedalert = (TimedAlert)(AlertRequest)iterator1.next();
                if(timedalert.getTriggerTime() != null && timedalert.getTriggerTime().getTimeInMillis() > lastTimed.getTriggerTime().getTimeInMillis()) {
                    lastTimed = timedalert;
                }
            }

            long l = System.currentTimeMillis();
            // The window ends one hour (3600000 ms) after now.
            AppEnvironment2.getInstance().getCallback().getTriggeredIds().add(Integer.valueOf(Alert.requestTriggeredAlerts(s, lastTimed.getTriggerTime().getTimeInMillis(), l + 3600000L)));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(7, -app.getAppConfig().getContext().getSettings().getFirstDayOffset());
        }
        if(!AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().isEmpty()) {
            // Same two-pass search, over triggered alerts, by start time.
            for(Iterator iterator2 = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().iterator(); iterator2.hasNext();) {
                AlertRequest at = (AlertRequest)iterator2.next();
                if(at.getStartTime() != null) {
                    lastalarm = at;
                    break;
                }
            }

            for(Iterator iterator3 = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().iterator(); iterator3.hasNext();) {
                AlertRequest alert = (AlertRequest)iterator3.next();
                if(alert.getStartTime() != null && alert.getStartTime().getTimeInMillis() > lastalarm.getStartTime().getTimeInMillis()) {
                    lastalarm = alert;
                }
            }

            long l1 = System.currentTimeMillis();
            AppEnvironment2.getInstance().getCallback().getDeletedIds().add(Integer.valueOf(Alert.requestDeletedAlerts(s, lastalarm.getStartTime().getTimeInMillis(), l1)));
        } else {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.add(7, -app.getAppConfig().getContext().getSettings().getFirstDayOffset());
        }
        AlertManagerActivity.selectedTabIndex = Alert.requestActiveAlerts(s, flag);
    }

    public final MonitorEntry takeMonitor(int requestId) {
        MonitorEntry monitorentry;
        // Only the lookup is locked; a monitorStore entry stays registered.
        synchronized(monitorStore) {
            monitorentry = monitorStore.getEntryById(requestId);
        }
        // A retry entry is one-shot: it is removed as soon as it is taken.
        if(monitorentry == null) {
            monitorentry = retryStore.getEntryById(requestId);
            retryStore.removeById(requestId);
        }

        return monitorentry;
    }

    public Quote2 getWorkspace(int i) {
        synchronized(workspaceCache) {
            return (Quote2)workspaceCache.get(Integer.valueOf(i));
        }
    }

    @SuppressWarnings( "unchecked" )
    public Quote2 getOrCreateWorkspace(WorkspaceInstrument dataitem) {
        if(dataitem == null) {
            return null;
        }
        // Lookup and insert share one lock, so concurrent callers for the same instrument id get
        // the same Quote2.
        synchronized(workspaceCache) {
            Quote2 workspacectx = (Quote2)workspaceCache.get(Integer.valueOf(dataitem.getInstrumentId()));
            if(workspacectx == null) {
                workspacectx = new Quote2(dataitem);
                workspaceCache.put(Integer.valueOf(dataitem.getInstrumentId()), workspacectx);
            }
            return workspacectx;
        }
    }

    public final MonitorCallbacks getDataSource() {
        return AppUtils.hasDomainMismatch() ? app.getAppState() : app.getGlobalState();
    }

    @SuppressWarnings( "unchecked" )
    public final void updateWorkspaceData(ShortCodeMessage m, int i) {

        // Marked ready before any early return, so even dropped updates set it.
        PushDeviceManager.getInstance().setReady(true);
        MonitorEntry entry = takeMonitor(m.getType());
        if(entry == null || app.getSettings() == null) {
            return;
        }
        WorkspaceModel workspaceModel = app.getAppConfig();
        if(workspaceModel == null) {
            return;
        }

        Quote2 quote = entry.getQuote();
        WorkspaceInstrument dataitem = quote.getBasicQuote();
        SymbolNameResolver rr = null;

        // The resolver is created once per quote and then reused. A source of another type gets no
        // names and no commit.
        if(quote.getSource() == null) {
            ShortMapping errorHandler = services.getSession().getSettings();
            rr = new SymbolNameResolver(dataitem.getAttributes(), errorHandler);
            quote.setSource(rr);
        } else if(quote.getSource() instanceof SymbolNameResolver){
            rr = (SymbolNameResolver) quote.getSource();
        }

        if (rr!=null) {
            DateFormatter dateFormatter = workspaceModel.getContext().getDateFormatter();
            Map updates = rr.loadNames(m, i == 2, dataitem.getAllDecimals(), dateFormatter);
            if(updates != null) {
                if(updates.size() > 0) {
                    Set entrySet = updates.entrySet();
                    for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                        Map.Entry current = (Map.Entry) iterator.next();

                        short tag = (Short) current.getKey();
                        String value = (String) current.getValue();
                        Item loadedItem = dateFormatter.findItem(tag);
                        // Only tags whose item is selected in the formatter get a span.
                        if (loadedItem != null && loadedItem.isSelected()) {
                            quote.putSpan(tag, PriceFormatter.formatPriceSpans(value, -1));
                        }
                    }
                }
            }

            NumberFormatting2.trimExchangeSuffix(quote.getSource());

            WorkspaceDTO acc = entry.getAccount();
            if(acc != null) {
                NumberFormatting2.formatRecord(quote.getSource(), true, dataitem.getAllDecimals(),acc, dateFormatter);

                // With a positive position, the instrument name is replaced by the source's label
                // for tag 25.
                if(acc.getPosition() > 0) {
                    dataitem.setName(quote.getSource().labelOf((short)25));
                }
            }

            // Commits only after spans, trimming and record formatting are done.
            entry.commit();

        }
    }

    public final boolean removeMonitor(int requestId) {
        // takeMonitor already consumes a retry entry. The removes below also clear the
        // monitorStore side. Returns false for unknown ids.
        MonitorEntry entry = takeMonitor(requestId);
        if(entry == null) {
            return false;
        }

        entry.release();
        synchronized(monitorStore) {
            monitorStore.removeById(requestId);
        }
        synchronized(retryStore) {
            retryStore.removeById(requestId);
        }

        return true;
    }

    public final void restoreAlerts(boolean flag) {
        // Does nothing without a user name.
        if(app.getSettings().getUserName() != null) {
            AbstractBaseApplication.setCurrentLayoutMode(Alert.requestAllAlerts(app.getSettings().getUserName()));
            AbstractBaseApplication.setDefaultTabIndex(Alert.requestAlertTemplates(app.getSettings().getUserName()));
            Calendar calendar = Calendar.getInstance();
            calendar.add(7, -app.getAppConfig().getContext().getSettings().getFirstDayOffset());
            PushDeviceManager.getInstance().requestDevicesAsync(app.getSettings().getUserName(), AbstractBaseApplication.resolveUserKey());
            updateAlerts(flag);
            // Push sources are restored only when the router has no session.
            if(app.getNftaRouter().getSession() == null) {
                UserWorkspaceStore store = new UserWorkspaceStore(AbstractBaseApplication.appContext, app.getSettings());
                BaseTradingSession basetradingsession = app;
                restorePushSources(store, basetradingsession, basetradingsession.getAppConfig());
            }
        }
    }

    public final void refreshSessionData() {
        CalendarManager calendarManager = CalendarManager.getInstance();
        if(app.getAppConfig() != null && app.getAppConfig().getCalendarConfig() != null) {
            calendarManager.setContext(AbstractBaseApplication.appContext);
            calendarManager.refresh();
        }
    }

    public final void subscribeGlobalNews() {
        // Skipped only when a config exists with no parameters; a null config still subscribes.
        if(app.getAppConfig() != null && app.getAppConfig().getParameters().size() == 0) {
            return;
        } else {
            // Stopped first so a resubscribe does not leave a second global news monitor running.
            NewsMonitor.stopMonitor("App_global_news");
            // Monitors in real time unless the settings are delayed.
            NewsMonitor.monitorGlobalNews(null, !app.getSettings().isDelayed());
            return;
        }
    }

    @SuppressWarnings( "unchecked" )
    public final void resumeMonitoring() {
        Log.d(AlertManager.class.getName(), "resumeMonitoringQuotes: resumeMonitoringUser");

        List all;
        // Snapshot and clear under one lock. The task gets monitorStore back and re-registers the
        // entries.
        synchronized (monitorStore) {
            all = new ArrayList(monitorStore.getAllItems());
            monitorStore.clear();
        }
        if(all.size() > 0) {
            startTask(new QuoteMonitorTask(all, monitorStore, this.app.getGlobalState(), monitorListener));
        }
        subscribeGlobalNews();
        refreshSessionData();
        app.getChartEngine().resume();
    }

    public void monitorWorkspaces(List obj, Handler handler, WorkspaceDTO acc) {
        BaseQuoteSession session = (BaseQuoteSession) getDataSource();
        monitorWithRequest(session, obj, handler, acc);
    }

    @SuppressWarnings( "unchecked" )
    public final void monitorWithRequest(BaseQuoteSession session, List items, Handler handler, WorkspaceDTO account) {
        synchronized(retryStore) {
            for(int i = 0; i < items.size(); i++) {
                // request key is "<currency>|<symbol>"
                String key = ((Quote2)items.get(i)).getCurrency() + "|" + ((Quote2)items.get(i)).getSymbolName();
                // The returned request id is the key under which takeMonitor later finds this
                // entry.
                int requestId = session.requestWithLbHandler(key, monitorListener);
                retryStore.addEntry(key, (Quote2)items.get(i), handler, account, requestId);
            }
        }
        // Reset once per batch, after all requests are issued.
        session.reset();
    }

    @SuppressWarnings( "unchecked" )
    public void monitorList(List items, Handler listener, WorkspaceDTO account) {
        BaseQuoteSession session = app.getGlobalState();
        monitorWithRequest(session, items, listener, account);
    }

    @SuppressWarnings( "unchecked" )
    public void requestWorkspaceData(Handler listener, WorkspaceDTO account, List items) {
        MonitorCallbacks session = getDataSource();
        startRequest(listener, account, items, session, monitorListener);
    }

    @SuppressWarnings( "unchecked" )
    public void requestWorkspaces(Handler listener, WorkspaceDTO account, List items) {
        MonitorCallbacks session = app.getGlobalState();
        startRequest(listener, account, items, session, monitorListener);
    }

    @SuppressWarnings( "unchecked" )
    public final void startRequest(Handler handler, WorkspaceDTO account, List items, MonitorCallbacks source, OrderEventListener2 listener) {
        if(items.size() > 0) {
            startTask(new QuoteMonitorTask2(handler, account, items, monitorStore, source, listener));
        }
    }

    public final void startTask(BaseTask basetask) {
        // Only one task runs at a time: the previous one is cancelled before the new one is
        // submitted.
        if(currentTask != null) {
            currentTask.cancel();
        }
        currentTask = basetask;
        services.getExecutor().execute(currentTask);
    }

    public void stopMonitoring(Handler listener, List items) {
        // A set, so duplicate keys stop only once.
        Set alLI = new HashSet(items.size());
        for (Quote2 q : (List<Quote2>) items) {
            alLI.add(q.getBasicQuote().getFullKey());
        }
        MonitorCallbacks session = getDataSource();
        dispatchStop(listener, alLI, session);
    }

    @SuppressWarnings( "unchecked" )
    public void releaseMonitor(WorkspaceInstrument dataitem) {
        synchronized(monitorStore) {
            int id = dataitem.getInstrumentId();
            MonitorEntry monitorentry = monitorStore.getEntryById(id);

            // Unsubscribes only when no references remain; otherwise the entry stays.
            if(monitorentry != null && monitorentry.getRefCount() == 0) {
                BaseQuoteSession sessionstate = app.getGlobalState();
                sessionstate.setFlag(id, true);
                sessionstate.reset();
                monitorStore.removeById(id);
            }
        }
    }

    @SuppressWarnings( "unchecked" )
    public void stopMonitoringSet(Handler listener, Set items) {
        MonitorCallbacks session = app.getGlobalState();
        dispatchStop(listener, items, session);
    }

    public final void dispatchStop(Handler listener, Set items, MonitorCallbacks source) {
        // An entry may be in either store, so one stop task is submitted per store.
        StopQuoteMonitoringTask futuremonitortask = new StopQuoteMonitoringTask(listener, items, monitorStore, source);
        services.getExecutor().execute(futuremonitortask);
        StopQuoteMonitoringTask futuremonitortask1 = new StopQuoteMonitoringTask(listener, items, retryStore, source);
        services.getExecutor().execute(futuremonitortask1);
    }

    public void onInfoMessage(ConnectionEvent event) {

        if (event.getState() == 3) {
            // State 3 restores alerts with the flag set only when symbols exist. State 1 only
            // logs, and state 2 always restores with true.
            if (!app.getSettings().getSymbols().isEmpty()) {
                restoreAlerts(true);
            } else {
                restoreAlerts(false);
            }
        } else if (event.getState() == 1) {
            AndroidLogger.logInfo("AndroidMobile", "_______INFORMATION_DOING_RECONNECT");
        } else if (event.getState() == 2) {
            restoreAlerts(true);
            AndroidLogger.logInfo("AndroidMobile", "_______INFORMATION_RECONNECTED");
        }
        AndroidLogger.logInfo("AndroidMobile", "_______Information Message: " + event.getMessage());
    }

    public void onStateChange(ConnectionEvent event) {

        // Monitoring resumes before alerts are restored, and services are locked after.
        if (event.getState() == 3) {
            resumeMonitoring();
            if (!app.getSettings().getSymbols().isEmpty()) {
                restoreAlerts(true);
            } else {
                restoreAlerts(false);
            }
            services.setLocked(true);
        } else if (event.getState() != 1 && event.getState() == 2) {
            services.setLocked(true);
            app.getChartEngine().resume();
            restoreAlerts(true);
        }
    }
}
