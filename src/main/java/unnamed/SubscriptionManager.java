/*
 * Coordinates quote monitoring, alert refreshes and push-source setup for one trading session.
 * Quote subscriptions live in two registries: monitorStore, filled by the background tasks started
 * here, and retryStore, filled by monitorWithRequest; takeMonitor and removeMonitor consult both.
 * Every request made here uses monitorListener, which sends price messages to updateWorkspaceData
 * and byte events to removeMonitor. Only one task is kept in currentTask, and each startTask
 * cancels the one before it. Connection events drive restoreAlerts and resumeMonitoring.
 */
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SubscriptionManager {

    public final BaseTradingSession app;

    /**
     * Maps an instrument id, as an Integer, to its Quote2; both methods that read it lock on the
     * map itself.
     */
    public final Map workspaceCache;

    public final QuoteRegistry monitorStore;

    public final QuoteRegistry retryStore;

    /**
     * The most recently started task; startTask cancels it before replacing it.
     */
    public StoppableWorker currentTask;

    public final AppEnvironment2 services;

    /**
     * Passed to every quote request made here, so one callback serves entries in both stores.
     */
    public final PriceUpdateListener monitorListener;

    public SubscriptionManager(BaseTradingSession baseTradingSession) {
        super();

        this.app = baseTradingSession;
        workspaceCache = new Hashtable();
        monitorStore = new QuoteRegistry();
        retryStore = new QuoteRegistry();
        services = AppEnvironment2.getInstance();
        monitorListener = new PriceUpdateListener() {
            @Override
            public void onByteReceived(int i,byte byte0) {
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
        if(baseTradingSession.getNftaRouter().getSources() != null) {
            return;
        }
        String json = userworkspacestore.getPreferences().getString("push_sources_preference", null);
        int prevProtocol = userworkspacestore.getPreferences().getInt("push_last_device_protocol", -1);
        if (json == null || prevProtocol != LocaleFieldTable.defaultProtocol) {
            PushRequests.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
            return;
        }
        long timestamp = userworkspacestore.getPreferences().getLong("refresh_push_sources_ts", -1L);

        TimedItemList l = workspacemodel.getContext().getTimedItems();
        // Without a timed item list the value is forced past the stored time, which requests a
        // refresh: a stored -1 gives 0, and 0 is greater.
        long more = l != null ? l.getTimestamp() : timestamp + 1;
        if (more > timestamp) {
            PushRequests.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
            return;
        }

        // A null result falls through to a fresh locale request instead of setting sources.
        Object parsed = SerializableCodec.deserialize(json);
        if (parsed != null) {
            PushSource[] sources = (PushSource[]) parsed;
            baseTradingSession.getNftaRouter().setSources(new ArrayList(Arrays.asList(sources)));
        } else {
            PushRequests.sendLocale(Locale.getDefault(), baseTradingSession.getClientFactory());
        }
    }

    /**
     * Requests deleted alerts from the latest trigger time up to one hour after now, and triggered
     * alerts from the latest start time up to now, adding each returned request id to the
     * callback's lists. The id from the active-alert request, with flag forwarded, is then stored
     * as AlertManagerActivity.selectedTabIndex.
     */
    public final void updateAlerts(boolean flag) {
        String s = AppEnvironment2.getInstance().getCallback().getUserKey();
        AlertRequest lastalarm = null;
        if(!AppEnvironment2.getInstance().getCallback().getDeletedAlerts().isEmpty()) {
            TimedAlert lastTimed = null;
            for(Iterator iterator = AppEnvironment2.getInstance().getCallback().getDeletedAlerts().iterator(); iterator.hasNext();) {
                // Each deleted alert must be a TimedAlert, or this cast throws.
                TimedAlert at = (TimedAlert)(AlertRequest)iterator.next();
                if(at.getTriggerTime() != null) {
                    lastTimed = at;
                    break;
                }
            }

            for (Iterator iterator1 = AppEnvironment2.getInstance().getCallback().getDeletedAlerts().iterator(); iterator1.hasNext();) {
                TimedAlert timedalert = (TimedAlert)(AlertRequest)iterator1.next();
                // lastTimed is null only when no alert has a trigger time, and then the first
                // check fails before lastTimed is read. The loop ends with the latest trigger
                // time.
                if(timedalert.getTriggerTime() != null && timedalert.getTriggerTime().getTimeInMillis() > lastTimed.getTriggerTime().getTimeInMillis()) {
                    lastTimed = timedalert;
                }
            }

            long l = System.currentTimeMillis();
            if(lastTimed != null) {
                // The window ends 3600000 ms, one hour, after now.
                AppEnvironment2.getInstance().getCallback().getDeletedRequestIds().add(Integer.valueOf(Alert.requestDeletedAlerts(s, lastTimed.getTriggerTime().getTimeInMillis(), l + 3600000L)));
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(7, -app.getAppConfig().getContext().getFeed().getUpperBound());
        }
        if(!AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().isEmpty()) {
            for(Iterator iterator2 = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().iterator(); iterator2.hasNext();) {
                AlertRequest at = (AlertRequest)iterator2.next();
                if(at.getStartTime() != null) {
                    lastalarm = at;
                    break;
                }
            }

            for(Iterator iterator3 = AppEnvironment2.getInstance().getCallback().getTriggeredAlerts().iterator(); iterator3.hasNext();) {
                AlertRequest alert = (AlertRequest)iterator3.next();
                // As above, the first check guards lastalarm, which ends as the alert with the
                // latest start time.
                if(alert.getStartTime() != null && alert.getStartTime().getTimeInMillis() > lastalarm.getStartTime().getTimeInMillis()) {
                    lastalarm = alert;
                }
            }

            long l1 = System.currentTimeMillis();
            if(lastalarm != null) {
                AppEnvironment2.getInstance().getCallback().getTriggeredRequestIds().add(Integer.valueOf(Alert.requestTriggeredAlerts(s, lastalarm.getStartTime().getTimeInMillis(), l1)));
            }
        } else {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.add(7, -app.getAppConfig().getContext().getFeed().getUpperBound());
        }
        AlertManagerActivity.selectedTabIndex = Alert.requestActiveAlerts(s, flag);
    }

    /**
     * Entries found in monitorStore stay there, but an entry found in retryStore is removed, so it
     * is handed out once. If neither lookup finds the id, null is returned.
     */
    public final MonitorEntry takeMonitor(int requestId) {
        MonitorEntry monitorentry;
        synchronized(monitorStore) {
            monitorentry = monitorStore.getEntryById(requestId);
        }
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
        synchronized(workspaceCache) {
            Quote2 workspacectx = (Quote2)workspaceCache.get(Integer.valueOf(dataitem.getInstrumentId()));
            if(workspacectx == null) {
                workspacectx = new Quote2(dataitem);
                workspaceCache.put(Integer.valueOf(dataitem.getInstrumentId()), workspacectx);
            }
            return workspacectx;
        }
    }

    public final ValueLookup getDataSource() {
        // The app state is used when AppUtils reports a domain mismatch, and the global state
        // otherwise.
        return AppUtils.hasDomainMismatch() ? app.getAppState() : app.getGlobalState();
    }

    @SuppressWarnings( "unchecked" )
    public final void updateWorkspaceData(ShortCodeMessage m, int i) {

        // Marked ready before any check, so even messages that are then ignored count.
        PushDeviceManager.getInstance().setReady(true);
        // The message type is the request id under which the monitor entry was stored.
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

        // The name resolver is created once per quote and reused; a source of another type leaves
        // rr null and skips the whole update.
        if(quote.getSource() == null) {
            ShortMapping errorHandler = services.getSession().getSettings();
            rr = new SymbolNameResolver(dataitem.getAttributes(), errorHandler);
            quote.setSource(rr);
        } else if(quote.getSource() instanceof SymbolNameResolver){
            rr = (SymbolNameResolver) quote.getSource();
        }

        if (rr!=null) {
            DateFormatter dateFormatter = workspaceModel.getContext().getDateFormatter();
            // Keys are Short tags and values are formatted strings; only tags whose item the
            // formatter knows and has selected become price spans.
            Map updates = rr.loadNames(m, i == 2, dataitem.getAllDecimals(), dateFormatter);
            if(updates != null) {
                if(updates.size() > 0) {
                    Set entrySet = updates.entrySet();
                    for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                        Map.Entry current = (Map.Entry) iterator.next();

                        short tag = (Short) current.getKey();
                        String value = (String) current.getValue();
                        Item loadedItem = dateFormatter.findItem(tag);
                        if (loadedItem != null && loadedItem.isSelected()) {
                            quote.putSpan(tag, PriceFormatter.formatPriceSpans(value, -1));
                        }
                    }
                }
            }

            QuoteFieldFormatting.trimExchangeSuffix(quote.getSource());

            WorkspaceDTO acc = entry.getAccount();
            if(acc != null) {
                QuoteFieldFormatting.formatRecord(quote.getSource(), true, dataitem.getAllDecimals(),acc, dateFormatter);

                // For a positive position the instrument name is taken from label 25 of the
                // source.
                if(acc.getPosition() > 0) {
                    dataitem.setName(quote.getSource().labelOf((short)25));
                }
            }

            // commit runs only on the resolver path, after the spans and the record formatting are
            // done.
            entry.commit();

        }
    }

    /**
     * takeMonitor may already have dropped the retryStore entry. The entry is released and then
     * removed from both stores by id; an unknown id returns false.
     */
    public final boolean removeMonitor(int requestId) {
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

    /**
     * Does nothing until a user name is known. It then requests all alerts and the templates, the
     * push devices, the alert windows through updateAlerts, and the push sources if the router has
     * none yet.
     */
    public final void restoreAlerts(boolean flag) {
        if(app.getSettings().getUserName() != null) {
            AbstractBaseApplication.setCurrentLayoutMode(Alert.requestAllAlerts(app.getSettings().getUserName()));
            AbstractBaseApplication.setDefaultTabIndex(Alert.requestAlertTemplates(app.getSettings().getUserName()));
            Calendar calendar = Calendar.getInstance();
            calendar.add(7, -app.getAppConfig().getContext().getFeed().getUpperBound());
            PushDeviceManager.getInstance().requestDevicesAsync(app.getSettings().getUserName(), AbstractBaseApplication.resolveUserKey());
            updateAlerts(flag);
            if(app.getNftaRouter().getSources() == null) {
                UserWorkspaceStore store = new UserWorkspaceStore(AbstractBaseApplication.appContext, app.getSettings());
                BaseTradingSession basetradingsession = app;
                restorePushSources(store, basetradingsession, basetradingsession.getAppConfig());
            }
        }
    }

    public final void refreshSessionData() {
        CalendarManager calendarManager = CalendarManager.getInstance();
        // Runs only when a config with an account exists.
        if(app.getAppConfig() != null && app.getAppConfig().getContext().getAccount() != null) {
            calendarManager.init(AbstractBaseApplication.appContext);
            calendarManager.triggerRefresh();
        }
    }

    public final void subscribeGlobalNews() {
        // Skips only when a config exists and has no parameters; with no config it still
        // subscribes. Stopping the named monitor first keeps a single global news subscription,
        // and the second argument is true unless the settings are delayed.
        if(app.getAppConfig() != null && app.getAppConfig().getParameters().size() == 0) {
            return;
        } else {
            NewsMonitor.stopMonitor("App_global_news");
            NewsMonitor.monitorGlobalNews(null, !app.getSettings().isDelayed());
            return;
        }
    }

    @SuppressWarnings( "unchecked" )
    public final void resumeMonitoring() {
        Log.d(AlertManager.class.getName(), "resumeMonitoringQuotes: resumeMonitoringUser");

        List all;
        synchronized (monitorStore) {
            all = new ArrayList(monitorStore.getAllItems());
            monitorStore.clear();
        }
        if(all.size() > 0) {
            startTask(new QuoteMonitorTask(all, monitorStore, this.app.getGlobalState(), monitorListener));
        }
        subscribeGlobalNews();
        refreshSessionData();
        app.getChartEngine().dispatchPending();
    }

    public void monitorWorkspaces(List obj, Handler handler, WorkspaceDTO acc) {
        // getDataSource must return a BaseQuoteSession here, or the cast throws.
        BaseQuoteSession session = (BaseQuoteSession) getDataSource();
        monitorWithRequest(session, obj, handler, acc);
    }

    @SuppressWarnings( "unchecked" )
    public final void monitorWithRequest(BaseQuoteSession session, List items, Handler handler, WorkspaceDTO account) {
        synchronized(retryStore) {
            for(int i = 0; i < items.size(); i++) {
                // request key is "<currency>|<symbol>"
                String key = ((Quote2)items.get(i)).getCurrency() + "|" + ((Quote2)items.get(i)).getSymbolName();
                // An item with currency EUR and symbol ABC is requested as EUR|ABC; the returned
                // id is what monitorListener later reports.
                int requestId = session.requestWithPriceHandler(key, monitorListener);
                retryStore.addEntry(key, (Quote2)items.get(i), handler, account, requestId);
            }
        }
        session.reset();
    }

    @SuppressWarnings( "unchecked" )
    public void monitorList(List items, Handler listener, WorkspaceDTO account) {
        BaseQuoteSession session = app.getGlobalState();
        monitorWithRequest(session, items, listener, account);
    }

    @SuppressWarnings( "unchecked" )
    public void requestWorkspaceData(Handler listener, WorkspaceDTO account, List items) {
        ValueLookup session = getDataSource();
        startRequest(listener, account, items, session, monitorListener);
    }

    @SuppressWarnings( "unchecked" )
    public void requestWorkspaces(Handler listener, WorkspaceDTO account, List items) {
        ValueLookup session = app.getGlobalState();
        startRequest(listener, account, items, session, monitorListener);
    }

    @SuppressWarnings( "unchecked" )
    public final void startRequest(Handler handler, WorkspaceDTO account, List items, ValueLookup source, PriceUpdateListener listener) {
        // An empty list starts no task and leaves any running task alone.
        if(items.size() > 0) {
            startTask(new QuoteListMonitorTask(handler, account, items, monitorStore, source, listener));
        }
    }

    public final void startTask(StoppableWorker basetask) {
        // Cancelling first keeps at most one task in currentTask; the new task runs on the shared
        // executor.
        if(currentTask != null) {
            currentTask.cancel();
        }
        currentTask = basetask;
        services.getExecutor().execute(currentTask);
    }

    public void stopMonitoring(Handler listener, List items) {
        // Items must be Quote2; their full keys make up the set of subscriptions to stop.
        Set alLI = new HashSet(items.size());
        for (Quote2 q : (List<Quote2>) items) {
            alLI.add(q.getBasicQuote().getFullKey());
        }
        ValueLookup session = getDataSource();
        dispatchStop(listener, alLI, session);
    }

    @SuppressWarnings( "unchecked" )
    public void releaseMonitor(WorkspaceInstrument dataitem) {
        // An entry is dropped only when its reference count is zero; the id is flagged on the
        // global state and the state reset before removal.
        synchronized(monitorStore) {
            int id = dataitem.getInstrumentId();
            MonitorEntry monitorentry = monitorStore.getEntryById(id);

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
        ValueLookup session = app.getGlobalState();
        dispatchStop(listener, items, session);
    }

    public final void dispatchStop(Handler listener, Set items, ValueLookup source) {
        // One stop task per store, both run on the executor, so matching entries are stopped in
        // monitorStore and retryStore alike.
        StopQuoteMonitoringTask futuremonitortask = new StopQuoteMonitoringTask(listener, items, monitorStore, source);
        services.getExecutor().execute(futuremonitortask);
        StopQuoteMonitoringTask futuremonitortask1 = new StopQuoteMonitoringTask(listener, items, retryStore, source);
        services.getExecutor().execute(futuremonitortask1);
    }

    public void onInfoMessage(ConnectionEvent event) {

        // State 3 restores alerts with the flag true when symbolCounts has entries; state 2
        // restores with true; state 1 only logs. The message is logged in every case.
        if (event.getState() == 3) {
            if (!app.getSettings().symbolCounts.isEmpty()) {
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

        // State 3 restarts quote monitoring before restoring alerts; state 2 replays pending chart
        // requests and restores alerts. Both set the services lock, and other states change
        // nothing.
        if (event.getState() == 3) {
            resumeMonitoring();
            if (!app.getSettings().symbolCounts.isEmpty()) {
                restoreAlerts(true);
            } else {
                restoreAlerts(false);
            }
            services.setLocked(true);
        } else if (event.getState() != 1 && event.getState() == 2) {
            services.setLocked(true);
            app.getChartEngine().dispatchPending();
            restoreAlerts(true);
        }
    }
}
