/*
 * Wraps one SwsApiClient connection and routes its replies to the callers that asked for them. The
 * sending methods issue a request on the current client and store the handler in callbacks under
 * the returned request id, returning -1 when there is no client. The route and dispatch methods
 * look that id up and call the handler. Ids listed in pendingIds are one-shot and lose their
 * handler on the first reply; other ids keep it until they are cancelled or reset. lock guards the
 * replacement of session, and configure must run before any connect because it supplies the
 * executor and the credentials.
 */
package unnamed;

import com.veldefen.swsapi.QuoteUpdatePolicy;
import com.veldefen.swsapi.SwsApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseQuoteSession implements Sized, ValueLookup, SymbolTable {

    /**
     * Reconnect wait in milliseconds, converted from seconds by configure and setUpdateInterval.
     */
    public long updateIntervalMillis;
    public SwsApiClient session;
    public String host;
    /**
     * Sent to the client through setForcePolling; isSessionReady reads that setting back from the
     * client.
     */
    public boolean streaming;
    public ConnectionListener listener;
    public List symbols;
    public Executor executor;
    /**
     * Protocol byte passed to setProtocol: configure sets 1 when streaming or polling is on and 2
     * otherwise, and setQuoteModeAsync can replace it before a reconnect.
     */
    public int quoteMode;
    public String loginName;
    public String password;
    public String product;
    public String exchange;
    /**
     * Filters that createSession re-adds to every new client, so they survive reconnects and
     * resets.
     */
    public Set subscriptions;
    public MessageVisitor connectionListener;
    /**
     * Request id to handler; the handler type depends on the request, and each router casts to the
     * type its request registered.
     */
    public Hashtable callbacks;
    /**
     * One-shot ids: a router that finds its id here removes the handler on the first reply.
     */
    public HashSet pendingIds;
    public final Object lock = new Object();
    /**
     * Counter behind size(); the first call returns 1.
     */
    public final AtomicInteger sequence;

    public BaseQuoteSession() {
        super();
        this.sequence = new AtomicInteger(0);
        this.callbacks = new Hashtable<Integer, ListenerSetter>();
        this.pendingIds = new HashSet<Integer>();
        this.symbols = new ArrayList<String>();
        this.connectionListener = new PushEventHandler(this);
        this.subscriptions = new HashSet<RecordFilter>();
        // The collections must exist before this call, because createSession iterates
        // subscriptions and binds connectionListener to the new client.
        this.createSession();
    }

    /**
     * These static accessors let the anonymous Runnables reach the enclosing instance's lock,
     * session and state.
     */
    public static Object getLock(BaseQuoteSession owner) {
        return owner.lock;
    }

    public static SwsApiClient getSession(BaseQuoteSession owner) {
        return owner.session;
    }

    public static void setQuoteMode(BaseQuoteSession owner, int mode) {
        owner.quoteMode = mode;
    }

    public static void reconnect(BaseQuoteSession owner) {
        owner.reconnectSession();
    }

    public boolean routePositionMessage(Code44Message message) {
        Object handler;
        // A one-shot id gives up its handler here; any other id keeps it registered for further
        // messages.
        if (this.pendingIds.remove(message.getRequestId())) {
            handler = this.callbacks.remove(message.getRequestId());
        } else {
            handler = this.callbacks.get(message.getRequestId());
        }

        if (handler != null) {
            // The message is wrapped before delivery; a non-null handler of any other type is not
            // called, yet the method still returns true.
            Code44Message event = new DelegatingHistoricalChartResponse(message);
            if (handler instanceof ChartSeriesListener) {
                ((ChartSeriesListener) handler).onStatus(event);
            } else if (handler instanceof TradeEventListener) {
                ((TradeEventListener) handler).onPositionEvent(event);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same routing as routePositionMessage, but chart listeners get onUpdate and trade listeners
     * get onOrderEvent.
     */
    public boolean routeOrderMessage(SeriesBuffer message) {
        Object handler;
        if (this.pendingIds.remove(message.getRequestId())) {
            handler = this.callbacks.remove(message.getRequestId());
        } else {
            handler = this.callbacks.get(message.getRequestId());
        }

        if (handler != null) {
            SeriesBuffer event = new MonitorChartResponseWrapper(message);
            if (handler instanceof ChartSeriesListener) {
                ((ChartSeriesListener) handler).onUpdate(event);
            } else if (handler instanceof TradeEventListener) {
                ((TradeEventListener) handler).onOrderEvent(event);
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean isSessionConnected() {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.isConnected() : false;
    }

    public boolean isSessionReady() {
        SwsApiClient client = this.getSyncedSession();
        // Ready here means the client is in forced-polling mode.
        return client != null ? client.isForcePolling() : false;
    }

    public final boolean isOffline() {
        return false;
    }

    /**
     * Returns true when every field value is non-null, and also when there are no fields; it
     * returns false on the first null value and on any exception from the field table or the
     * ArrayValue cast.
     */
    public final boolean allValuesPresent(BaseRequest request) {
        try {
            Iterator iterator = request.getFieldTable().getFields().entrySet().iterator();

            Map.Entry entry;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                entry = (Map.Entry) iterator.next();
            } while (((ArrayValue) entry.getValue()) != null);

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public final byte[] getBytesFor(String name) {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.loadXml(name) : null;
    }

    /**
     * No handler is stored and nothing is flushed, unlike sendRequestTracked.
     */
    public final int sendRequest(BaseRequest request) {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.sendRequest(request) : -1;
    }

    /**
     * A byte result ends the request, so the handler and its pending mark are always removed; a
     * FilterListener is tried before the fallback to BaseRequest.
     */
    public boolean handleByteResult(int requestId, byte result) {
        Object callback = this.callbacks.remove(requestId);
        this.pendingIds.remove(requestId);
        if (callback instanceof FilteredSignal.FilterListener) {
            ((FilteredSignal.FilterListener) callback).acceptByte(requestId, result);
            return true;
        } else {
            BaseRequest handler = (BaseRequest) callback;
            if (handler != null) {
                handler.handleByte(requestId, result);
                return true;
            } else {
                return false;
            }
        }
    }

    public final int subscribeQuote(String source, String symbol, int type, int period, int count, TradeEventListener handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            // The key joins source and symbol with '|'; the handler is not marked pending, so it
            // keeps receiving updates until cancelled.
            int requestId = client.monitorChart2(source + "|" + symbol, type, period);
            this.callbacks.put(requestId, handler);
            return requestId;
        } else {
            return -1;
        }
    }

    public boolean dispatchQuoteUpdate(ChartUpdateResponse message) {
        TradeEventListener handler;
        if (this.pendingIds.remove(message.getReqId())) {
            handler = (TradeEventListener) this.callbacks.remove(message.getReqId());
        } else {
            handler = (TradeEventListener) this.callbacks.get(message.getReqId());
        }

        // The event is built even when no handler is registered.
        AccountEvent event = new AccountEvent(message.getReqId());
        event.copyFrom(message);
        if (handler != null) {
            handler.onAccountEvent(event);
            return true;
        } else {
            return false;
        }
    }

    public final int requestSymbols(String[] symbolList, int mode) {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.monitorSymbols(symbolList, mode) : -1;
    }

    public final int requestSymbolsWithHandler(String[] symbolList, int mode, OrderEventListener handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            int requestId = client.monitorSymbols(symbolList, mode);
            this.callbacks.put(requestId, handler);
            return requestId;
        } else {
            return -1;
        }
    }

    /**
     * Installs a fresh client bound to connectionListener, with auto flush off so writes leave
     * only through commitSession, and re-adds every stored filter; reconnectSession and
     * resetSubscriptions call this while holding lock.
     */
    public final void createSession() {
        this.session = new SwsApiClient(this.connectionListener);
        this.session.disableAutoFlush();
        Iterator iterator = this.subscriptions.iterator();

        while (iterator.hasNext()) {
            this.session.addListener((RecordFilter) iterator.next());
        }

    }

    /**
     * The cast assumes whatever is stored under this code is an OrderEventListener.
     */
    public boolean routeMonitorUpdate(WrappedRecord update) {
        OrderEventListener handler;
        // Keyed by the update's code value.
        if (this.pendingIds.remove(update.getCode())) {
            handler = (OrderEventListener) this.callbacks.remove(update.getCode());
        } else {
            handler = (OrderEventListener) this.callbacks.get(update.getCode());
        }

        if (handler != null) {
            handler.addObserver(update);
            return true;
        } else {
            return false;
        }
    }

    public boolean routeMonitorRemoval(CircularBuffer removal) {
        OrderEventListener handler;
        // Removals are keyed by the message's kind value.
        if (this.pendingIds.remove(removal.getKind())) {
            handler = (OrderEventListener) this.callbacks.remove(removal.getKind());
        } else {
            handler = (OrderEventListener) this.callbacks.get(removal.getKind());
        }

        if (handler != null) {
            handler.removeObserver(removal);
            return true;
        } else {
            return false;
        }
    }

    public boolean routeHistoryResponse(ItemArrayMessage response) {
        NewsSearchCallback handler;
        // History replies are keyed by their count value.
        if (this.pendingIds.remove(response.getCount())) {
            handler = (NewsSearchCallback) this.callbacks.remove(response.getCount());
        } else {
            handler = (NewsSearchCallback) this.callbacks.get(response.getCount());
        }

        if (handler != null) {
            handler.onResponse(response);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands a details reply to the listener registered for its request; one-shot ids are released.
     */
    public boolean dispatchDetails(DetailsMessage details) {
        Object handler;
        if (this.pendingIds.remove(details.requestId)) {
            handler = this.callbacks.remove(details.requestId);
        } else {
            handler = this.callbacks.get(details.requestId);
        }

        // The instanceof test also rejects null; a handler of another type returns false, even
        // though a pending id has already released it above.
        if (handler instanceof DetailsListener) {
            ((DetailsListener) handler).onDetails(details);
            return true;
        } else {
            return false;
        }
    }

    public boolean routeTriggerEvent(NamedListMessage response) {
        SymbolInfoListener handler;
        if (this.pendingIds.remove(response.getCount())) {
            handler = (SymbolInfoListener) this.callbacks.remove(response.getCount());
        } else {
            handler = (SymbolInfoListener) this.callbacks.get(response.getCount());
        }

        if (handler != null) {
            handler.onQuoteUpdate(response);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The handler runs before the one-shot check, so it is removed only after handling, and ids
     * from sendRequestTracked or requestWithCallback stay registered; the client's protocol is
     * passed as session status.
     */
    public boolean routeResponse(MapObjectResponse response) {
        int requestId = response.getRequestId();
        Object callback = this.callbacks.get(requestId);
        if (callback instanceof FilteredSignal.FilterListener) {
            ((FilteredSignal.FilterListener) callback).acceptEvent(response);
            if (this.pendingIds.remove(requestId)) {
                this.callbacks.remove(requestId);
            }

            return true;
        } else {
            BaseRequest handler = (BaseRequest) callback;
            if (handler != null) {
                handler.handleResponse(response, this.getSessionStatus());
                if (this.pendingIds.remove(requestId)) {
                    this.callbacks.remove(requestId);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public void dispatchPriceUpdate(ShortCodeMessage update) {
        // Keyed by the update's type value; the listener is never removed here.
        PriceUpdateListener priceListener = (PriceUpdateListener) this.callbacks.get(update.getType());
        if (priceListener != null) {
            priceListener.onOrderUpdate(update, this.getSessionStatus());
        }

    }

    /**
     * flag is not read: the request is cancelled on the client, dropped locally and flushed.
     */
    public final void cancelRequest(int requestId, boolean flag) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            client.cancelRequest(requestId);
            this.callbacks.remove(requestId);
            this.pendingIds.remove(requestId);
            this.commitSession(client);
        }

    }

    /**
     * A connected session is told to disconnect and is flushed before being replaced, and an open
     * but unconnected one is just closed; if neither applies, the same client is kept. Settings
     * are then reapplied and a connect is scheduled, outside this method's synchronized block.
     */
    public final void reconnectSession() {
        synchronized (this.lock) {
            if (this.session.isConnected()) {
                this.session.sendDisconnect();
                this.commitSession(this.session);
                this.createSession();
            } else if (this.session.isOpen()) {
                this.session.close();
                this.createSession();
            }
        }

        this.applySettingsAndConnect();
    }

    public int registerRequest(ListenerSetter setter) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            // A keep-alive's id carries the setter; dispatchReply removes it when the reply
            // arrives.
            int requestId = client.keepAlive();
            this.callbacks.put(requestId, setter);
            this.commitSession(client);
            return requestId;
        } else {
            return -1;
        }
    }

    public final byte sendBytes(String name, byte[] data) {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.saveXml(name, data) : (byte) -1;
    }

    /**
     * A request with a null field value is not sent and yields -1. Otherwise the callback is
     * stored without a pending mark, so routeResponse keeps delivering to it.
     */
    public final int requestWithCallback(BaseRequest request, FilteredSignal.FilterListener callback) {
        SwsApiClient client = this.getSyncedSession();
        int requestId = -1;
        if (client != null) {
            if (!this.allValuesPresent(request)) {
                return -1;
            }

            requestId = client.sendRequest(request);
            this.callbacks.put(requestId, callback);
            this.commitSession(client);
        }

        return requestId;
    }

    /**
     * Like requestWithCallback, but the request object is its own handler and receives
     * handleResponse and handleByte.
     */
    public final int sendRequestTracked(BaseRequest request) {
        SwsApiClient client = this.getSyncedSession();
        int requestId = -1;
        if (client != null) {
            if (!this.allValuesPresent(request)) {
                return -1;
            }

            requestId = client.sendRequest(request);
            this.callbacks.put(requestId, request);
            this.commitSession(client);
        }

        return requestId;
    }

    /**
     * Sends a signal (PushRequests.dispatch, the push unregistration): tracked like any request,
     * so its replies come back to the signal itself, which hands them to its listener.
     */
    public final int submitSignal(FilteredSignal signal) {
        return sendRequestTracked(signal);
    }

    public void setStreaming(boolean streaming) {
        // Stored first so applySettingsAndConnect carries it to later clients as well.
        this.streaming = streaming;
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            client.setForcePolling(streaming);
        }

    }

    @Override
    public final void reset() {
        this.refreshSession();
    }

    @Override
    public final void setFlag(int requestId, boolean flag) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            client.cancelRequest(requestId);
            this.callbacks.remove(requestId);
            this.pendingIds.remove(requestId);
        }

    }

    /**
     * Does nothing until the client has a group name; notifyOnPoll is on only around the flush and
     * notifyPolling, and it is switched back off before the lock is released.
     */
    public final void refreshSession() {
        synchronized (this.lock) {
            if (this.session.getGroupName() == null) {
                return;
            }

            this.session.setNotifyOnPoll(true);
            this.commitSession(this.session);
            this.session.notifyPolling();
            this.session.setNotifyOnPoll(false);
        }
    }

    @Override
    public int lookupId(OrderRecord record) {
        // The id-table methods read session without the lock and delegate to its quote updater.
        return this.session.getQuoteUpdater().lookupId(record);
    }

    public final int subscribeWithCallback(String source, String symbol, int type, int period, int count, int fromTime, ChartSeriesListener handler, ChartSeriesState state) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            // A null state yields -1, but only once a client exists.
            if (state == null) {
                return -1;
            }

            // Pipes and the state's own '_' suffix are stripped. For example, if state prints as
            // S, the symbol A|B_S becomes AB and the key becomes source|AB.
            String cleanSymbol = symbol.replace("|", "").replace("_" + state.toString(), "");
            String key = source + "|" + cleanSymbol;
            IntervalFormatter.format(fromTime * 1000L, true, true, true);
            int requestId;
            // With a data source a windowed history is requested. A state ready for update asks
            // for history from fromTime + 1, inclusive unless paused and forward when flagged.
            // Otherwise a snapshot with count is requested from fromTime + 1.
            if (state.getDataSource() != null) {
                requestId = client.requestHistoricalChart(ChartWindowFactory.createWindow(state.getDataSource(), key));
            } else if (state.isReadyForUpdate()) {
                short chartPeriod = (short) period;
                boolean fromInclusive = !state.isPaused();
                boolean futureDirection = state.isFlagged();
                HistoricalChartRequestCriteria criteria = new HistoricalChartRequestCriteria();
                criteria.setPeriod(chartPeriod);
                criteria.setSymbol(key);
                criteria.setTimeScale(type);
                criteria.setFromTime(fromTime + 1);
                criteria.setFromTimeInclusive(fromInclusive);
                criteria.setFutureDirection(futureDirection);
                requestId = client.requestHistoricalChart(criteria);
            } else {
                requestId = client.requestChartSnapshot(key, type, period, count, fromTime + 1);
            }

            this.callbacks.put(requestId, handler);
            // Chart replies are one-shot: the first reply removes the handler.
            this.pendingIds.add(requestId);
            return requestId;
        } else {
            return -1;
        }
    }

    public final int startRequest(String source, String symbol, int type, long from, long to, byte mode) {
        return this.startRequestWithHandler(source, symbol, type, from, to, mode, (NewsSearchCallback) null);
    }

    public final void cancelRequestById(int requestId) {
        this.cancelRequest(requestId, true);
    }

    public final int startRequestWithHandler(String source, String symbol, int type, long from, long to, byte mode, NewsSearchCallback handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            int requestId = client.requestBars(source, symbol, type, from, to, mode);
            // Without a handler the request is still sent, but nothing is registered to receive
            // replies.
            if (handler != null) {
                this.callbacks.put(requestId, handler);
                this.pendingIds.add(requestId);
            }

            return requestId;
        } else {
            return -1;
        }
    }

    public final int requestWithoutHandler(String symbol) {
        return this.requestWithInfoHandler(symbol, (SymbolInfoListener) null);
    }

    @Override
    public final int size() {
        // Each call hands out the next sequence number.
        return this.sequence.addAndGet(1);
    }

    public final int requestWithInfoHandler(String symbol, SymbolInfoListener handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            int requestId = client.requestSymbolInfo(symbol);
            if (handler != null) {
                this.callbacks.put(requestId, handler);
                this.pendingIds.add(requestId);
            }

            return requestId;
        } else {
            return -1;
        }
    }

    @Override
    public int idOf(String name) {
        return this.session.getQuoteUpdater().idOf(name);
    }

    public final int requestWithPriceHandler(String symbol, PriceUpdateListener handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            int requestId = client.monitorPrice2(symbol);
            this.callbacks.put(requestId, handler);
            // The price handler is marked one-shot in pendingIds.
            this.pendingIds.add(requestId);
            return requestId;
        } else {
            return -1;
        }
    }

    @Override
    public void removeIds(int[] ids) {
        this.session.getQuoteUpdater().removeIds(ids);
    }

    public final void configure(ConnectionListener listener, Executor executor, String loginName, String host, String password, String product, String exchange, boolean unused, boolean streaming, boolean polling, int intervalSeconds, List symbolList) {
        // Does nothing while connected; otherwise it stores every setting, applies them and
        // schedules a connect, all under lock.
        synchronized (this.lock) {
            if (this.session.isConnected()) {
                return;
            }

            // Seconds become milliseconds in int arithmetic before widening: 30 gives 30000, and
            // values above 2,147,483 overflow.
            final long interval = (long) (intervalSeconds * 1000);
            // Mode is 1 when streaming or polling is requested and 2 only when both are false.
            byte mode = (byte) (streaming ? 1 : (polling ? 1 : 2));
            this.streaming = streaming;
            this.listener = listener;
            this.loginName = loginName;
            this.password = password;
            this.product = product;
            this.exchange = exchange;
            this.updateIntervalMillis = interval;
            this.quoteMode = mode;
            this.host = host;
            this.executor = executor;
            // The list is cleared and refilled, so a null or empty list leaves no symbols.
            this.symbols.clear();

            if (symbolList != null && symbolList.size() > 0) {
                this.symbols.addAll(symbolList);
            }

            this.applySettingsAndConnect();
        }
    }

    @Override
    public final int lookup(String symbol, PriceUpdateListener handler) {
        SwsApiClient client = this.getSyncedSession();
        if (client != null) {
            int requestId = client.monitorQuote(symbol);
            // Quote monitors are not marked pending and stay registered until cancelled.
            this.callbacks.put(requestId, handler);
            return requestId;
        } else {
            return -1;
        }
    }

    public final void applySettingsAndConnect() {
        // The cached sort-order code selects the QuoteUpdatePolicy with the matching value, and
        // ALL is used when none matches.
        int policyCode = AppEnvironment2.getInstance().getConfig().getCache().getSortOrder();
        QuoteUpdatePolicy[] policys = QuoteUpdatePolicy.values();
        QuoteUpdatePolicy policy = QuoteUpdatePolicy.ALL;

        for (QuoteUpdatePolicy policy1 : policys) {
            if (policy1.getValue() == policyCode) {
                policy = policy1;
                break;
            }
        }

        this.session.setForcePolling(this.streaming);
        this.session.setUpdatePolicy(policy);
        this.session.setProtocol(this.quoteMode);
        SwsApiClient client = this.session;
        String login = this.loginName;
        String productName = this.product;
        String exchangeName = this.exchange;
        String hostName = this.host;
        List symbolList = this.symbols;
        client.setConnectParams(login, productName, exchangeName, hostName, (String[]) symbolList.toArray(new String[symbolList.size()]), this.password);
        this.session.setProtocol(this.quoteMode);
        this.session.setReconnectWait(this.updateIntervalMillis);
        this.session.disableAutoFlush();
        // Connecting runs on the executor from configure; the task re-reads session when it runs
        // and skips the connect if that client is already connected.
        Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                if (!BaseQuoteSession.getSession(BaseQuoteSession.this).isConnected()) {
                    BaseQuoteSession.getSession(BaseQuoteSession.this).connect2();
                }

            }
        };
        this.executor.execute(connectTask);
    }

    @Override
    public final void removeId(int requestId) {
        this.setFlag(requestId, true);
    }

    /**
     * Cancels the given ids, where -1 means none, and disconnects or closes the session. It then
     * drops all handlers and pending marks and installs a fresh client, which it does not connect,
     * unlike reconnectSession.
     */
    public final void resetSubscriptions(int firstRequestId, int secondRequestId) {
        synchronized (this.lock) {
            if (this.session.isConnected()) {
                if (firstRequestId != -1) {
                    this.session.cancelRequest(firstRequestId);
                }

                if (secondRequestId != -1) {
                    this.session.cancelRequest(secondRequestId);
                }

                this.session.sendDisconnect();
                this.commitSession(this.session);
            } else {
                this.session.close();
            }

            this.callbacks.clear();
            this.pendingIds.clear();
            this.createSession();
        }
    }

    @Override
    public int putId(String name, int id) {
        return this.session.getQuoteUpdater().putId(name, id);
    }

    public void dispatchPush(ConnectionEvent status) {
        // Before configure sets a listener, events are dropped.
        if (this.listener == null) {
            return;
        }

        byte code = status.getState();
        // States 1, 4, 100 and 101 schedule a reconnect and 2 and 3 cancel one; any other state
        // only forwards the event, and onEvent runs in every case.
        switch (code) {
            case 1:
                this.listener.scheduleReconnect();
                break;
            case 2:
            case 3:
                this.listener.cancelReconnect();
                break;
            case 4:
            case 100:
            case 101:
                this.listener.scheduleReconnect();
        }

        this.listener.onEvent(status);

    }

    /**
     * Like handleByteResult, but BaseRequest is checked first with ByteReceiver as the fallback;
     * the handler is removed in every case.
     */
    public boolean dispatchByteResult(int requestId, byte result) {
        Object callback = this.callbacks.remove(requestId);
        this.pendingIds.remove(requestId);
        if (callback instanceof BaseRequest) {
            ((BaseRequest) callback).handleByte(requestId, result);
            return true;
        } else {
            ByteReceiver resultListener = (ByteReceiver) callback;
            if (resultListener != null) {
                resultListener.onByteReceived(requestId, result);
                return true;
            } else {
                return false;
            }
        }
    }

    public void addSubscription(RecordFilter filter) {
        // Stored so that clients built later by createSession get the filter too, and added to the
        // current client right away.
        this.subscriptions.add(filter);
        this.getSyncedSession().addListener(filter);
    }

    public final void setUpdateInterval(int seconds) {
        // Same int conversion as configure; an unchanged interval returns early.
        long interval = (long) (seconds * 1000);
        synchronized (this.lock) {
            if (this.updateIntervalMillis == interval) {
                return;
            }

            this.updateIntervalMillis = interval;
            SwsApiClient client = this.getSyncedSession();
            if (client != null) {
                client.setReconnectWait(this.updateIntervalMillis);
            }

        }
    }

    public final void setQuoteModeAsync(final int mode) {
        // Runs on the executor and holds the lock across setting the mode and reconnecting, so no
        // other thread can swap the session in between. The lock is reentrant, so
        // reconnectSession's own synchronized block does not wait here.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BaseQuoteSession.getLock(BaseQuoteSession.this)) {
                    BaseQuoteSession.setQuoteMode(BaseQuoteSession.this, mode);
                    BaseQuoteSession.reconnect(BaseQuoteSession.this);
                }
            }
        });
    }

    public void clearSubscriptions() {
        SwsApiClient client = this.getSyncedSession();
        Iterator iterator = this.subscriptions.iterator();

        while (iterator.hasNext()) {
            RecordFilter recordFilter = (RecordFilter) iterator.next();
            if (client != null) {
                client.removeListener(recordFilter);
            }
        }
        // Emptying the set stops createSession from re-adding these filters.
        this.subscriptions.clear();

    }

    public boolean dispatchReply(SymbolInfo replyInfo) {
        // Keep-alive replies are always one-shot, so the setter is removed on arrival.
        ListenerSetter setter = (ListenerSetter) this.callbacks.remove(replyInfo.getId());
        if (setter != null) {
            setter.setListener(replyInfo);
            return true;
        } else {
            return false;
        }
    }

    public final boolean cancelIfValid(int requestId) {
        // -1 is the no-client result of the senders and is skipped; the stored handler stays in
        // callbacks.
        if (requestId != -1) {
            SwsApiClient client = this.getSyncedSession();
            if (client != null) {
                client.cancelRequest(requestId);
                this.commitSession(client);
                return true;
            }
        }

        return false;
    }

    /**
     * Flushing needs a group name; the check runs under lock, and scheduleFlush runs after the
     * lock is released.
     */
    public final void commitSession(SwsApiClient client) {
        synchronized (this.lock) {
            if (client.getGroupName() == null) {
                return;
            }
        }

        client.scheduleFlush();
    }

    public long getUpdateInterval() {
        return this.updateIntervalMillis;
    }

    /**
     * The client's protocol, or -1 when there is no client.
     */
    public int getSessionStatus() {
        SwsApiClient client = this.getSyncedSession();
        return client != null ? client.getProtocol() : -1;
    }

    public final SwsApiClient getSyncedSession() {
        synchronized (this.lock) {
            return this.session;
        }
    }
}
