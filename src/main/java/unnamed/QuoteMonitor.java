/*
 * Keeps the quotes of one instrument list up to date from two feeds and forwards the results to a
 * UI Handler. Streaming (sws) updates arrive on a private HandlerThread through workerHandler.
 * Trade updates arrive through per-symbol WorkspaceQuote price books registered with the trading
 * service. The caller first binds an account and list with setCurrentQuotes, then calls
 * monitorRange for the visible window; quotes outside the window are unsubscribed. Login and
 * instrument events from the trading service re-run or reduce that monitoring. After destroy() the
 * worker thread is gone and the update paths return early.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.nfta.NftaAccessController.AccessListener;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.ui.nfta.Trend;
import com.veldefen.user.EntitlementType;
import com.veldefen.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the obtaining of quotes from both SWS and the trading server.
 */
public class QuoteMonitor {

    private static final String TAG = "yi2";
    /**
     * Static switches: debugLogging gates the per-call debug logs, traceLogging the verbose log
     * written on every single price update.
     */
    private static boolean debugLogging = false;
    private static boolean traceLogging = false;

    /**
     * Source of every collaborator; the constructor reads all of them once.
     */
    private final BaseTradingSession tradingContext;
    /**
     * Stream subscriber; both subscribe and unsubscribe pass workerHandler, so its updates reach
     * onSwsPriceUpdate on the worker thread.
     */
    private final QuoteMonitorManager swsSubscriber;
    /* Trade monitors keyed by symbol. */
    private Map<String, WorkspaceQuote> tradeMonitors;
    /**
     * The quotes coming from SWS.
     */
    private Map<String, Quote2> swsQuotes = new Hashtable<String, Quote2>();
    /**
     * Rebuilt by every setCurrentQuotes from the non-detached quotes, keyed by basic-quote symbol;
     * this is the trade-side model that UI messages with arg1 1 carry.
     */
    private Map<String, Quote2> quotesBySymbol = new Hashtable<String, Quote2>();
    /**
     * Copy for the fast UI.
     */
    private Map<String, Quote2> uiQuotes = new Hashtable<String, Quote2>();
    /**
     * This holds the indexes in 'quotes' of which one sublist is monitored at any time.
     */
    private int[] visibleRange = new int[]{0, 0};
    /** If sendToUi is true the UI receives updates. If false they are not sent even though monitors may be set up. */
    private boolean sendToUi = true;
    /**
     * If this property is false we are allowed to subscribe to a limited number of instruments only;
     * this is done when subscribing to the visible range.
     * If true we can subscribe to whichever instruments we want.
     */
    private boolean unlimitedSubscriptions = false;
    /**
     * Receives the UI messages: what 1 = quote update (arg1 1 = trade, 2 = sws),
     * 2 = trend update, 3 = authentication changed (arg1 1 = authenticated, 0 = not).
     */
    private Handler uiHandler;
    /**
     * Bound by the first setCurrentQuotes and null before it; most methods use it without a null
     * check, so setCurrentQuotes must run first.
     */
    private VeldeFenTradingAccount account;
    private LoginListener loginListener;
    private TradingAccountService tradingService;
    /** a list of symbols that ui handler has receied updates at least once.
     * After that, we no longer need to switch the sws updates to the ui handler
     * thread first.
     */
    private HashSet<String> sentSymbols = new HashSet<String>();
    /**
     * Volatile because it is read on the worker thread, the UI thread and the price-book
     * callbacks, not only on the thread that calls destroy().
     */
    private volatile boolean destroyed = false;
    private HandlerThread handlerThread;
    /**
     * Its looper belongs to handlerThread; it is handed to the stream subscriber as the update
     * target and becomes null in destroy().
     */
    private Handler workerHandler;
    /**
     * Entitlement source; a quote is subscribed on either feed only if it passes the check in
     * startSwsMonitoring and startTradeMonitoring.
     */
    private EntitlementChecker quoteFilter;
    /**
     * Trend subscriptions; trends are pushed to the UI as message what 2 with a (key, trend) pair.
     */
    private TrendSubscriptionManager priceFeed;
    /**
     * Registered with the trading service by startLoginMonitoring and handed back by
     * stopLoginMonitoring.
     */
    private TradeListenerAdapter infoListener;
    private DateFormatter priceFormat;
    /**
     * The caller's list as given to setCurrentQuotes; visibleRange holds indexes into it.
     */
    private List<Quote2> quotes;
    private TrendSubscriptionManager.TrendListener priceCallback;
    private AlertMapListener entitlementListener;
    /**
     * Tracks authentication as reported by accountListener; subscribePriceFeed only subscribes
     * trends while it is true.
     */
    private boolean loggedIn;


    /**
     * Reacts only to access changes for the bound account's trading username, and only when the
     * state differs from loggedIn, so a repeated notification triggers no second login or logout.
     */
    private final AccessListener accountListener = new AccessListener() {

        @Override
        public void onAccessChanged(String account, boolean authenticated) {
            if (QuoteMonitor.this.account != null && QuoteMonitor.this.account.getTradingUsername().equals(account) && loggedIn != authenticated) {
                loggedIn = authenticated;
                if (loggedIn)
                    onLoggedIn();
                else
                    onLoggedOut();
            }
        }

        // Trial symbol changes have no effect on monitoring.
        @Override
        public void onSymbolsChanged(String symbol, List<NftaTrialManager.TrialEntry> groups) {
        }
    };

    /**
     * Wires all collaborators and starts the worker thread at once, so every instance needs
     * destroy() to quit that thread. A null uiHandler throws before anything else is set up.
     */
    public QuoteMonitor(Handler uiHandler, BaseTradingSession tradingContext) {
        if (uiHandler == null) throw new NullPointerException("UI handler cannot be null");

        this.tradingContext = tradingContext;
        this.quoteFilter = tradingContext.getMarketData();
        entitlementListener = new AlertMapListener() {
            @Override
            public void onEntitlementChanged(String qty, String wsi, boolean disabled, EntitlementType type) {
                if (!disabled) {
                    final Quote2 spray = quotesBySymbol.get(qty);
                    {
                        if (spray != null && spray.getSymbolName().equalsIgnoreCase(wsi))
                            stopMonitoring(Collections.singletonList(spray), true);
                    }
                }
            }
        };
        WorkspaceModel config = tradingContext.getAppConfig();
        priceFormat = config.getContext().getDateFormatter();
        this.uiHandler = uiHandler;

        handlerThread = new HandlerThread("Handler Thread");
        handlerThread.start();
        // Every message on this handler is cast to Quote2, so only Quote2 objects may be posted to
        // workerHandler.
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onSwsPriceUpdate((Quote2) msg.obj);
            }
        };
        // startTradeMonitoring and setTradingUpdatesEnabled lock on this map while they walk or
        // change it.
        tradeMonitors = new HashMap<String, WorkspaceQuote>();
        this.swsSubscriber = tradingContext.getStreamHandler();

        loginListener = new LoginListener();
        priceFeed = tradingContext.getChartController();
        priceFeed.addListener(priceCallback = new TrendSubscriptionManager.TrendListener() {
            @Override
            public void onTrendUpdated(String key, Trend trend, AnalysisDetail detail) {
                // The trend key starts with the symbol followed by '|'. For example, "EURUSD|1"
                // becomes "EURUSD", which then selects the view quote.
                String quoteSymbol = key.split("\\|")[0];
                Quote2 aqm = quotesBySymbol.get(quoteSymbol);
                // Only trends whose quote the feed supports reach the UI, as what 2 with arg1 and
                // arg2 set to -1.
                if (priceFeed.isSupported(aqm)) {
                    uiHandler.obtainMessage(2, -1, -1, Pair.of(key, trend)).sendToTarget();
                }
            }
        });

        infoListener = new TradeListenerAdapter() {

            // Applies new instrument info to both the sws copy and the view quote; only the view
            // quote is pushed to the UI.
            @Override
            public void onInstrumentInfo(InstrumentInformation instrument) {
                //update the order panel
                Quote2 order = swsQuotes.get(instrument.getSymbol());
                if (order != null) {
                    TradingUtils.applyInstrumentInfo(instrument, order.getBasicQuote(), account);
                }
                //update the view list
                Quote2 viewParams = quotesBySymbol.get(instrument.getSymbol());
                if (viewParams != null) {
                    TradingUtils.applyInstrumentInfo(instrument, viewParams.getBasicQuote(), account);
                    sendQuoteUpdates(Collections.singletonList(viewParams));
                }
            }

            // Returns the first quote whose non-null group matches; Hashtable iteration order is
            // unspecified, so with several matches the chosen one is arbitrary.
            private Quote2 findMatchingQuote(Collection<Quote2> coll, String groupName) {
                for (Quote2 quote : coll) {
                    if (quote.getBasicQuote().getGroupName()!=null && VeldeFenTradingBridge.matchesGroup(quote.getBasicQuote().getGroupName(), groupName)) {
                        return quote;
                    }
                }
                return null;
            }

            @Override
            public void onInstrumentUpdate(InstrumentInformation instrument) {
                //update the order panel
                Quote2 order = findMatchingQuote(swsQuotes.values(), instrument.getGroupName());
                if (order != null) {
                    //we have to remove the order first, cancel the existing subscriptions, update fields and finally
                    //re-subscribe and monitor.
                    stopSwsMonitoring(Collections.singletonList(order));
                    // The entry is removed and put back around applyInstrumentInfo so it ends up
                    // keyed by whatever currency the quote has afterwards. stopSwsMonitoring above
                    // looks the copy up in this map, which is why it runs before the removal.
                    swsQuotes.remove(order.getCurrency());
                    TradingUtils.applyInstrumentInfo(instrument, order.getBasicQuote(), account);
                    swsQuotes.put(order.getCurrency(), order);
                }
                //update the view list
                Quote2 viewParams = findMatchingQuote(quotesBySymbol.values(), instrument.getGroupName());
                if (viewParams != null) {
                    // The view quote gets the same re-keying, and its trade monitor is stopped
                    // before the instrument info changes.
                    quotesBySymbol.remove(viewParams.getCurrency());
                    stopTradeMonitoring(Collections.singletonList(viewParams));
                    TradingUtils.applyInstrumentInfo(instrument, viewParams.getBasicQuote(), account);
                    quotesBySymbol.put(viewParams.getCurrency(), viewParams);
                }
                if (viewParams!=null) {
                    // Restarts both sws and trade monitoring for the updated view quote;
                    // startSwsMonitoring reuses the sws copy put back above if its currency still
                    // matches.
                    startMonitoring(Collections.singletonList(viewParams));
                }
            }

            @Override
            public void onPricesUpdated(List prices) {
                // Holds the same lock as monitorRange and setCurrentQuotes, so the visible slice
                // read below cannot change halfway through.
                synchronized (QuoteMonitor.this) {
                    VeldeFenTradingBridge bridge = tradingService.getCore().findSession(account).getBridge();
                    for (Quote2 order : swsQuotes.values()) {
                        TradingUtils.applyInstrumentInfo(bridge.getVisibleInstrument(order.getCurrency()), order.getBasicQuote(), account);
                    }
                    for (Quote2 order : quotesBySymbol.values()) {
                        TradingUtils.applyInstrumentInfo(bridge.getVisibleInstrument(order.getCurrency()), order.getBasicQuote(), account);
                    }
                    if (visibleRange.length > 0 && !quotes.isEmpty()) {
                        // The slice is clamped to the list. For example, visibleRange {3,7} on 5
                        // quotes gives to = min(8,5) = 5 and from = 3, so items 3 and 4; a start
                        // past the end gives an empty slice.
                        int to = Math.min(visibleRange[1] + 1, quotes.size());
                        List<Quote2> viewRangeInstruments = quotes.subList(Math.min(visibleRange[0], to), to);
                        sendQuoteUpdates(viewRangeInstruments);
                    }
                }
            }
        };

        // Assigned last; the listeners above that use it only fire after startLoginMonitoring has
        // registered them through it.
        tradingService = tradingContext.getTradingClientOf();
    }

    /**
     * Two quotes are equivalent when both currency and symbol name are equal; detached entries in
     * coll never match.
     */
    private static boolean containsEquivalent(Quote2 aqm2, List<Quote2> coll) {
        for (Quote2 aqm1 : coll) {
            if (aqm1.isDetached())
                continue;
            if (aqm1.getCurrency().equals(aqm2.getCurrency()) && aqm1.getSymbolName().equals(aqm2.getSymbolName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the UI the account is authenticated (what 3, arg1 1), then re-sends each cached trend;
     * sws quotes without a trend are skipped.
     */
    private void onLoggedIn() {
        loggedIn = true;
        uiHandler.obtainMessage(3, 1, -1, null).sendToTarget();
        for (Quote2 ip : swsQuotes.values()) {
            Trend val = priceFeed.getTrend(ip.getBasicQuote().getFullKey());
            if (val == null) {
                continue;
            }
            uiHandler.obtainMessage(2, -1, -1, Pair.of(ip.getBasicQuote().getFullKey(), val)).sendToTarget();
        }
    }

    /**
     * Subscribes each source name at most once, only while logged in and only for supported
     * quotes. Right after subscribing, it pushes any trend the feed already holds so the UI does
     * not wait for the next update.
     */
    private void subscribePriceFeed(Quote2 key) {
        isAuthenticated();
        if (key == null || key.getSource() == null)
            return;

        if (priceFeed.isSupported(key)) {
            if (!priceFeed.isSubscribed(AnalysisUtils.getSourceName(key)) && loggedIn) {
                priceFeed.subscribe(AnalysisUtils.getSourceName(key), account.getProvider().getId(), key, tradingContext);
                Trend val = priceFeed.getTrend(key.getBasicQuote().getFullKey());
                if (val == null) {
                    return;
                }
                uiHandler.obtainMessage(2, -1, -1, Pair.of(key.getBasicQuote().getFullKey(), val)).sendToTarget();
            }
        }
    }

    /**
     * Keeps the items of source that have no non-detached equivalent in exclude; the cost is
     * source size times exclude size.
     */
    private List<Quote2> excludeQuotes(List<Quote2> source, List<Quote2> exclude) {
        List<Quote2> ret = new ArrayList<Quote2>();
        for (Quote2 item : source) {
            if (!containsEquivalent(item, exclude)) {
                ret.add(item);
            }
        }
        return ret;
    }

    public boolean hasTradeMonitors() {
        return !tradeMonitors.isEmpty();
    }

    /**
     * Clamps the window to [0, size-1]. If clamping pushes start to or past end, start moves back
     * by the original width. For example, 10 quotes with (12,15) give width 3, end 9, start
     * max(0,6) = 6, so {6,9}. (4,4) stays {4,4}.
     */
    private int[] computeRange(int left, int right) {
        int visibleRangeSize = Math.abs(right - left);
        int start = Math.max(left, 0);
        int end = Math.min(right, quotes.size() - 1);
        if (start >= end) start = Math.max(0, end - visibleRangeSize);
        return new int[]{start, end};
    }

    /**
     * True only for LoginState.AUTHENTICATED; any other state, including a logging-in one, counts
     * as not authenticated.
     */
    private boolean isAuthenticated() {
        VeldeFenTradingAccount aqm = account;
        return tradingService.getLoginState(aqm) == LoginState.AUTHENTICATED;
    }

    private void startMonitoring(List<Quote2> quotes) {
        // Sws first: startTradeMonitoring copies loaded instrument info into the sws copies that
        // this call creates.
        startSwsMonitoring(quotes);
        startTradeMonitoring(quotes);
    }

    private void resolveAndMonitor(List<Quote2> quotes) {
        // The argument is a subList view of the registry, so it is copied; removing from the view
        // would remove quotes from the caller's list.
        quotes = new ArrayList<Quote2>(quotes);
        VeldeFenTradingBridge bridge = tradingService.getCore().findSession(account).getBridge();
        // Walks backwards so each removal leaves the unvisited lower indexes unchanged.
        for (int i = quotes.size() - 1; i >= 0; i--) {
            Quote2 quote = quotes.get(i);
            // A quote whose group the bridge cannot match yet is sent for resolution and skipped
            // this round. onInstrumentUpdate restarts monitoring for a view quote once an
            // instrument matching its group arrives.
            if (!StringUtils3.isBlank(quote.getBasicQuote().getGroupName()) && StringUtils3.isBlank(bridge.findMatchingGroup(quote.getBasicQuote().getGroupName()))) {
                bridge.resolveInstrumentForGroup(quote.getBasicQuote().getGroupName());
                quotes.remove(i);
            }
        }
        ArrayUtils.removeNulls(quotes);
        startSwsMonitoring(quotes);
        startTradeMonitoring(quotes);
    }

    /**
     * Registers the three listeners that stopLoginMonitoring hands back. monitorRange calls this
     * on every range change, not only once.
     */
    private void startLoginMonitoring(VeldeFenTradingAccount account) {
        if (debugLogging) {
            Log.d(TAG, "Start monitor login for " + account);
        }
        tradingService.subscribeEvents(account, loginListener);
        tradingService.setAccountListener(account, infoListener);
        tradingContext.getNftaAccess().subscribeAccount(accountListener, account);
    }

    /**
     * Public entry for the visible window. It returns early when destroyed, when there are no
     * quotes, or when either bound is negative. Under the lock it stores the clamped range and
     * splits the registry into three views. Outside the lock it unsubscribes the two outer parts,
     * pushes cached values, and then subscribes the window.
     */
    public void monitorRange(int left, int right) {
        if (debugLogging) {
            Log.d(TAG, "Start monitor between " + left + " and " + right);
        }
        if (destroyed)
            return;
        startLoginMonitoring(account);
        final List<Quote2> orders = new ArrayList<Quote2>();

        List<Quote2> monitored;
        List<Quote2> stopMonitoringLeft;
        List<Quote2> stopMonitoringRight;
        synchronized (this) {
            final List<Quote2> quoteRegistry = this.quotes;
            if (quoteRegistry == null || quoteRegistry.size() == 0) return;
            if (left < 0 || right < 0) return;

            int[] range = computeRange(left, right);
            int start = range[0];
            int end = range[1];
            visibleRange[0] = start;
            visibleRange[1] = end;

            // subList's upper bound is exclusive, hence end + 1. For example, {2,5} monitors items
            // 2 to 5 and stops [0,2) and [6,size).
            monitored = quoteRegistry.subList(start, end + 1);
            stopMonitoringLeft = quoteRegistry.subList(0, start);
            stopMonitoringRight = quoteRegistry.subList(end + 1, quoteRegistry.size());
        }

        // Stop sws monitoring of items outside the range; trade monitoring is stopped too when subscriptions are unlimited
        stopMonitoring(stopMonitoringLeft, unlimitedSubscriptions);
        stopMonitoring(stopMonitoringRight, unlimitedSubscriptions);

        // Cached values are sent before subscribing so the UI shows the last known prices at once.
        sendQuoteUpdates(monitored);
        resolveAndMonitor(monitored);
    }

    /**
     * Builds one batch request for the stream subscriber. Each entitled quote reuses its sws copy,
     * keyed by currency, or gets a new clone made with the global state, which is then stored. The
     * batch is keyed by symbol, so duplicate symbols produce one request entry. The request is
     * sent even when every quote was skipped.
     */
    private void startSwsMonitoring(List< Quote2> quotesRegistry) {
        if (debugLogging) {
            Log.d(TAG, "Start monitor sws for " + quotesRegistry);
        }
        Map<String, Quote2> workspaces = new HashMap<String, Quote2>();
        StudyEngine gl = tradingContext.getGlobalState();
        for (Quote2 order : quotesRegistry) {
            Boolean aBoolean = quoteFilter.getWorkspaceEntitlement(order.getBasicQuote());
            // An explicit TRUE entitlement subscribes and an explicit FALSE skips. When no
            // entitlement is known (null), the global alert flag decides.
            if (aBoolean != null? Boolean.FALSE == aBoolean: !EntitlementChecker.getAlertEnabled())
                continue;

            Quote2 subscribedQuote;
            if (swsQuotes.get(order.getCurrency()) != null) {
                subscribedQuote = swsQuotes.get(order.getCurrency());
            } else {
                subscribedQuote = AppUtils.cloneWorkspaceWith(order, gl);
                swsQuotes.put(subscribedQuote.getCurrency(), subscribedQuote);
            }
            workspaces.put(order.getBasicQuote().getSymbol(), subscribedQuote);
        }
        swsSubscriber.requestWorkspaces(workerHandler, null, new ArrayList<Quote2>(workspaces.values()));
    }

    /**
     * Creates or reuses one price-book monitor per entitled symbol and registers it with the
     * trading service; that monitor's publish drives onTradePriceUpdate.
     */
    private void startTradeMonitoring(List<Quote2> quotes) {
        synchronized (tradeMonitors) {
            if (debugLogging) {
                Log.d(TAG, "MonitorTrade for " + Arrays.deepToString(quotes.toArray()) + ", " + "\n already in monitor: " + tradeMonitors);
            }

            VeldeFenTradingBridge bridge = tradingService.getCore().findSession(account).getBridge();
            VeldeFenTradingSettings settings = tradingService.getTradingSettings(account);

            for (Quote2 quote : quotes) {
                Boolean aBoolean = quoteFilter.getWorkspaceEntitlement(quote.getBasicQuote());
                if (aBoolean != null? Boolean.FALSE == aBoolean: !EntitlementChecker.getAlertEnabled())
                    continue;

                WorkspaceQuote priceBook = tradeMonitors.get(quote.getBasicQuote().getSymbol());
                if (priceBook != null) {
                    // An existing monitor is reset rather than replaced, so the same object stays
                    // registered for the symbol.
                    priceBook.reset();
                }

                // try to recreate the message from the existing quote
                SideQuotes updateMessage = quote.getSource() instanceof SideQuotes ? (SideQuotes) quote.getSource() : null;
                if (priceBook == null) {
                    priceBook = new WorkspaceQuote(quote.getBasicQuote(), quote.getBasicQuote().getSymbol(), updateMessage);
                }
                tradeMonitors.put(priceBook.getSymbol(), priceBook);

                // When the platform does not load all instruments at startup, a fully loaded
                // visible instrument is copied into the view quote and its sws copy here.
                if (settings != null && !settings.isFullyLoadingInstrumentsAtStartup()) {
                    InstrumentInformation i = bridge.getVisibleInstrument(priceBook.getSymbol());
                    if (i != null && i.isFullyLoaded()) {
                        TradingUtils.applyInstrumentInfo(i, quote.getBasicQuote(), account);
                        Quote2 swsQuote = swsQuotes.get(priceBook.getSymbol());
                        if (swsQuote != null)
                            TradingUtils.applyInstrumentInfo(i, swsQuote.getBasicQuote(), account);
                    }
                }
                tradingService.setAccountOption(account, quote.getBasicQuote().getSymbol(), priceBook);

                if (debugLogging) {
                    Log.d(TAG, "Started monitor trading for " + priceBook.getSymbol());
                }
            }
        }

    }

    /**
     * Runs on the worker thread for each streamed update. It formats the fields, then picks one
     * route: forward the update to the UI, build a price book for the trading API, or replay the
     * stored trade quote once. In every case that gets past the checks at the top, it ends with a
     * trend subscription attempt.
     */
    private void onSwsPriceUpdate(final Quote2 orderMap) {
        if (destroyed) {
            if (debugLogging) {
                Log.w(TAG, "Sws price update for " + orderMap.getBasicQuote().getSymbol() + " after destroy()");
            }
            return;
        }

        // Updates for symbols that have no sws copy are dropped, for example updates that arrive
        // after the copies were cleared for an account switch.
        Quote2 order = swsQuotes.get(orderMap.getBasicQuote().getSymbol());

        if (order == null) {
            if (debugLogging) {
                Log.v(TAG, "Sws price update for " + orderMap.getBasicQuote().getSymbol() + " which is not in the monitored list.");
            }
            return;
        }

        ItemLookup fields = orderMap.getSource();
        if (fields == null)
            return;
        // Prices are formatted with the instrument's full decimal count before the derived field
        // is built from them.
        QuoteFieldFormatting.formatPrice(fields, order.getBasicQuote().getAllDecimals(), priceFormat, -1.0);

        // field 200 is derived from the bid (10) and ask (11) fields
        fields.register((short) 200, QuoteFieldFormatting.formatDifferenceText(fields.nameOf((short) 10),
                fields.nameOf((short) 11), order.getBasicQuote().getPipDecimals(), priceFormat));


        String key = order.getBasicQuote().getSymbol();
        Quote2 uiModel = uiQuotes.get(key);
        if (traceLogging) {
            Log.v(TAG, "Sws price update for " + key + ", send to ui=" + (sendToUi && uiModel == null));
        }

        // uiQuotes gains a symbol on its first trade update. Until then the sws values go to the
        // UI (what 1, arg1 2). In price-book mode each sws update is always turned into a
        // one-level book instead.
        if (uiModel == null || account.getProvider().isPriceBookEnabled()) {
            if (sendToUi) {
                if (!account.getProvider().isPriceBookEnabled()) {
                    uiHandler.obtainMessage(1, 2, -1, orderMap).sendToTarget();
                } else {
                    try {
                        final PriceBook book = new PriceBook(order.getCurrency());
                        // Each side gets a quantity of Double.MAX_VALUE when tradable and 0
                        // otherwise. A non-numeric label makes Double.valueOf throw, which is
                        // caught below.
                        book.setAsks(new Quote[]{new Quote(Double.valueOf(fields.labelOf((short) 11)), (order.getBasicQuote().isAskTradable()) ? Double.MAX_VALUE : 0)});
                        book.setBids(new Quote[]{new Quote(Double.valueOf(fields.labelOf((short) 10)), (order.getBasicQuote().isBidTradable()) ? Double.MAX_VALUE : 0)});
                        String mid = fields.nameOf((short) 9);
                        // The mid level is only added when its text is present and does not
                        // contain "N/A".
                        if (mid != null && !mid.contains("N/A"))
                            book.setMids(new Quote[]{new Quote(Double.valueOf(mid), 0)});
                        tradingService.getCore().findSession(account).getApi().fireSWSPriceUpdate(book);
                    } catch (Exception e) {
                        // A failed conversion only logs; the book is not fired, and the trend
                        // subscription below still runs.
                        Log.e(TAG, "Sws price update for " + key + " failed");
                    }
                }
            }
        } else if (sendToUi && !sentSymbols.contains(key)) {
            // sentSymbols is never cleared here, so this replay of the stored trade quote happens
            // at most once per symbol for the object's lifetime.
            sentSymbols.add(key);
            if (uiModel.getSource() instanceof SideQuotes) {
                onTradePriceUpdate(key, (SideQuotes) uiModel.getSource());
            }
        }
        subscribePriceFeed(orderMap);
    }

    private void monitorVisibleRange() {
        // Reuses the last clamped range; before any monitorRange call it is {0,0}, the first quote
        // only.
        monitorRange(visibleRange[0], visibleRange[1]);
    }

    /**
     * Drops every subscription, then subscribes the visible range again.
     */
    public void resetSubscriptions() {
        // Everything is stopped first, so quotes that stay visible are subscribed afresh rather
        // than kept.
        stopMonitoringAll();
        monitorVisibleRange();
    }

    /**
     * Used after a non-authenticated login event: trade monitors are dropped and the UI gets the
     * sws values instead.
     */
    private void refreshQuotes() {
        //we are no longer in the trading session
        stopTradeMonitoring(quotes);
        sendSwsUpdates(quotes);
    }

    /**
     * Called from a price book's publish and from onSwsPriceUpdate. The first call for a symbol
     * adds it to uiQuotes, which stops sws updates for it from reaching the UI outside price-book
     * mode. Fields the trade feed has not supplied are filled in from the sws data before the
     * quote goes to the UI.
     */
    private void onTradePriceUpdate(String symbol, SideQuotes msg) {
        if (destroyed) {
            if (debugLogging) {
                Log.w(TAG, "Trade price update for " + symbol + " after destroy()");
            }
            return;
        }
        Quote2 order = quotesBySymbol.get(symbol);
        if (order == null) return;

        if (!uiQuotes.containsKey(symbol)) {
            uiQuotes.put(symbol, order);
        }
        WorkspaceQuote priceBook = tradeMonitors.get(symbol);

        {
            // force any fundamentals that arrived with sws to appear
            Quote2 aqm = swsQuotes.get(symbol);
            if (aqm != null) {
                ItemLookup fields = aqm.getSource();
                if (fields != null && priceBook != null) {
                    // Each field is taken from sws only while the price book reports it has no
                    // value of its own.
                    if (!priceBook.hasLow())
                        msg.setField((short) 3, fields.labelOf((short) 3));
                    if (!priceBook.hasHigh())
                        msg.setField((short) 2, fields.labelOf((short) 2));
                    if (!priceBook.hasChange()) {
                        // The sws label is parsed as the last close. For example, a trade price of
                        // 1.10 and a close of 1.00 give a change of 0.10 and a percentage of 10. A
                        // zero close yields a non-finite percentage, and a non-numeric label other
                        // than "N/A" throws.
                        String chg = fields.labelOf((short) 1);
                        if (!"N/A".equals(chg)) {
                            Quote q = msg.getQuotes()[0];
                            double lastClose = Double.parseDouble(chg);
                            double l = q.getPrice() - lastClose;
                            DateFormatter formatter = AppEnvironment2.getInstance().getNetworkConfig().getContext().getDateFormatter();
                            msg.setField((short) 14, QuoteFieldFormatting.formatNumber((short) 14, l, priceBook.getPrecision(), formatter));
                            msg.setField((short) 15, QuoteFieldFormatting.formatNumber((short) 15, (l * 100 / lastClose), priceBook.getPrecision(), formatter));
                        }
                    }
                    if (!priceBook.hasLast()) {
                        msg.setField((short) 6, fields.labelOf((short) 6));
                    }
                    if (!priceBook.isSent()) {
                        msg.setField((short) 133, fields.labelOf((short) 133));
                    }
                    if (!priceBook.hasTimestamp()) {
                        msg.setField((short) 17, fields.labelOf((short) 17));
                    }
                    // Unlike the fields above, these four are always copied from sws and overwrite
                    // any trade value.
                    msg.setField((short) 247, fields.labelOf((short) 247));

                    msg.setField((short) 39, fields.labelOf((short) 39));
                    msg.setField((short) 147, fields.labelOf((short) 147));
                    msg.setField((short) 150, fields.labelOf((short) 150));
                }
            }
        }

        // Stores the enriched message so requestUpdateUi and sendQuoteUpdates prefer this trade
        // data over sws.
        order.setSource(msg);
        if (traceLogging) {
            Log.v(TAG, "Trade price update for " + symbol + ", send to ui=" + sendToUi);
        }

        if (sendToUi) {

            Message fastMessage = uiHandler.obtainMessage(1, 1, -1, order);
            // Retries every 10 ms until the UI handler accepts the message or destroy() runs.
            // sendMessage fails when the target looper is quitting, so this can hold the calling
            // thread until destroy. Interrupts are printed and the loop keeps going.
            while (!uiHandler.sendMessage(fastMessage) && !destroyed) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands the same listener objects registered in startLoginMonitoring back to the trading
     * service and removes the access listener.
     */
    private void stopLoginMonitoring() {
        if (debugLogging) {
            Log.d(TAG, "Stop monitor login for " + account);
        }
        tradingService.subscribeAccount(account, loginListener);
        tradingService.cancelFilteredOrders(account, infoListener);
        tradingContext.getNftaAccess().removeListener(accountListener);
    }


    /**
     * Stops both feeds for the whole registry, then the login listeners; the registry and the sws
     * copies are kept.
     */
    public void stopMonitoringAll() {
        if (quotes != null) {
            stopMonitoring(quotes, true);
        }
        quoteFilter.hasEntitlement(entitlementListener);
        stopLoginMonitoring();
    }

    /**
     * The sws subscription is always stopped; the trade monitors are stopped first only when
     * fromTrading is true.
     */
    private void stopMonitoring(List<Quote2> quotesRegistry, boolean fromTrading) {
        if (fromTrading) {
            stopTradeMonitoring(quotesRegistry);
        }
        stopSwsMonitoring(quotesRegistry);
    }

    /**
     * Collects the full keys of the stored sws copies, found by currency. Quotes without a copy
     * are ignored, and the copies stay in swsQuotes so a later start reuses them.
     */
    private void stopSwsMonitoring(List<Quote2> quotesRegistry) {
        if (debugLogging) {
            Log.d(TAG, "Stop monitor sws for \n" + quotesRegistry);
        }
        Set<String> idsToBeRemoved = new HashSet<String>(quotesRegistry.size());
        for (Quote2 quote : quotesRegistry) {
            Quote2 key = swsQuotes.get(quote.getCurrency());
            if (key != null) {
                idsToBeRemoved.add(key.getBasicQuote().getFullKey());
            }
        }

        swsSubscriber.stopMonitoringSet(workerHandler, idsToBeRemoved);
    }

    /**
     * Removes each monitor by symbol and each UI entry by currency. With the UI entry gone, sws
     * updates for that symbol reach the UI again.
     */
    private void stopTradeMonitoring(List<Quote2> quotesRegistry) {
        TradingSessionManager session = tradingService.getCore();
        if (debugLogging) {
            Log.d(TAG, "Stop monitor trade for \n" + quotesRegistry);
        }

        for (Quote2 order : quotesRegistry) {
            WorkspaceQuote priceBook = tradeMonitors.remove(order.getBasicQuote().getSymbol());
            uiQuotes.remove(order.getCurrency());
            if (priceBook != null) {
                priceBook.stop();
                session.unsubscribeFeed(account, priceBook);
            }
        }

        // Drops every pending quote message, trade and sws alike and for all symbols, not only
        // those in the list.
        uiHandler.removeMessages(1);

    }

    /**
     * Posts every stored sws copy that has received data; it does nothing after destroy().
     */
    private void sendSwsUpdates(List<Quote2> quoteRegistry) {
        if (destroyed) return;
        for (Quote2 quote : quoteRegistry) {
            Quote2 aqm = swsQuotes.get(quote.getBasicQuote().getSymbol());
            if (aqm != null && aqm.getSource() != null) {
                uiHandler.obtainMessage(1, 2, -1, aqm).sendToTarget();
            }
        }
    }

    /**
     * Re-sends the visible slice, clamped as in onPricesUpdated. Each item's trade quote is
     * preferred, with the sws copy as fallback; items with neither are skipped.
     */
    public void requestUpdateUi() {
        if (debugLogging) {
            Log.d(TAG, "requestUpdateUi");
        }
        final List<Quote2> quoteRegistry = this.quotes;
        if (quoteRegistry == null || quoteRegistry.isEmpty()) return;
        int to = Math.min(visibleRange[1] + 1, quoteRegistry.size());
        for (Quote2 key : quoteRegistry.subList(Math.min(visibleRange[0], to), to)) {
            Quote2 quote = quotesBySymbol.get(key.getBasicQuote().getSymbol());
            if (quote != null && quote.getSource() != null) {
                uiHandler.obtainMessage(1, 1, -1, quote).sendToTarget();
            } else {
                Quote2 aqm = swsQuotes.get(key.getBasicQuote().getSymbol());
                if (aqm != null && aqm.getSource() != null) {
                    uiHandler.obtainMessage(1, 2, -1, aqm).sendToTarget();
                }
            }
        }
    }

    /**
     * Same preference as requestUpdateUi but over the given list, with no slicing and no destroyed
     * check.
     */
    public void sendQuoteUpdates(List<Quote2> quoteRegistry) {
        for (Quote2 key : quoteRegistry) {
            Quote2 quote = quotesBySymbol.get(key.getBasicQuote().getSymbol());
            if (quote != null && quote.getSource() != null) {
                uiHandler.obtainMessage(1, 1, -1, quote).sendToTarget();
            } else {
                Quote2 aqm = swsQuotes.get(key.getBasicQuote().getSymbol());
                if (aqm != null && aqm.getSource() != null) {
                    uiHandler.obtainMessage(1, 2, -1, aqm).sendToTarget();
                }
            }
        }
    }

    /**
     * Synchronized with monitorRange's lock. After destroy() it returns without changing anything.
     */
    public synchronized void setCurrentQuotes(List<Quote2> quotesRegistry, VeldeFenTradingAccount account) {
        if (debugLogging) {
            Log.d(TAG, "setCurrentQuotes for account " + account + "\n" + quotesRegistry);
        }

        if (destroyed) {
            new IllegalStateException("Cannot use this object after destroy()");
            return;
        }
        // The first account is bound and login monitoring starts. AbstractMethodError means the
        // runtime settings class lacks the method, so subscriptions are then treated as unlimited.
        if (this.account == null) {
            this.account = account;
            loggedIn = false;
            startLoginMonitoring(account);
            VeldeFenTradingSettings settings = tradingService.getTradingSettings(account);
            try {
                unlimitedSubscriptions = settings.isUnlimitedSymbolSubscriptionsSupported();
            } catch (AbstractMethodError e) {
                Log.w(TAG, e.getMessage()+ " error, assuming subscriptions are unlimited");
                unlimitedSubscriptions = true;
            }
        } else if (!this.account.matchesAccount(account)) {
            //different account for monitoring
            loggedIn = false;
            for (Quote2 quote: swsQuotes.values()) {
                priceFeed.unsubscribe(AnalysisUtils.getSourceName(quote));
            }
            stopMonitoring(quotes, true);
            stopLoginMonitoring();
            swsQuotes.clear();
            this.account = account;
            startLoginMonitoring(account);
            VeldeFenTradingSettings settings = tradingService.getTradingSettings(account);
            try {
                unlimitedSubscriptions = settings.isUnlimitedSymbolSubscriptionsSupported();
            } catch (AbstractMethodError e) {
                Log.w(TAG, e.getMessage()+ " error, assuming subscriptions are unlimited");
                unlimitedSubscriptions = true;
            }
        } else {
            // Same account: only quotes of the old list with no equivalent in the new list are
            // stopped, so overlapping quotes keep their subscriptions.
            stopMonitoring(excludeQuotes(quotes, quotesRegistry), true);
        }
        // Detached quotes are left out, and a later quote with the same symbol replaces an earlier
        // one.
        quotesBySymbol.clear();
        for (Quote2 order : quotesRegistry) {
            if (order.isDetached())
                continue;
            quotesBySymbol.put(order.getBasicQuote().getSymbol(), order);
        }
        // The list is kept by reference, and monitorRange takes subList views of it, so structural
        // changes by the caller affect later ranges.
        this.quotes = quotesRegistry;
    }


    /**
     * Only resets or stops each monitor; none is removed or unregistered.
     */
    public void setTradingUpdatesEnabled(boolean enabled) {
        if (debugLogging) {
            Log.d(TAG, "setTradingUpdatesEnabled " + enabled);
        }
        synchronized (tradeMonitors) {
            Iterator<WorkspaceQuote> i = tradeMonitors.values().iterator();
            while (i.hasNext()) {
                final PriceBookHandler monitor = i.next();
                if (enabled) {
                    monitor.reset();
                } else {
                    monitor.stop();
                }
            }
        }
    }

    public void setSendToUi(boolean sendToUi) {
        this.sendToUi = sendToUi;
    }


    public void clearTrends() {
        // Locking the Hashtable itself keeps its synchronized methods from changing it while this
        // loop iterates.
        synchronized (swsQuotes) {
            for (Quote2 order: swsQuotes.values()) {
                // A null trend per sws copy tells the UI to clear that trend.
                uiHandler.obtainMessage(2, -1, -1, Pair.of(order.getBasicQuote().getFullKey(), null)).sendToTarget();
            }
        }
    }

    /**
     * stopMonitoringAll already stops login monitoring, so the listeners are handed back twice.
     * Quitting the looper discards pending sws updates. swsQuotes is null afterwards, so any later
     * path that reaches it without checking destroyed fails.
     */
    public void destroy() {
        if (debugLogging) {
            Log.d(TAG, "destroy() " + this +" current account=" + account);
        }
        stopMonitoringAll();
        stopLoginMonitoring();

        handlerThread.quit();
        handlerThread = null;
        workerHandler = null;

        destroyed = true;

        swsQuotes.clear();
        swsQuotes = null;
    }

    /**
     * Tells the UI authentication was lost (what 3, arg1 0) and clears every trend.
     */
    private void onLoggedOut() {
        loggedIn = false;
        uiHandler.obtainMessage(3, 0, -1, null).sendToTarget();
        clearTrends();
    }

    /**
     * Ignores repeated events with the same state. Work is posted to the UI handler's thread:
     * authentication re-subscribes the visible range, and any other state falls back to sws data
     * when the account still has a session.
     */
    private class LoginListener implements LoginEventListener {
        private LoginState lastLoginState;
        private boolean suppressed;

        @Override
        public void onLoginEvent(final LoginEvent loginEvent) {
            if (lastLoginState == loginEvent.getLoginState()) return;
            lastLoginState = loginEvent.getLoginState();
            if (debugLogging) {
                Log.d(TAG, "loginChanged " + loginEvent + " for account " + account + ", event suppressed=" + suppressed);
            }
            if (suppressed || destroyed) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loginEvent.getLoginState() == LoginState.AUTHENTICATED) {
                        monitorVisibleRange();
                    } else if (tradingService.getAccountSession(account)!=null) {
                        refreshQuotes();
                    }
                }
            });
        }

    }

    /**
     * One per monitored symbol. Precision and scale are read from the workspace item on each call,
     * so instrument info applied later takes effect. publish routes each trade message into
     * onTradePriceUpdate.
     */
    private class WorkspaceQuote extends PriceBookHandler {
        private WorkspaceInstrument workspaceItem;

        public WorkspaceQuote(WorkspaceInstrument workspace, String symbol, SideQuotes message) {
            super(workspace.getAllDecimals(), workspace.getPipDecimals(), symbol);
            workspaceItem = workspace;
            // Leaves the inherited message as set by the superclass when no earlier trade message
            // exists.
            if (message != null)
                this.message = message;
        }

        @Override
        public int getPrecision() {
            return workspaceItem.getAllDecimals();
        }

        @Override
        public int getScale() {
            return workspaceItem.getPipDecimals();
        }

        @Override
        public void publish(SideQuotes sideQuotes) {
            onTradePriceUpdate(getSymbol(), sideQuotes);
        }
    }

}
