/*
 * Runs instrument searches through the study engine: subclasses build the JSON query and the
 * SearchRequest, while this class submits the query, records the request in pendingRequests under
 * the ID the engine returns, and routes replies by that ID. responseListener passes each response
 * to the request whose ID equals the response's count and each unavailable notice to handleCancel,
 * and both remove the entry they find. searchBlocking waits up to a minute for one result list,
 * while searchAll and refreshSearch start background requests and grow result blocks page by page,
 * sized by the network selection limit.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络搜索处理器的抽象基类。
 *
 * 提供通用的网络搜索框架：
 *   - 提交搜索请求并通过回调接收结果
 *   - 管理待处理请求的注册/取消
 *   - 子类（abstract 方法）实现具体的查询构建和响应解析
 */
public abstract class SearchHandler {

    /** 待处理请求表：请求 ID -> SearchRequest */
    public final Map pendingRequests;
    /** 引擎引用，用于提交网络请求 */
    public final StudyEngine engine;
    /** 网络响应监听器：收到响应后分发给 handleSearchResponse，被取消时分发给 handleCancel */
    public final NewsSearchCallback responseListener;

    public SearchHandler(StudyEngine engine) {
        this.engine = engine;
        this.pendingRequests = new HashMap();
        this.responseListener = new NewsSearchCallback() {
            @Override
            public void onResponse(ItemArrayMessage rsp) {
                SearchHandler.dispatchSearchResponse(SearchHandler.this, new ItemListAdapter(rsp));
            }

            @Override
            public void onUnavailable(int requestId, byte serviceType) {
                SearchHandler.dispatchCancel(SearchHandler.this, requestId);
            }
        };
    }

    public static boolean dispatchSearchResponse(SearchHandler handler, RecordSource source) {
        return handler.handleSearchResponse(source);
    }

    public static boolean dispatchCancel(SearchHandler handler, int requestId) {
        return handler.handleCancel(requestId);
    }

    /** 子类实现：由给定列表构建标的列表 */
    public abstract List createInstruments(List list);

    /** 构建单个标的对象 */
    public abstract InstrumentSearchResult buildInstrument(NewsUpdate data, boolean delayed) throws JSONException;

    /** 将响应中的每条记录转为标的并放入同一个 DataSeriesBuffer（共享 stockInfo） */
    public final DataSeriesBuffer buildResultGroup(RecordSource source, SearchDirectory stockInfo) {
        // A record that fails to build is logged and skipped while the rest are still added;
        // without stockInfo every item counts as not delayed.
        DataSeriesBuffer resultGroup = new DataSeriesBuffer(stockInfo);
        NewsUpdate[] records = source.getRecords();
        boolean delayed = stockInfo == null ? false : stockInfo.isDelayed();

        for (NewsUpdate rec : records) {
            try {
                InstrumentSearchResult item = buildInstrument(rec, delayed);
                item.owner = stockInfo;
                resultGroup.addItem(item);
            } catch (JSONException e) {
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while building search instruments.", e);
            }
        }
        return resultGroup;
    }

    /** 子类实现：启动阻塞式搜索，通过 callback 返回结果 */
    public abstract SearchRequest startSearch(SearchCallback callback, JsonPayload payload, PartialResultListener partialListener);

    /** 子类实现：启动后台搜索 */
    public abstract SearchRequest startBackgroundSearch(SearchCallback callback, JsonPayload payload);

    /** 构建搜索查询（标的、关键字、起始位置、数量、分类等参数） */
    public abstract JsonPayload buildQuery(SearchDirectory stockInfo, String searchString,
            int pageNumber, int maxItems, String[] instrumentTypes,
            String itemGroup, String searchIndex);

    /** 阻塞式搜索：同步等待网络返回，最多等待 1 分钟 */
    public final List searchBlocking(JsonPayload payload, PartialResultListener partialListener)
            throws InterruptedException, JSONException {
        // Callback and waiter lock the same holder, so results set before the wait begins are
        // caught by the null check.
        ValueHolder holder = new ValueHolder(null);
        SearchHandler.SearchCallback callback = new SearchCallback() {
            @Override
            public void onResults(List result, String searchString, boolean lastResult) {
                synchronized (holder) {
                    holder.setValue(result);
                    holder.notifyAll();
                }
            }
        };

        // Registering and storing happen under the map lock, which handleSearchResponse also
        // takes, so a reply arriving right after submission still finds its request.
        synchronized (this.pendingRequests) {
            int requestId = registerRequest(payload.toJson(), this.responseListener);
            SearchRequest request = startSearch(callback, payload, partialListener);
            this.pendingRequests.put(requestId, request);
        }

        synchronized (holder) {
            if (holder.getValue() == null) {
                // Waits once, for at most 60 seconds; the result is null if nothing was set by
                // then.
                holder.wait(60000L);
            }
            return (List) holder.getValue();
        }
    }

    /** 子类实现：阻塞式查询标的列表 */
    public abstract List queryInstruments(WorkspaceDTO config, PartialResultListener partialListener, String page) throws InterruptedException, JSONException;

    /** 子类提供搜索类型标识 */
    public abstract String getSearchType();

    /** 对集合中的每个标的发起后台搜索，全部提交后统一启动 */
    public final Collection searchAll(String searchString, ItemCollection collection, SearchCallback callback) throws JSONException {
        AppEnvironment2 env = AppEnvironment2.getInstance();
        List instrumentList = collection.getItems();
        List requests = new ArrayList();

        if (instrumentList.size() > 0) {
            // One page per instrument, sized by the network selection limit.
            int itemsPerRequest = env.getNetworkConfig().getSelection().getLimit();
            Iterator iterator = instrumentList.iterator();
            while (iterator.hasNext()) {
                SearchDirectory instrument = (SearchDirectory)iterator.next();
                List path = instrument.getCategories();
                // The category list becomes an array, or null when the instrument returns no list.
                String[] categoryPath = path == null ? null : (String[])path.toArray(new String[path.size()]);
                JsonPayload payload = buildQuery(instrument, searchString, 0,
                        itemsPerRequest, categoryPath, null, null);
                payload.setNote(searchString);
                synchronized (this.pendingRequests) {
                    // submitRequest does not flush, so all queries go out together at the single
                    // flush below, and the requests start only after that.
                    int requestId = submitRequest(payload.toJson(), this.responseListener);
                    SearchRequest request = startBackgroundSearch(callback, payload);
                    requests.add(request);
                    this.pendingRequests.put(requestId, request);
                }
            }
            this.engine.flush();

            for (int idx = 0; idx < requests.size(); ++idx) {
                ((SearchRequest)requests.get(idx)).onStart();
            }
        }

        // An empty collection yields an empty list, with nothing sent and no flush.
        return requests;
    }

    /** 按需加载更多搜索结果：若缓冲区内数据已足够则仅调整可见性；否则发起增量请求 */
    public final void refreshSearch(String searchString, SearchDirectory instrument, Collection requests) throws JSONException {
        SearchRequest request = null;
        Iterator iterator = requests.iterator();

        // 未找到匹配项时保留最后遍历到的请求
        while (iterator.hasNext()) {
            request = (SearchRequest)iterator.next();
            JsonPayload payload = request.getSettings();
            SearchDirectory kind = payload.getKind();
            if (kind != null && kind.equals(instrument) && searchString.equals(payload.getNote())) {
                break;
            }
        }

        DataSeriesBuffer resultGroup = null;
        int itemSize = 0;
        int offset = 0;
        // An empty requests collection leaves request null, and then nothing is sent or changed.
        if (request != null) {
            AppEnvironment2 env = AppEnvironment2.getInstance();
            Iterator iterator2 = request.getItems().iterator();

            while (iterator2.hasNext()) {
                DataSeriesBuffer block = (DataSeriesBuffer)iterator2.next();
                if (block.getOwner() != null && block.getOwner().equals(instrument)) {
                    resultGroup = block;
                    itemSize = block.visibleItems.size();
                    offset = block.allItems.size();
                    break;
                }
            }

            int requestSize = env.getNetworkConfig().getSelection().getLimit();

            // Enough items are already buffered but hidden, so visibility widens without a
            // request: with a limit of 20, 60 buffered and 20 visible, 40 is at least 20, so 40
            // become visible.
            if (resultGroup != null && offset - itemSize >= requestSize) {
                resultGroup.visibleLimit += requestSize;
                resultGroup.syncVisibleItems();
                request.refresh(false);
                return;
            }

            // Otherwise the block moves to the next page, e.g. offset 0 with maxItems 20 moves to
            // 20, and asks for requestSize items from there.
            if (resultGroup != null) {
                resultGroup.visibleLimit += requestSize;
                resultGroup.offset += resultGroup.maxItems;
                resultGroup.maxItems = requestSize;
                resultGroup.syncVisibleItems();
            }

            JsonPayload payload = request.getSettings();
            // The new offset is written into the payload's count, or 0 when no block belongs to
            // this instrument.
            payload.setCount(resultGroup == null ? 0 : resultGroup.offset);
            payload.setNote(searchString);

            // Here the flush happens inside the lock, before the request is stored; a reply
            // handled meanwhile waits on the lock, so it still finds the request.
            synchronized (this.pendingRequests) {
                int requestId = submitRequest(payload.toJson(), this.responseListener);
                this.engine.flush();
                this.pendingRequests.put(requestId, request);
            }

            request.onStart();
        }
    }

    /** 内部：处理搜索响应（在 responseListener.onItems 中调用） */
    public final boolean handleSearchResponse(RecordSource source) {
        SearchRequest request;
        synchronized (this.pendingRequests) {
            // The response's count serves as the request ID, and remove makes each pending request
            // route at most one reply.
            request = (SearchRequest)this.pendingRequests.remove(source.getCount());
        }
        if (request != null) {
            try {
                request.dispatchItem(source);
            } catch (Exception e) {
                // A failure while dispatching is logged, and the reply still counts as handled
                // because the request was consumed.
                AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while processing the received search instrument responses.", e);
            }
            return true;
        }
        // No pending request has this ID, for example because it was already answered or
        // cancelled.
        return false;
    }

    /** 内部：处理取消通知（在 responseListener.onCancel 中调用），标记对应结果组为 ready 并通知请求 */
    public final boolean handleCancel(int requestId) {
        SearchRequest request;
        synchronized (this.pendingRequests) {
            request = (SearchRequest)this.pendingRequests.remove(requestId);
        }
        if (request != null) {
            JsonPayload payload = request.getSettings();
            DataSeriesBuffer result = null;
            Iterator iterator = request.getItems().iterator();

            while (iterator.hasNext()) {
                DataSeriesBuffer block = (DataSeriesBuffer)iterator.next();
                // Finds the block for the searched kind and marks it ready, then refreshes the
                // whole request.
                if (block.getOwner() != null && block.getOwner().equals(payload.getKind())) {
                    result = block;
                    break;
                }
            }

            if (result != null) {
                result.ready = true;
            }

            request.refreshAll();
            return true;
        }
        return false;
    }

    /** 提交请求并刷新 engine，返回请求 ID */
    public final int registerRequest(JSONObject payload, NewsSearchCallback callback) {
        int requestId = submitRequest(payload, callback);
        this.engine.flush();
        return requestId;
    }

    /** 拼接查询内容与搜索类型后提交到 engine，返回请求 ID */
    public final int submitRequest(JSONObject payload, NewsSearchCallback callback) {
        String message = payload.toString();
        // The engine receives the JSON text followed by a bar and the search type.
        message += "|" + getSearchType();
        // The request carries a time window from a fixed calendar point to the current time.
        long startTime = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();
        long endTime = new GregorianCalendar().getTimeInMillis();
        payload.optString("search", "");
        int requestId = this.engine.startRequestWithHandler(message, "", 0, startTime,
                endTime, (byte)0, callback);
        return requestId;
    }

    /**
     * 传给 startSearch / queryInstruments 的结果回调。
     */
    public interface PartialResultListener {
        public void onProgress(List results, int total, boolean isFinal);
    }

    /**
     * 搜索结果回调。
     */
    public interface SearchCallback {
        public void onResults(List results, String query, boolean isFinal);
    }
}
