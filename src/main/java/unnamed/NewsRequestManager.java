/*
 * Tracks news requests sent through a SymbolTable client and routes the records that come back to
 * the registered callbacks. submitRequest (monitor requests) and submitTypedRequest (sourced
 * requests) register each request under a client-assigned id and give the caller a separate
 * ticket. An equal pending request is reused and just gains the new callback. The RecordFilter
 * methods handle inbound records: matchesAll and isHidden remove the entry and deliver a final
 * result, while matches and matchesAny keep monitor entries for repeated updates. Access to the
 * requests map goes through lock.
 */
package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;
import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;
import com.veldefen.news.framework.model.send.source.HeadlineFormat;
import com.veldefen.news.framework.requests.model.AdvancedSearchRequestModel;
import com.veldefen.news.framework.requests.model.BaseNewsRequestModel;
import com.veldefen.news.framework.requests.model.BaseNewsRequestModel.Type;
import com.veldefen.news.framework.requests.model.MonitorRequestModel;
import com.veldefen.news.framework.requests.model.NewsSourcesInfoRequestModel;
import com.veldefen.news.framework.requests.model.SourcedRequestModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequestManager implements RecordFilter {

    /**
     * Issues the request ids that key the requests map; removeListener also calls it to release an
     * id once its entry has no listeners left.
     */
    public final SymbolTable client;
    /**
     * Maps client request id to RequestEntry; it is read by key (get, removeIndex), by value
     * (removeValue), and scanned for tickets and duplicate requests.
     */
    public final TwoWayMap requests;
    /**
     * Guards requests and each entry's listener set; nested synchronized blocks, as when the
     * submit methods call findEntryByRequest, work because Java monitors are reentrant.
     */
    public final Object lock;

    /**
     * Tickets start at 1, so the 0 returned after an encoding error never matches a real ticket.
     */
    public final AtomicInteger nextId = new AtomicInteger(1);

    public NewsRequestManager(SymbolTable client) {
        this.client = client;
        lock = new Object();
        requests = new TwoWayMap();
    }

    /**
     * Two requests match only if they are the same concrete class, their models report the same
     * type and the models are equal; a null argument throws NullPointerException.
     */
    public final boolean isSameRequest(PagedNewsRequest req1, PagedNewsRequest req2) {
        if (!req1.getClass().getName().equals(req2.getClass().getName())) {
            return false;
        }

        BaseNewsRequestModel baseNewsRequestModel1 = req1.getRequest();
        BaseNewsRequestModel baseNewsRequestModel2 = req2.getRequest();

        if (baseNewsRequestModel1.getType() != baseNewsRequestModel2.getType()) {
            return false;
        }

        return baseNewsRequestModel1.equals(baseNewsRequestModel2);
    }

    /**
     * The request must carry a MonitorRequestModel, or the cast throws ClassCastException. Returns
     * the existing ticket for an equal pending request, 0 after an encoding failure (the callback
     * is told of the error), or otherwise a fresh ticket.
     */
    public int submitRequest(IndexedRequest request, MonitorCallback callback) {
        synchronized (lock) {
            RequestEntry entry = findEntryByRequest(request);

            if (entry != null) {
                entry.addListener(callback);
                return entry.ticket;
            }

            MonitorRequestModel monitoredRequest = (MonitorRequestModel) request.getRequest();
            String queryJSON = null;
            try {
                queryJSON = monitoredRequest.getQuery().encode();
            } catch (EncodingException e) {
                e.printStackTrace();
                callback.onRequestError(e, monitoredRequest);
                return 0;
            }

            // The client id is keyed by the encoded query and label joined with '|', for example
            // '{"q":"x"}' and label L give '{"q":"x"}|L', plus the request's index. The returned
            // id is stored on the request with setPage and becomes the entry key.
            int request_id = client.putId(queryJSON + "|" + monitoredRequest.getLabel(), request.getIndex());

            request.setPage(request_id);

            entry = new RequestEntry(request, callback);
            entry.key = request_id;
            // Callers only ever see the ticket; the key is what inbound record callbacks pass as
            // request_id.
            entry.ticket = allocateId();

            requests.put(request_id, entry);

            return entry.ticket;
        }
    }

    /**
     * Same flow as submitRequest, for a request whose model is a SourcedRequestModel. Here the id
     * comes from lookupId on an OrderRecord that describes the query.
     */
    public int submitTypedRequest(NewsRequest request, RequestCallback callback) {
        synchronized (lock) {
            RequestEntry entry = findEntryByRequest(request);

            if (entry != null) {
                entry.addListener(callback);
                return entry.ticket;
            }

            SourcedRequestModel sourcedRequestModel = (SourcedRequestModel) request.getRequest();

            String queryJSON = null;
            String searchQueryJSON = null;
            try {
                queryJSON = sourcedRequestModel.getQuery().encode();
                searchQueryJSON = sourcedRequestModel.getSearchQuery().toJson();
            } catch (EncodingException e) {
                e.printStackTrace();
                callback.onRequestError(e, sourcedRequestModel);
                return 0;
            }

            // Page size and offset are packed into level and amount, next to the query|label title
            // and the search query JSON subtitle, so they take part in the client's lookup.
            OrderRecord record = OrderRecord.builder().title(queryJSON + "|" + sourcedRequestModel.getLabel()).subtitle(searchQueryJSON).flags((byte) 0).level(sourcedRequestModel.getPageSize()).timestamp(sourcedRequestModel.getTimestamp()).amount(sourcedRequestModel.getOffset()).build();

            int request_id = this.client.lookupId(record);

            request.setPage(request_id);

            entry = new RequestEntry(request, callback);
            entry.key = request_id;
            entry.ticket = allocateId();

            requests.put(request_id, entry);

            return entry.ticket;
        }
    }

    /**
     * Listener type for SIMPLE_NEWS_SEARCH and ADVANCED_NEWS_SEARCH results; matchesAll casts
     * every listener of such an entry to this interface.
     */
    public interface SearchCallback extends RequestCallback {
        void onSearchResults(List<? extends SymbolDescriptor> results, HeadlineFormat format, int ticket);
    }

    /**
     * Listeners of MONITOR entries must implement this: matchesAny calls onMonitorList with a
     * batch, matches calls onMonitorItem per record, and the entry stays registered between
     * updates.
     */
    public interface MonitorCallback extends RequestCallback {
        void onMonitorList(List<SymbolDescriptor> results, HeadlineFormat format, int ticket, boolean sortedByPopularity);

        void onMonitorItem(SymbolDescriptor result, HeadlineFormat format, int ticket, boolean sortedByPopularity);
    }

    /**
     * Receives NEWS_SOURCES_INFO results; at most one of the two lists is non-null, chosen by the
     * query's search type, and both are null on a parse failure or an empty array.
     */
    public interface SourcesCallback extends RequestCallback {
        void onSourcesResults(List<SourcesBySource> bySource, List<SourcesByType> byType, int ticket);
    }

    /**
     * Within this class, onRequestError fires only for encoding failures during submit, and
     * onRequestSuccess only when isHidden completes an entry.
     */
    public interface RequestCallback {
        void onRequestError(Exception error, BaseNewsRequestModel baseNewsRequestModel);
        void onRequestSuccess(int ticket, BaseNewsRequestModel baseNewsRequestModel);
    }

    /**
     * One pending request with every callback waiting on it; listeners is a set, so adding the
     * same callback twice keeps one copy, and null callbacks are ignored.
     */
    public static class RequestEntry {
        public PagedNewsRequest request;
        public int ticket;
        public Set listeners;
        /**
         * Client request id this entry is stored under in requests; ticket is the id the caller
         * holds.
         */
        public int key;

        public RequestEntry(PagedNewsRequest request, RequestCallback input_listener) {
            this.listeners = new HashSet();
            this.request = request;

            if (input_listener != null) this.listeners.add(input_listener);
        }

        public void addListener(RequestCallback listener) {
            if (listener != null) this.listeners.add(listener);
        }

        public boolean hasListeners() {
            return !this.listeners.isEmpty();
        }

        public void removeListener(RequestCallback listener) {
            this.listeners.remove(listener);
        }
    }

    /**
     * AtomicInteger keeps ids unique even when called outside lock; after Integer.MAX_VALUE the
     * counter wraps to negative values.
     */
    public int allocateId() {
        return nextId.getAndIncrement();
    }

    /**
     * Treats the id as finished: it removes the entry and tells each listener onRequestSuccess.
     * The loop runs outside the lock, but a removed entry can no longer be found by the submit
     * methods or removeListener, so its set no longer changes. Returns false for an unknown id.
     */
    @Override
    public boolean isHidden(int request_id) {
        RequestEntry entry = this.take(request_id);

        if (entry != null) {
            for (RequestCallback listener : (Set<RequestCallback>) entry.listeners) {
                listener.onRequestSuccess(entry.ticket, entry.request.getRequest());
            }
        }

        return entry != null;
    }

    /**
     * Delivers a batch of monitor updates without removing the entry, so the monitor keeps
     * receiving records. The listener set is copied under lock because submit and removeListener
     * may change it at the same time. A non-monitor entry throws RuntimeException; an unknown id
     * returns false.
     */
    @Override
    public boolean matchesAny(OrderDetails[] rec, int request_id) {
        RequestEntry entry = getEntry(request_id);
        if (entry == null) {
            return false;
        }

        Type requestType = entry.request.getRequestType();
        if (requestType == Type.MONITOR) {
            List<RequestCallback> listeners;
            synchronized (lock) {
                listeners = new ArrayList<>(entry.listeners);
            }
            BaseNewsRequestModel baseNewsRequestModel = entry.request.getRequest();
            String label = baseNewsRequestModel.getLabel();
            HeadlineFormat headlineFormat = baseNewsRequestModel.getQuery().getFormat();
            List<SymbolDescriptor> info = new ArrayList<>();
            boolean sortedByPopularity = false;

            // A record that fails to parse into a TaggedItem is logged and left out, so the list
            // can be shorter than rec; for example, 3 records with one bad one give 2 items.
            if (headlineFormat == HeadlineFormat.JSON_EXTENDED) {
                for (OrderDetails details : rec) {
                    try {
                        info.add(new TaggedItem(details, label));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Popularity ordering is reported only for advanced searches in JSON_EXTENDED
                // format; every other case passes false.
                if (baseNewsRequestModel.getType() ==
                        Type.ADVANCED_NEWS_SEARCH) {
                    AdvancedSearchRequestModel advancedSearchRequestModel = (AdvancedSearchRequestModel) baseNewsRequestModel;
                    sortedByPopularity = advancedSearchRequestModel.getSearchQuery().getOrderBy() == AdvancedSearchQuery.ResultsOrderBy.POPULARITY;
                }
            }

            for (RequestCallback listener : listeners) {
                ((MonitorCallback) listener).onMonitorList(info, headlineFormat, entry.ticket, sortedByPopularity);
            }

            return true;
        } else {
            throw new RuntimeException("Received update event for a non-monitored request");
        }
    }

    /**
     * Handles a one-shot result: the entry is removed first, so a repeated delivery for the same
     * id returns false. Types other than sources info and the two search types still consume the
     * entry and return true without calling any listener.
     */
    @Override
    public boolean matchesAll(OrderDetails[] res, int request_id) {
        RequestEntry entry = take(request_id);

        if (entry != null) {
            BaseNewsRequestModel baseNewsRequestModel = entry.request.getRequest();
            Type typ = baseNewsRequestModel.getType();

            if (typ == Type.NEWS_SOURCES_INFO) {
                NewsSourcesInfoRequestModel newsSourcesInfoRequestModel = (NewsSourcesInfoRequestModel) baseNewsRequestModel;
                NewsSourcesQuery searchRequest = (NewsSourcesQuery) newsSourcesInfoRequestModel.getSearchQuery();
                int searchType = searchRequest.getSearchType();

                List<SourcesBySource> by_source_list = null;
                List<SourcesByType> by_type_list = null;

                try {
                    // The sources payload is a JSON array held in the name of the first record; an
                    // empty res throws ArrayIndexOutOfBoundsException, which this catch does not
                    // handle.
                    JSONArray arr = new JSONArray(res[0].getName());

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        // Search type 1 fills by_source_list and 2 fills by_type_list. Other
                        // values leave null lists for the listeners; so does a parse failure,
                        // which the listeners report as an error.
                        if (searchType == 1) {
                            if (by_source_list == null) {
                                by_source_list = new ArrayList<>();
                            }
                            by_source_list.add(new SourcesBySource(obj));
                        } else if (searchType == 2) {
                            if (by_type_list == null) {
                                by_type_list = new ArrayList<>();
                            }
                            by_type_list.add(new SourcesByType(obj));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    by_source_list = null;
                    by_type_list = null;
                }

                // Return the results to all listeners
                for (RequestCallback listener : (Set<RequestCallback>) entry.listeners) {
                    ((SourcesCallback) listener).onSourcesResults(by_source_list, by_type_list, entry.ticket);
                }
            } else if ((typ == Type.SIMPLE_NEWS_SEARCH) || (typ == Type.ADVANCED_NEWS_SEARCH)) {
                List<? extends SymbolDescriptor> info;

                HeadlineFormat headlineFormat = baseNewsRequestModel.getQuery().getFormat();

                // JSON_EXTENDED records become TaggedItem objects, and any that fail to parse are
                // skipped; other formats become TaggedTask objects, built without a parse step.
                if (headlineFormat == HeadlineFormat.JSON_EXTENDED) {
                    info = new ArrayList<>();

                    for (OrderDetails details : res) {
                        try {
                            ((List) info).add(new TaggedItem(details, baseNewsRequestModel.getLabel()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for (RequestCallback listener : (Set<RequestCallback>) entry.listeners) {
                        ((SearchCallback) listener).onSearchResults(info, headlineFormat, entry.ticket);
                    }
                } else {
                    info = new ArrayList<>();

                    for (OrderDetails details : res) {
                        ((List) info).add(new TaggedTask(details, baseNewsRequestModel.getLabel()));
                    }

                    for (RequestCallback listener : (Set<RequestCallback>) entry.listeners) {
                        ((SearchCallback) listener).onSearchResults(info, headlineFormat, entry.ticket);
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Single-record form of matchesAny for monitor entries. If the record fails JSON parsing, no
     * listener is called, yet the method still returns true because the id was recognised.
     */
    @Override
    public boolean matches(OrderDetails res, int request_id) {
        RequestEntry entry = getEntry(request_id);

        if (entry == null) {
            return false;
        }

        if (entry.request.getRequestType() == Type.MONITOR) {
            List<RequestCallback> listeners;
            synchronized (lock) {
                listeners = new ArrayList<>(entry.listeners);
            }
            BaseNewsRequestModel baseNewsRequestModel = entry.request.getRequest();
            String label = baseNewsRequestModel.getLabel();
            HeadlineFormat headlineFormat = baseNewsRequestModel.getQuery().getFormat();
            boolean sortedByPopularity = false;

            SymbolDescriptor info;

            if (headlineFormat == HeadlineFormat.JSON_EXTENDED) {
                try {
                    info = new TaggedItem(res, label);
                } catch (JSONException e) {
                    e.printStackTrace();
                    info = null;
                }

                if (baseNewsRequestModel.getType() ==
                        Type.ADVANCED_NEWS_SEARCH) {
                    AdvancedSearchRequestModel advancedSearchRequestModel = (AdvancedSearchRequestModel) baseNewsRequestModel;
                    sortedByPopularity = advancedSearchRequestModel.getSearchQuery().getOrderBy() == AdvancedSearchQuery.ResultsOrderBy.POPULARITY;
                }
            } else {
                info = new TaggedTask(res, label);
            }

            if (info != null) {
                for (RequestCallback listener : listeners) {
                    ((MonitorCallback) listener).onMonitorItem(info, headlineFormat, entry.ticket, sortedByPopularity);
                }
            }
            return true;
        }

        throw new RuntimeException("Received update event for a non-monitored request");
    }

    /**
     * Text updates are never claimed, whatever the id.
     */
    @Override
    public boolean matchesText(String text, int request_id) {
        return false;
    }

    // Helper Methods ===============================================================================

    public final RequestEntry findEntryById(int reqId) {
        // Linear scan by ticket, not by key; returns null when no entry holds that ticket, as
        // after the entry was taken or deleted.
        synchronized (lock) {
            for (RequestEntry entry : (Collection<RequestEntry>) requests.values()) {
                if (entry.ticket == reqId) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * Linear scan using isSameRequest, so each submit costs time in proportion to the pending
     * requests; the first equal entry wins.
     */
    public final RequestEntry findEntryByRequest(PagedNewsRequest request) {
        synchronized (lock) {
            for (RequestEntry entry : (Collection<RequestEntry>) requests.values()) {
                if (isSameRequest(entry.request, request)) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * Lookup by client id; unlike take, it leaves the entry in the map.
     */
    public final RequestEntry getEntry(int request_id) {
        synchronized (lock) {
            return (RequestEntry) requests.get(request_id);
        }
    }

    /**
     * Detaches a callback by ticket. When the last one goes, the entry leaves the map and the
     * client id is released, so later records for that id find no entry. An unknown ticket is
     * ignored.
     */
    public void removeListener(int ticket, RequestCallback listener) {
        synchronized (lock) {
            RequestEntry entry = findEntryById(ticket);

            if (entry != null) {
                entry.removeListener(listener);

                if (!entry.hasListeners()) {
                    this.delete(entry);
                    this.client.removeId(entry.key);
                }
            }
        }
    }

    /**
     * Removes and returns the entry under a client id, or null if there is none; when several
     * callers race, only the first receives the entry.
     */
    public final RequestEntry take(int key) {
        synchronized (lock) {
            return (RequestEntry) requests.removeIndex(key);
        }
    }

    /**
     * Removes by value, for when only the entry found by its ticket is at hand.
     */
    public final void delete(RequestEntry entry) {
        synchronized (lock) {
            requests.removeValue(entry);
        }
    }
}
