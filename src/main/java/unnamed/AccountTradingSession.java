/*
 * Holds one trading account's connection through a VeldeFenTradingBridge and keeps what is
 * attached to it alive across reconnects. Listeners are kept in a deferred list and a registered
 * list. resetSession, which login calls before connecting, binds both lists to the bridge again,
 * and logout only detaches adapters while keeping the lists. Price subscriptions and historical
 * chart requests made before login, or before an expected instrument list arrives, are queued and
 * later sent by flushPendingRequests. Bridge callbacks update the InstrumentCache and are passed
 * on, under lock, to a single SessionLoginListener and a single TradingSessionListener.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.data.feed.listeners.trading.log.TradeLogListener;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.order.OrdersCache;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.api.price.TradeHistoricalDataListener;
import com.veldefen.trade.api.util.HistoricalChartRequest;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the bridge listener interfaces itself, so resetSession can attach the session to the
 * bridge like any other listener; several of these callbacks have empty bodies.
 */
public final class AccountTradingSession implements LoginEventListener, TradingEventListener {
	public final VeldeFenTradingAccount account;
	public final VeldeFenTradingAPI tradingApi;
	public final VeldeFenTradingBridge bridge;
	public final InstrumentCache instrumentCache;
	public final TradeLogListener logListener;
	/**
	 * Maps a symbol to the PriceBookListeners waiting for login and for the instrument list.
	 * submitRequest and flushPendingInstrumentRequests synchronize on this map itself.
	 */
	public final Map pendingInstrumentRequests;
	/**
	 * Listeners added with registered=false, plus chart and login listeners. resetSession restores
	 * them on each login, and the removeXxx methods take listeners out only from this list.
	 */
	public final List deferredListeners;
	/**
	 * Listeners added with registered=true. The removeXxx methods leave them here, so they are
	 * bound again on every later login; only clearListeners empties this list.
	 */
	public final List registeredListeners;
	/**
	 * Chart requests made while not authenticated; flushPendingRequests sends and clears them
	 * under this list's monitor.
	 */
	public final List pendingChartRequests;
	/**
	 * Guards loginListener and dataListener, so a callback sees either the old or the new listener
	 * and never a half-set one.
	 */
	public final Object lock = new Object();
	public SessionLoginListener loginListener;
	public TradingSessionListener dataListener;

	/**
	 * The log listener is stored as registered in every role it plays, so each resetSession binds
	 * it again.
	 */
	public AccountTradingSession(VeldeFenTradingAccount account, VeldeFenTradingAPI tradingApi, ScreenHost host) {
		this.tradingApi = tradingApi;
		this.account = account;
		this.logListener = new TradeLogListener(account, host);
		this.deferredListeners = new ArrayList();
		this.registeredListeners = new ArrayList();
		this.pendingInstrumentRequests = new HashMap();
		this.pendingChartRequests = new ArrayList();
		this.bridge = new VeldeFenTradingBridge(tradingApi, true);
		this.instrumentCache = new InstrumentCache();
		this.addLoginListener(this.logListener, true);
		this.addSubscriptionListener(this.logListener, true);
		this.addDataListener(this.logListener, true);
		this.registerComponent(this.logListener);
	}

	/**
	 * The listener goes only to the bridge and to no list, so it is not restored when resetSession
	 * runs.
	 */
	public final void registerComponent(OtpNotificationListener listener) {
		if (listener instanceof TradeListenerAdapter) {
			((TradeListenerAdapter) listener).setConnection(this);
		}

		this.bridge.addOtpListener(listener);
	}

	/**
	 * Null listeners are ignored. The listener is stored for later restores, then subscribed at
	 * once if the session is ready, otherwise queued under its symbol.
	 */
	public void submitRequest(String symbol, PriceBookListener listener, boolean registered) {
		if (listener == null) {
			return;
		}

		// A stopped subscription is reset before it is subscribed again.
		if (listener instanceof PriceBookHandler) {
			PriceBookHandler subscription = (PriceBookHandler) listener;
			if (subscription.isStopped()) {
				subscription.reset();
			}
		}

		if (registered) {
			this.addRegisteredListener(listener);
		} else {
			this.addDeferredListener(listener);
		}

		// Ready means logged in, and either the cache already holds instruments or the settings
		// say no instrument list is supplied.
		if (this.isLoggedIn() && (this.instrumentCache.hasInstruments() || !this.bridge.getTradingSettings().isInstrumentListSupplied())) {
			this.bridge.addPriceListener(symbol, true, listener);
		} else {
			// Not ready yet: queue the subscription until the instrument list is available.
			synchronized (this.pendingInstrumentRequests) {
				// The check is repeated under the map's monitor, which
				// flushPendingInstrumentRequests also holds. If the cache fills between the two
				// checks, the listener is subscribed here rather than queued after the queue has
				// already been drained.
				if (this.isLoggedIn() && (this.instrumentCache.hasInstruments() || !this.bridge.getTradingSettings().isInstrumentListSupplied())) {
					this.bridge.addPriceListener(symbol, true, listener);
				} else {
					List pending = (List) this.pendingInstrumentRequests.get(symbol);
					if (pending == null) {
						pending = new ArrayList();
						this.pendingInstrumentRequests.put(symbol, pending);
					}

					pending.add(listener);
				}
			}
		}
	}

	/**
	 * Stores the listener in one of the two lists, then binds it, so it is active now and after
	 * every reconnect.
	 */
	public void addSubscriptionListener(TradingEventListener listener, boolean registered) {
		if (registered) {
			this.addRegisteredListener(listener);
		} else {
			this.addDeferredListener(listener);
		}

		this.bindSubscriptionListener(listener);
	}

	/**
	 * Gives an adapter this session as its connection before it starts receiving events from the
	 * bridge.
	 */
	public final void bindSubscriptionListener(TradingEventListener listener) {
		if (listener instanceof TradeListenerAdapter) {
			((TradeListenerAdapter) listener).setConnection(this);
		}

		this.bridge.addTradingListener(listener);
	}

	public void addDataListener(ClientNotificationListener listener, boolean registered) {
		if (registered) {
			this.addRegisteredListener(listener);
		} else {
			this.addDeferredListener(listener);
		}

		this.bindDataListener(listener);
	}

	public final void bindDataListener(ClientNotificationListener listener) {
		if (listener instanceof TradeListenerAdapter) {
			((TradeListenerAdapter) listener).setConnection(this);
		}

		this.bridge.addNotificationListener(listener);
	}

	public void refreshInstruments() {
		this.instrumentCache.clearInstruments();
	}

	/**
	 * Synchronized, so concurrent logins run one at a time. It returns true only when
	 * authenticated and, if an instrument list is expected, only once the cache holds instruments.
	 * False means the wait was interrupted, authentication failed, or no instruments arrived.
	 */
	public synchronized boolean login(LoginEventListener listener, ClientNotificationListener notificationListener) throws InterruptedException {
		if (listener != null) {
			this.registerLoginListener(listener);
		}

		// Read-only accounts never connect: they report AUTHENTICATED to the session's login
		// listener and to the given listener, then return true.
		if (this.account.isReadOnly()) {
			LoginState state = LoginState.AUTHENTICATED;
			this.onLoginEvent(new LoginEvent(state, null, null));
			if (listener != null) {
				listener.onLoginEvent(new LoginEvent(state, null, null));
			}

			return true;
		}

		if (this.isLoggedIn()) {
			return true;
		}

		// The cache is cleared and listeners are bound again before connecting, so events from the
		// new connection reach them.
		this.resetSession();
		this.logListener.getConnectTask().start();
		// The Android context is passed to connect when the app environment has one.
		Context context = AppEnvironment2.getInstance().getContext();
		if (context != null) {
			this.bridge.connect(this.account, context);
		} else {
			this.bridge.connect(this.account);
		}

		try {
			// Blocks until the log listener releases its lock. On interruption the connection is
			// dropped, the cache is cleared, the interrupt status is kept and false is returned.
			this.logListener.awaitLock();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			this.bridge.disconnect();
			this.instrumentCache.clear();
			return false;
		}

		if (this.isLoggedIn()) {
			// The categories come from the bridge if it already has them; otherwise the call waits
			// on the cache.
			if (this.bridge.getTradingSettings().isInstrumentListSupplied()) {
				if (this.bridge.getSupportedCategories() == null) {
					this.instrumentCache.awaitCategories();
				} else {
					this.instrumentCache.setInstruments(this.bridge.getSupportedCategories());
				}

				if (!this.instrumentCache.hasInstruments()) {
					return false;
				}
			}

			// Queued price subscriptions and chart requests are sent only after a successful
			// login.
			this.flushPendingRequests();
			return true;
		}

		return false;
	}

	/**
	 * The cache and adapter connections are cleared before disconnecting. Both listener lists are
	 * kept, so the next login restores them. The result is whatever disconnect returns.
	 */
	public boolean logout() {
		this.instrumentCache.clear();
		this.releaseAllListeners();
		return this.bridge.disconnect();
	}

	/**
	 * Returns null when the cache has no instruments; otherwise the cached list is expanded by
	 * TradingUtilities.getAllInstruments.
	 */
	public final List getInstrumentList() {
		List instruments = this.instrumentCache.getInstruments();
		return instruments == null ? null : TradingUtilities.getAllInstruments(instruments);
	}

	/**
	 * Keeps orders of the given type whose own ID or contingency IDs contain one of orderIds. An
	 * order is added once per matching ID: order "1" linked to ["2"], searched with ["1","2"],
	 * appears twice.
	 */
	public final List findOrdersByContingency(OrderContingentType type, List orderIds) {
		List orders = new ArrayList();
		for (Order order : this.getOrdersCache().getAllOrders()) {
			if (order.getContingentType() == type) {
				for (String orderId : (List<String>) orderIds) {
					if (order.getContingencyOrderIds().contains(orderId) || order.getOrderID().equals(orderId)) {
						orders.add(order);
					}
				}
			}
		}

		return orders;
	}

	public LoginState getLoginState() {
		LoginState state;
		synchronized (this.bridge) {
			// A read-only account always reports AUTHENTICATED; otherwise the state is read from
			// the bridge while holding the bridge's monitor.
			state = this.account.isReadOnly() ? LoginState.AUTHENTICATED : this.bridge.getLoginState();
		}

		return state;
	}

	/**
	 * Tries the bridge's visible instruments first. If the settings say no instrument list is
	 * supplied, it returns a placeholder with id -1; otherwise it falls back to the cache. Null
	 * settings also lead to the cache.
	 */
	public InstrumentInformation getInstrumentInfo(String symbol) {
		InstrumentInformation information = this.bridge.getVisibleInstrument(symbol);
		if (information != null) {
			return information;
		}

		if (this.bridge.getTradingSettings() != null && !this.bridge.getTradingSettings().isInstrumentListSupplied()) {
			return new InstrumentInformation(-1, symbol, null);
		}

		return this.instrumentCache.findInstrument(symbol);
	}

	/**
	 * Read-only accounts get a new empty list instead of the cache's instruments.
	 */
	public final List getAvailableInstruments() {
		return this.account.isReadOnly() ? new ArrayList() : this.instrumentCache.getInstruments();
	}

	public TradeLogListener getLogListener() {
		return this.logListener;
	}

	public VeldeFenTradingBridge getBridge() {
		return this.bridge;
	}

	public List getBridgeItems() {
		return this.getBridge().getPositions();
	}

	/**
	 * Builds one group per linked set of non-stand-alone orders. Example: OCO order A (ID "1",
	 * linked ["2"]) and B (ID "2", linked ["1"]). For A, findOrdersByContingency(OCO, ["2"])
	 * returns A and B, giving the group {A, B}. B is then skipped because it is already a member.
	 */
	public List getContingencyGroups() {
		List groups = new ArrayList();
		outer:
		for (Order order : this.getOrdersCache().getAllOrders()) {
			if (order.getContingentType() != null && order.getContingentType() != OrderContingentType.STAND_ALONE) {
				for (ContingencyGroup existing : (List<ContingencyGroup>) groups) {
					if (existing.getMembers().contains(order)) {
						// Skips an order that is already in a group, so one linked set never
						// yields two groups.
						continue outer;
					}
				}

				List members = this.findOrdersByContingency(order.getContingentType(), order.getContingencyOrderIds());
				// An order whose IDs match no order of its type yields no group.
				if (!members.isEmpty()) {
					ContingencyGroup group = new ContingencyGroup();
					group.setContingentType(order.getContingentType());
					for (Order member : (List<Order>) members) {
						group.addOrder(member);
						group.addContingencyOrderIds(member.getContingencyOrderIds());
					}

					groups.add(group);
				}
			}
		}

		return groups;
	}

	public OrdersCache getOrdersCache() {
		return this.bridge.getOrdersCache();
	}

	public VeldeFenTradingAPI getApi() {
		return this.tradingApi;
	}

	public VeldeFenTradingAccount getAccount() {
		return this.account;
	}

	public VeldeFenTradingSettings getTradingSettings() {
		return this.tradingApi.getTradingSettings();
	}

	/**
	 * An order with a null contingent type counts as stand-alone, just like STAND_ALONE.
	 */
	public List getStandAloneOrders() {
		List orders = new ArrayList();
		for (Order order : this.getOrdersCache().getAllOrders()) {
			if (order.getContingentType() != null && order.getContingentType() != OrderContingentType.STAND_ALONE) {
				continue;
			}

			orders.add(order);
		}

		return orders;
	}

	public boolean isInstrumentsLoaded() {
		// True once onQuotesLoaded has stored quotes in the cache.
		return this.instrumentCache.hasQuotes();
	}

	public boolean isReadyToTrade() {
		VeldeFenTradingSettings settings = this.bridge.getTradingSettings();
		// Ready when the account is read-only, when the settings expect no instrument list, or
		// when authenticated with instruments in the cache.
		return this.account.isReadOnly() || settings != null && !settings.isInstrumentListSupplied()
				|| this.getLoginState() == LoginState.AUTHENTICATED && this.instrumentCache.hasInstruments();
	}

	public boolean isLoggedIn() {
		return this.getLoginState() == LoginState.AUTHENTICATED || this.account.isReadOnly();
	}

	/**
	 * A price handler is reset if stopped and subscribed again under its own symbol. Any other
	 * object is bound once for each listener type it implements, and objects of none of these
	 * types are skipped.
	 */
	public final void restoreListener(Object listener) {
		if (listener instanceof PriceBookHandler) {
			PriceBookHandler subscription = (PriceBookHandler) listener;
			String symbol = subscription.getSymbol();
			if (subscription.isStopped()) {
				subscription.reset();
			}

			this.bridge.addPriceListener(symbol, true, subscription);
		} else {
			if (listener instanceof TradingEventListener) {
				this.bindSubscriptionListener((TradingEventListener) listener);
			}

			if (listener instanceof LoginEventListener) {
				this.attachLoginBridge((LoginEventListener) listener);
			}

			if (listener instanceof ClientNotificationListener) {
				this.bindDataListener((ClientNotificationListener) listener);
			}
		}
	}

	/**
	 * Instrument requests go first and stay queued if instruments are still missing. Chart
	 * requests are then always sent and the list is emptied.
	 */
	public final void flushPendingRequests() {
		this.flushPendingInstrumentRequests();
		synchronized (this.pendingChartRequests) {
			for (PendingChartRequest pending : (List<PendingChartRequest>) this.pendingChartRequests) {
				this.bridge.requestHistoricalChart(pending.getRequest(), pending.getListener());
			}

			this.pendingChartRequests.clear();
		}
	}

	@Override
	public final void onLoginEvent(LoginEvent event) {
		synchronized (this.lock) {
			if (this.loginListener != null) {
				this.loginListener.onLogin(this, event);
			}
		}
	}

	public final void flushPendingInstrumentRequests() {
		// Returns while an instrument list is expected but not loaded yet; otherwise subscribes
		// every queued listener and empties the map.
		if (!this.instrumentCache.hasInstruments() && this.bridge.getTradingSettings().isInstrumentListSupplied()) {
			return;
		}

		synchronized (this.pendingInstrumentRequests) {
			for (Map.Entry entry : (Set<Map.Entry>) this.pendingInstrumentRequests.entrySet()) {
				String symbol = (String) entry.getKey();
				for (PriceBookListener listener : (List<PriceBookListener>) entry.getValue()) {
					this.bridge.addPriceListener(symbol, true, listener);
				}
			}

			this.pendingInstrumentRequests.clear();
		}
	}

	@Override
	public void onTrade(TradeData data) {
	}

	/**
	 * Unbinds both lists, drops all login listeners from the bridge, then puts the log listener
	 * back in the registered list only. It is not bound again until the next resetSession.
	 */
	public void clearListeners() {
		synchronized (this.deferredListeners) {
			this.removeListeners(this.deferredListeners);
		}

		synchronized (this.registeredListeners) {
			this.removeListeners(this.registeredListeners);
		}

		this.bridge.clearLoginListeners();
		this.addRegisteredListener(this.logListener);
	}

	@Override
	public void onOrderList(List list) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onPositionsUpdate(this, list);
			}
		}
	}

	/**
	 * Touches only the deferred list; a registered listener stays and is restored on the next
	 * login.
	 */
	public final void removeFromDeferred(Object listener) {
		if (listener == null) {
			return;
		}

		synchronized (this.deferredListeners) {
			this.deferredListeners.remove(listener);
		}
	}

	@Override
	public void onPositionEvent(PositionEvent event) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onPositionEvent(this, event);
			}
		}
	}

	/**
	 * A subscription is unbound as a subscription only; any other listener is unbound for each
	 * type it matches. Objects matching no type stay in the list.
	 */
	public final void removeListeners(List listeners) {
		Iterator iterator = listeners.iterator();

		while (iterator.hasNext()) {
			Object listener = iterator.next();
			if (listener instanceof PriceBookHandler) {
				// Items are removed through the iterator so the list can change while it is
				// walked; callers hold the list's monitor.
				iterator.remove();
				this.bridge.removePriceListener((PriceBookHandler) listener);
			} else if (listener instanceof LoginEventListener || listener instanceof ClientNotificationListener
					|| listener instanceof TradingEventListener) {
				iterator.remove();
				if (listener instanceof LoginEventListener) {
					this.bridge.removeLoginListener((LoginEventListener) listener);
				}
				if (listener instanceof ClientNotificationListener) {
					this.bridge.removeNotificationListener((ClientNotificationListener) listener);
				}
				if (listener instanceof TradingEventListener) {
					this.bridge.removeTradingListener((TradingEventListener) listener);
				}
			}
		}
	}

	@Override
	public void onPositionsClosedBatch(List list, String message) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onMessage(this, list, message);
			}
		}
	}

	/**
	 * A listener that is also in the registered list is still bound again on the next login.
	 */
	public void removeLoginListener(LoginEventListener listener) {
		this.removeFromDeferred(listener);
		this.unbindLoginListener(listener);
	}

	@Override
	public void onBalances(List list) {
	}

	public final void unbindLoginListener(LoginEventListener listener) {
		this.bridge.removeLoginListener(listener);
	}

	@Override
	public final void onInstrumentInfo(InstrumentInformation information) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onInstrumentInfo(this, information);
			}
		}
	}

	/**
	 * Stopping the handler makes a later submitRequest reset it before subscribing it again.
	 */
	public void removeRequest(PriceBookListener listener) {
		if (listener == null) {
			return;
		}

		this.removeFromDeferred(listener);
		if (listener instanceof PriceBookHandler) {
			((PriceBookHandler) listener).stop();
		}

		this.bridge.removePriceListener(listener);
	}

	@Override
	public void onOrderEvent(OrderEvent event) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onOrderEvent(this, event);
			}
		}
	}

	public void removeSubscriptionListener(TradingEventListener listener) {
		this.removeFromDeferred(listener);
		this.unbindSubscriptionListener(listener);
	}

	@Override
	public void onPositionsLoaded(List list) {
	}

	/**
	 * The adapter's connection is cleared before it is detached from the bridge.
	 */
	public final void unbindSubscriptionListener(TradingEventListener listener) {
		if (listener instanceof TradeListenerAdapter) {
			((TradeListenerAdapter) listener).setConnection(null);
		}

		this.bridge.removeTradingListener(listener);
	}

	@Override
	public void onOrdersCancelled(List list) {
		// The list is stored in the cache as orders before it is passed on.
		this.instrumentCache.setOrders(list);
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onTradesUpdate(this, list);
			}
		}
	}

	public void removeDataListener(ClientNotificationListener listener) {
		this.removeFromDeferred(listener);
		this.unbindDataListener(listener);
	}

	/**
	 * Null is ignored, and an object already in the list, by equals, is not added twice.
	 */
	public final void addRegisteredListener(Object listener) {
		if (listener == null) {
			return;
		}

		synchronized (this.registeredListeners) {
			if (!this.registeredListeners.contains(listener)) {
				this.registeredListeners.add(listener);
			}
		}
	}

	public final void unbindDataListener(ClientNotificationListener listener) {
		if (listener instanceof TradeListenerAdapter) {
			((TradeListenerAdapter) listener).setConnection(null);
		}

		this.bridge.removeNotificationListener(listener);
	}

	@Override
	public void onHistoryLoaded(List list) {
	}

	/**
	 * Returns null without a listener. When authenticated it returns the bridge's request ID;
	 * otherwise it queues the request and returns "". The listener is always stored in the
	 * deferred list.
	 */
	public String requestHistoricalChart(HistoricalChartRequest request, TradeHistoricalDataListener listener) {
		if (listener == null) {
			return null;
		}

		this.addDeferredListener(listener);
		if (this.bridge.getLoginState() == LoginState.AUTHENTICATED) {
			return this.bridge.requestHistoricalChart(request, listener);
		}

		String requestId;
		synchronized (this.pendingChartRequests) {
			// The state is checked again under the list's monitor, which flushPendingRequests also
			// holds, so a request is not queued after the queue has been flushed.
			if (this.bridge.getLoginState() != LoginState.AUTHENTICATED) {
				// Sent once the login completes.
				PendingChartRequest pending = new PendingChartRequest(request, listener);
				this.pendingChartRequests.add(pending);
				return "";
			}

			requestId = this.bridge.requestHistoricalChart(request, listener);
		}

		return requestId;
	}

	@Override
	public void onSubscriptionEvent(InstrumentSubscriptionEvent event) {
	}

	/**
	 * Clears the cache, releases the log listener's lock and detaches adapters from this session.
	 * Listeners stay bound to the bridge and stay in both lists.
	 */
	public final void releaseAllListeners() {
		this.instrumentCache.clear();
		this.logListener.releaseLock();
		synchronized (this.deferredListeners) {
			for (Object listener : this.deferredListeners) {
				this.unbindIfSubscription(listener);
			}
		}

		synchronized (this.registeredListeners) {
			for (Object listener : this.registeredListeners) {
				this.unbindIfSubscription(listener);
			}
		}
	}

	@Override
	public void onAccountData(AccountData data) {
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onAccountUpdate(this, data);
			}
		}
	}

	/**
	 * Only TradingEventListeners that are TradeListenerAdapters are affected, and nothing is
	 * removed from the bridge.
	 */
	public final void unbindIfSubscription(Object listener) {
		if (listener instanceof TradingEventListener) {
			TradingEventListener eventListener = (TradingEventListener) listener;
			if (eventListener instanceof TradeListenerAdapter) {
				((TradeListenerAdapter) eventListener).setConnection(null);
			}
		}
	}

	@Override
	public void onInstrumentUpdate(InstrumentInformation information) {
	}

	public void setLoginListener(SessionLoginListener listener) {
		synchronized (this.lock) {
			this.loginListener = listener;
		}
	}

	@Override
	public void onEntitlementUpdate(OrderEntitlement entitlement, String message) {
	}

	public void setDataListener(TradingSessionListener listener) {
		synchronized (this.lock) {
			this.dataListener = listener;
		}
	}

	@Override
	public void onQuotesLoaded(List list) {
		// The argument is ignored: the bridge's positions are stored as quotes, which
		// isInstrumentsLoaded checks, and then passed on.
		List positions = this.bridge.getPositions();
		this.instrumentCache.setQuotes(positions);
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onHistoryUpdate(this, positions);
			}
		}
	}

	public final void waitForInstruments() throws InterruptedException {
		// Blocks until the cache's own wait condition is met; it can throw InterruptedException.
		this.instrumentCache.awaitAll();
	}

	@Override
	public void onMessageReceived(String message, List list) {
	}

	public List getLoadedInstruments() throws InterruptedException {
		return this.instrumentCache.awaitQuotes();
	}

	@Override
	public void onPricesUpdated(List list) {
		// Filling the cache's instruments lets queued price subscriptions go out before the data
		// listener is told.
		this.instrumentCache.setInstruments(list);
		this.flushPendingInstrumentRequests();
		synchronized (this.lock) {
			if (this.dataListener != null) {
				this.dataListener.onOrdersUpdate(this, list);
			}
		}
	}

	public List getInstrumentsBlocking() throws InterruptedException {
		return this.instrumentCache.awaitCategories();
	}

	public final void addDeferredListener(Object listener) {
		if (listener == null) {
			return;
		}

		synchronized (this.deferredListeners) {
			if (!this.deferredListeners.contains(listener)) {
				this.deferredListeners.add(listener);
			}
		}
	}

	/**
	 * Called by login before connecting. It clears the cache, attaches the session itself, then
	 * restores every stored listener, deferred ones first.
	 */
	public final void resetSession() {
		this.instrumentCache.clear();
		this.logListener.releaseLock();
		this.attachLoginBridge(this);
		this.bindSubscriptionListener(this);
		synchronized (this.deferredListeners) {
			for (Object listener : this.deferredListeners) {
				this.restoreListener(listener);
			}
		}

		synchronized (this.registeredListeners) {
			for (Object listener : this.registeredListeners) {
				this.restoreListener(listener);
			}
		}
	}

	/**
	 * Login listeners added here go to the deferred list, so removeLoginListener can drop them for
	 * good.
	 */
	public void registerLoginListener(LoginEventListener listener) {
		this.addDeferredListener(listener);
		this.attachLoginBridge(listener);
	}

	public final void addLoginListener(LoginEventListener listener, boolean registered) {
		if (registered) {
			this.addRegisteredListener(listener);
		} else {
			this.addDeferredListener(listener);
		}

		this.attachLoginBridge(listener);
	}

	public final void attachLoginBridge(LoginEventListener listener) {
		this.bridge.addLoginListener(listener);
	}

	public void addComponent(OtpNotificationListener listener) {
		this.registerComponent(listener);
	}
}
