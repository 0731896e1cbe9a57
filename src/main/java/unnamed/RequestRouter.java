package unnamed;

import com.veldefen.news.framework.app2.requests.GeneralRequest;
import com.veldefen.news.framework.app2.requests.GetSourcesRequest;
import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.app2.requests.SearchRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Multi-plexes queries from the calling component to the underlying engine.
 * 
 */
public class RequestRouter implements SeriesListener {

    /**
     * Maps a caller-facing id to its request; the next map leads each engine id back to that
     * caller id.
     */
    public final Map requestsById = Collections.synchronizedMap(new HashMap());
    public final Map requestIdsByEngineId = Collections.synchronizedMap(new HashMap());
    /**
     * Serialises compound updates across both maps, since a synchronized map guards only single
     * calls.
     */
    public final Lock lock = new ReentrantLock();

    public final RequestEngine engine;

    public RequestRouter(NewsRequestManager core) {
        this.engine = new RequestEngine(core);
    }

    public int requestQuotes(MonitorRequest request) {
        lock.lock();

        try {
            int id = engine.nextRequestId();

            requestsById.put(id, request);

            // One deadline, 2000 ms from now, shared by every attachment of this request.
            long deadline = System.currentTimeMillis() + 2000;

            for (NamedEntries entry : (List<NamedEntries>) request.getAttachments()) {
                String name = entry.getName();
                ContextualTask task = new ContextualTask(this, name);
                task.setItems(entry.getEntries());
                task.setCount(request.getPageSize());
                task.setOrderBy(request.getOrderBy());

                // Asked before the task is registered, so the answer reflects the state without
                // it.
                boolean needsRequest = engine.needsEngineRequest(task, name);

                int engineId = engine.registerRequest(task);

                // 0 from the engine means refusal, and the caller then gets 0 instead of an id.
                if (engineId != 0) {
                    // false marks a registration id; the id of a request actually sent is added
                    // with true.
                    request.addId(engineId, false);
                    requestIdsByEngineId.put(engineId, id);
                }
                else {
                    cancel(id);
                    return 0;
                }

                if (needsRequest) {
                    // The constructor gets the request's since value second and the deadline
                    // third, the slots requestTimeline fills with since and timestamp.
                    EngineRequest req = createRequest(task, name, deadline, request.getSince());
                    engineId = engine.addRequest(req);
                    request.addId(engineId, true);
                    requestIdsByEngineId.put(engineId, id);
                }
            }

            return id;
        }
        finally {
            lock.unlock();
        }
    }

    public void cancel(int id) {
        // Unknown or already cancelled ids do nothing.
        GeneralRequest request = (GeneralRequest) requestsById.remove(id);

        if (request != null) {
            List<Integer> requestIds = request.getIds();

            for (Integer engineId : requestIds) {
                engine.cancelRequest(engineId);
            }
        }
    }

    @Override
    public void onItemsUpdated(List items, int id) {
        lock.lock();

        try {
            Integer intId = (Integer) requestIdsByEngineId.get(id);

            if (intId != null) {
                GeneralRequest request = (GeneralRequest) requestsById.get(intId);

                if (request == null) {
                    return;
                }

                // The first item update for an engine id detaches it, so later updates for that id
                // are not forwarded.
                if (request.containsId(id)) {
                    request.removeId(id);

                    requestIdsByEngineId.remove(id);
                }

                SeriesListener callback = (SeriesListener) request.getCallback();

                // Callers always receive their own id, never an engine id.
                callback.onItemsUpdated(items, intId);
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void onSeriesChanged(TaggedItem item, boolean update, int id) {
        lock.lock();

        try {
            // Unlike item updates, series changes keep the mapping, so they go on arriving.
            Integer intId = (Integer) requestIdsByEngineId.get(id);

            if (intId != null) {
                GeneralRequest request = (GeneralRequest) requestsById.get(intId);

                if (request != null) {
                    SeriesListener callback = (SeriesListener) request.getCallback();

                    callback.onSeriesChanged(item, update, intId);
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void onIndexSelected(int id) {
        lock.lock();

        try {
            // Selecting an index ends routing for that engine id before the callback runs.
            Integer intId = (Integer) requestIdsByEngineId.remove(id);

            if (intId != null) {
                GeneralRequest request = (GeneralRequest) requestsById.get(intId);

                if (request != null) {
                    request.removeId(id);

                    requestIdsByEngineId.remove(id);

                    SeriesListener callback = (SeriesListener) request.getCallback();
                    callback.onIndexSelected(intId);
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    public int requestTimeline(SearchRequest request) {
        lock.lock();

        try {
            int intId = engine.nextRequestId();

            requestsById.put(intId, request);

            // Each attachment is sent at once, without the registration step of requestQuotes.
            for (NamedEntries entry : (List<NamedEntries>) request.getAttachments()) {
                String name = entry.getName();
                long requestSince = request.getSince();
                long utcTimestamp = request.getTimestamp();
                EngineRequest req = new EngineRequest(this, requestSince, utcTimestamp, name);
                req.setItems(entry.getEntries());
                req.setCount(request.getPageSize());
                req.setOrderBy(request.getOrderBy());
                req.setKeywords(request.getKeywords());
                int engineId = engine.addRequest(req);
                request.addId(engineId, true);
                requestIdsByEngineId.put(engineId, intId);
            }

            return intId;
        }
        finally {
            lock.unlock();
        }
    }

    public int requestNews(GetSourcesRequest request) {
        // Holders the engine already knows are reused; others are created here.
        final List holders = new ArrayList();

        for (NamedEntries entry : (List<NamedEntries>) request.getAttachments()) {
            String name = entry.getName();

            NamedListHolder holder = engine.findEntry(name);

            if (holder == null) {
                holder = new NamedListHolder(name);
            }

            holders.add(holder);
        }

        // This id is not stored in requestsById; it only tags the results handed to the callback.
        final int id = engine.nextRequestId();

        subscribeAll(new AlertResultListener() {
            @Override
            public void onAlertError(int errorCode, String tag) {
                AlertResultListener cb = (AlertResultListener) request.getCallback();
                cb.onAlertError(errorCode, tag);

                // remove the stalled list
                for (NamedListHolder holder : (List<NamedListHolder>) holders)
                    if (holder.getName().equals(tag)) {
                        holders.remove(holder);
                        // Leaving the for-each right after the removal avoids a
                        // ConcurrentModificationException on the next step.
                        break;
                    }

                // If every holder failed the list is empty, which counts as complete and forwards
                // an empty result.
                if (allCompleted(RequestRouter.this, holders))
                    forwardResults(RequestRouter.this, cb, holders, id);
            }

            @Override
            public void onAlertsLoaded(List results, int requestId) {
                // The listener's own results and id are ignored; results are rebuilt from the
                // holders.
                if (allCompleted(RequestRouter.this, holders)) {
                    AlertResultListener cb = (AlertResultListener) request.getCallback();
                    forwardResults(RequestRouter.this, cb, holders, id);
                }
            }
        }, holders, request.getLimit(), request.getNames(), request.getFilters());

        return id;
    }

    /**
     * Indicates if every holder of the request has its lists.
     * 
     * @param router the router to check with
     * @param holders the holders that made up the request
     * 
     * @return <code>true</code> if all holders have their lists
     */
    public static boolean allCompleted(RequestRouter router, List holders) {
        return router.isAllCompleted(holders);
    }

    /**
     * Wraps up all the completed NamedListHolder objects and forwards them
     * to the given AlertResultListener.
     * 
     * @param router This router that we are working with.
     * @param cb The callback that the request was sent with.
     * @param holders The holders that made up this request.
     * @param requestId The id of the request.
     */
    public static void forwardResults(RequestRouter router, AlertResultListener cb, List holders, int requestId) {
        router.sendResults(cb, holders, requestId);
    }

    /**
     * Creates a request based on the data in the given task.
     * 
     * @param task the task to use a basis for creating the request
     * 
     * @param name the name for the request
     * @param since the deadline of the request
     * @param utcTimestamp the since value of the originating request
     * 
     * @return the request, ready to go
     */
    public static EngineRequest createRequest(ContextualTask task, String name, long since, long utcTimestamp) {
        EngineRequest request = new EngineRequest(task.getSource(), utcTimestamp, since, name);
        request.setCount(task.getCount());
        request.setItems(task.getItems());
        request.setOrderBy(task.getOrderBy());
        return request;
    }

    /**
     * Indicates whether the current group of holders are completely loaded.
     * This is when each of them have a set of lists available.
     * 
     * @param holders <code>List</code> of <code>NamedListHolder</code> instances that was part of the request
     * 
     * @return <code>true</code> if all the lists requested have been loaded
     */
    public final boolean isAllCompleted(List holders) {
        // An empty list counts as complete.
        for (NamedListHolder holder : (List<NamedListHolder>) holders)
            if (!holder.hasLists())
                return false;

        return true;
    }

    /**
     * Subscribes each of the holders with the engine.
     * 
     * @param cb the callback to send the results to
     * @param holders the list of holders
     * @param limit the limit to the result set
     * @param entries names of the result entries
     * @param chunk the filters to use
     */
    public final void subscribeAll(AlertResultListener cb, List holders, int limit, String[] entries, List chunk) {

        // Each holder is subscribed separately with the same callback, limit, names and filters.
        for (int i = 0; i < holders.size(); i++) {
            NamedListHolder holder = (NamedListHolder) holders.get(i);
            engine.subscribe(cb, holder, limit, entries, chunk);
        }
    }

    /**
     * Sends the results from the given group of holders to the given callback.
     * 
     * @param cb the callback to stream the results to
     * @param holders the list of holders
     * @param id the id of the request
     */
    public final void sendResults(AlertResultListener cb, List holders, int id) {
        List result = new ArrayList();

        for (NamedListHolder holder : (List<NamedListHolder>) holders)
            result.add(new SourceGroup(holder.getName(), holder.getPrimaryList(), holder.getSecondaryList()));

        cb.onAlertsLoaded(result, id);
    }

}
