package unnamed;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;
import com.veldefen.news.framework.model.send.source.HeadlineFormat;
import com.veldefen.news.framework.model.send.source.SourceFactory;
import com.veldefen.news.framework.requests.model.AdvancedSearchRequestModel;
import com.veldefen.news.framework.requests.model.BaseNewsRequestModel;
import com.veldefen.news.framework.requests.model.MonitorRequestModel;
import com.veldefen.news.framework.requests.model.NewsSourcesInfoRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine under RequestRouter. It turns monitor tasks, timeline searches and source
 * subscriptions into NewsRequestManager requests and hands the answers back to each listener
 * under the engine id that its registration got. Monitor registrations stay until cancelled;
 * searches and source subscriptions end with their answer.
 */
public class RequestEngine implements NewsRequestManager.MonitorCallback, NewsRequestManager.SearchCallback,
        NewsRequestManager.SourcesCallback {

    public final NewsRequestManager core;

    /** Monitor registrations (RequestSession) and pending searches (ConfiguredTask). */
    public final List<ObjectRegistry> registries = new ArrayList<ObjectRegistry>();

    /** Holders of the source lists, by name, kept once their lists arrived. */
    public final Map<String, NamedListHolder> holders = new HashMap<String, NamedListHolder>();

    /** Pending source subscriptions by the manager's ticket. */
    public final Map<Integer, List<SourceSubscription>> subscriptions = new HashMap<Integer, List<SourceSubscription>>();

    public RequestEngine(NewsRequestManager core) {
        this.core = core;
    }

    /** Ids come from the manager's counter, so they never clash with its tickets. */
    public int nextRequestId() {
        return core.allocateId();
    }

    /**
     * A monitor pushes only new headlines, so a task that starts a new monitor has its first page
     * fetched with a search; an equal task already registered shares the running monitor.
     */
    public synchronized boolean needsEngineRequest(ContextualTask task, String name) {
        return findRegistration(task) == null;
    }

    /**
     * Registers the task's monitor and returns its engine id, or 0 when the manager refuses the
     * request (its query does not encode). An equal task shares the running monitor.
     */
    public synchronized int registerRequest(ContextualTask task) {
        ObjectRegistry registry = findRegistration(task);
        if (registry != null) {
            int engineId = nextRequestId();
            registry.addEntry(task.getSource(), engineId);
            return engineId;
        }

        MonitorRequestModel model = new MonitorRequestModel(buildSource(task.getItems()), task.getKeyword());
        int ticket = core.submitRequest(new IndexedRequest(model, task.getCount()), this);
        if (ticket == 0) {
            return 0;
        }

        int engineId = nextRequestId();
        registries.add(new RequestSession(new NewsRequestWrapper(model, this, ticket), task.getSource(), engineId, task));
        return engineId;
    }

    /**
     * Sends a search for the request's name, filters, keywords and window; the answer goes to the
     * request's source under the returned engine id.
     */
    public synchronized int addRequest(EngineRequest req) {
        AdvancedSearchQuery query = new AdvancedSearchQuery(req.getKeywords(), req.getOrderBy());
        NewsSearchRequest search = new NewsSearchRequest(query, buildSource(req.getItems()), req.getKeyword(),
                req.getCount(), req.getSince(), req.getTimestamp());
        AdvancedSearchRequestModel model = new AdvancedSearchRequestModel(search);

        int engineId = nextRequestId();
        int ticket = core.submitTypedRequest(new NewsRequest(model), this);
        if (ticket != 0) {
            registries.add(new ConfiguredTask(req, req.getSource(), engineId, new NewsRequestWrapper(model, this, ticket)));
        }
        return ticket != 0 ? engineId : 0;
    }

    /**
     * Drops the listener registered under the engine id; the manager's request goes when no
     * registration uses its ticket any more.
     */
    public synchronized void cancelRequest(int engineId) {
        for (ObjectRegistry registry : new ArrayList<ObjectRegistry>(registries)) {
            if (!registry.hasEntry(engineId)) {
                continue;
            }
            List<ObjectRegistry.Entry> entries = registry.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getCode() == engineId) {
                    entries.remove(i);
                    break;
                }
            }
            if (entries.isEmpty()) {
                release(registry);
            }
        }
    }

    public synchronized NamedListHolder findEntry(String name) {
        return holders.get(name);
    }

    /**
     * Asks for the sources of the holder's name: limit is the search type (1 by source, 2 by
     * type), entries the provider names and chunk the type filters.
     */
    public synchronized void subscribe(AlertResultListener cb, NamedListHolder holder, int limit, String[] entries, List chunk) {
        NewsRequestSpec source = new NewsRequestSpec(new NewsSourcesQuery(chunk, limit, entries), buildSource(null), holder.getName());
        int ticket = core.submitTypedRequest(new NewsRequest(new NewsSourcesInfoRequestModel(source)), this);
        if (ticket == 0) {
            cb.onAlertError(0, holder.getName());
            return;
        }

        List<SourceSubscription> list = subscriptions.get(ticket);
        if (list == null) {
            list = new ArrayList<SourceSubscription>();
            subscriptions.put(ticket, list);
        }
        list.add(new SourceSubscription(cb, holder));
    }

    // Answers from the manager ======================================================================

    @Override
    public void onMonitorList(List<SymbolDescriptor> results, HeadlineFormat format, int ticket, boolean sortedByPopularity) {
        for (ObjectRegistry.Entry entry : entriesOf(ticket, false)) {
            ((SeriesListener) entry.getValue()).onItemsUpdated((List) results, entry.getCode());
        }
    }

    @Override
    public void onMonitorItem(SymbolDescriptor result, HeadlineFormat format, int ticket, boolean sortedByPopularity) {
        // Only extended headlines are TaggedItems.
        if (!(result instanceof TaggedItem)) {
            return;
        }
        for (ObjectRegistry.Entry entry : entriesOf(ticket, false)) {
            ((SeriesListener) entry.getValue()).onSeriesChanged((TaggedItem) result, sortedByPopularity, entry.getCode());
        }
    }

    @Override
    public void onSearchResults(List<? extends SymbolDescriptor> results, HeadlineFormat format, int ticket) {
        for (ObjectRegistry.Entry entry : entriesOf(ticket, true)) {
            ((SeriesListener) entry.getValue()).onItemsUpdated((List) results, entry.getCode());
        }
    }

    @Override
    public void onSourcesResults(List<SourcesBySource> bySource, List<SourcesByType> byType, int ticket) {
        List<SourceSubscription> list;
        synchronized (this) {
            list = subscriptions.remove(ticket);
            if (list == null) {
                return;
            }
            for (SourceSubscription s : list) {
                if (bySource != null || byType != null) {
                    s.holder.setPrimaryList(bySource);
                    s.holder.setSecondaryList(byType);
                    holders.put(s.holder.getName(), s.holder);
                }
            }
        }

        for (SourceSubscription s : list) {
            if (s.holder.hasLists()) {
                List loaded = new ArrayList();
                loaded.add(s.holder);
                s.callback.onAlertsLoaded(loaded, ticket);
            } else {
                s.callback.onAlertError(0, s.holder.getName());
            }
        }
    }

    /**
     * The manager is done with the ticket. Searches and subscriptions still waiting got no answer:
     * their listeners hear the request is unavailable.
     */
    @Override
    public void onRequestSuccess(int ticket, BaseNewsRequestModel baseNewsRequestModel) {
        for (ObjectRegistry.Entry entry : entriesOf(ticket, true)) {
            ((SeriesListener) entry.getValue()).onIndexSelected(entry.getCode());
        }

        List<SourceSubscription> list;
        synchronized (this) {
            list = subscriptions.remove(ticket);
        }
        if (list != null) {
            for (SourceSubscription s : list) {
                s.callback.onAlertError(0, s.holder.getName());
            }
        }
    }

    /** Reached only while a request is submitted; the submit then returns 0 and nothing is kept. */
    @Override
    public void onRequestError(Exception error, BaseNewsRequestModel baseNewsRequestModel) {
        error.printStackTrace();
    }

    // Helpers =========================================================================================

    /**
     * The headline source of the filter entries (FilterQuery): one attribute set per filter, or one
     * blank set when there is none.
     */
    public final HeadlineSource buildSource(List filters) {
        SourceFactory factory = SourceFactory.getInstance();
        HeadlineSource source = factory.createParser();

        if (filters == null || filters.isEmpty()) {
            source.attach(factory.createSerializer());
            return source;
        }

        for (Object o : filters) {
            FilterQuery filter = (FilterQuery) o;
            JsonEventListener attributes = factory.createSerializer();
            attributes.onItemsLoaded(filter.getSources());
            attributes.onItemsChanged(filter.getTypes());
            attributes.onError(filter.getLanguage());
            for (Object t : filter.getFilterList()) {
                FilterQuery.Term term = (FilterQuery.Term) t;
                attributes.onMessage(term.getLabel(), term.getType(), term.getSymbol());
            }
            source.attach(attributes);
        }
        return source;
    }

    /** The monitor registration of an equal task, or null. */
    public final ObjectRegistry findRegistration(ContextualTask task) {
        for (ObjectRegistry registry : registries) {
            if (registry instanceof RequestSession && task.equals(registry.owner)) {
                return registry;
            }
        }
        return null;
    }

    /**
     * The listener entries of the registries answered through the ticket. With oneShot the
     * searches among them are removed and their entries returned; else the monitors' entries.
     */
    public final synchronized List<ObjectRegistry.Entry> entriesOf(int ticket, boolean oneShot) {
        List<ObjectRegistry.Entry> result = new ArrayList<ObjectRegistry.Entry>();
        for (ObjectRegistry registry : new ArrayList<ObjectRegistry>(registries)) {
            if (registry.findHandler(ticket) == null || (registry instanceof ConfiguredTask) != oneShot) {
                continue;
            }
            result.addAll(registry.getEntries());
            if (oneShot) {
                registries.remove(registry);
            }
        }
        return result;
    }

    /** Removes the registry and ends its manager requests that no other registry uses. */
    public final void release(ObjectRegistry registry) {
        registries.remove(registry);
        for (NewsRequestWrapper handler : registry.getHandlers()) {
            boolean shared = false;
            for (ObjectRegistry other : registries) {
                if (other.findHandler(handler.getRequestId()) != null) {
                    shared = true;
                    break;
                }
            }
            if (!shared) {
                core.removeListener(handler.getRequestId(), this);
            }
        }
    }

    /** A source subscription waiting for its lists. */
    public static class SourceSubscription {
        public final AlertResultListener callback;
        public final NamedListHolder holder;

        public SourceSubscription(AlertResultListener callback, NamedListHolder holder) {
            this.callback = callback;
            this.holder = holder;
        }
    }
}
