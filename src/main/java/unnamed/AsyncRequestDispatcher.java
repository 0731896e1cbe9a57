/*
 * Moves quote requests between a UI handler and a private worker thread. setRequest subscribes one
 * quote through the subscription manager, which answers on workerHandler, and the worker posts
 * snapshots that have a source to the UI via sendToUi. With an active trading account, a
 * SubscriptionTask is also registered on the session, and each publish runs handleUpdate, which
 * backfills the live packet from the last snapshot and posts it. After the first such update,
 * snapshots stop being posted. unsubscribe marks the state stale so that the next setRequest
 * resubscribes even for the same quote, and shutdown ends the worker thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscribes quote snapshots on a worker thread and posts the results to the UI handler.
 */
public class AsyncRequestDispatcher {

    public Handler uiHandler;
    public Handler workerHandler;
    public HandlerThread workerThread;

    /*
     * Set once the first update arrived; plain snapshots are no longer posted after that
     */
    public volatile boolean busy;
    /**
     * Set by unsubscribe and cleared by setRequest; while it is true, setRequest runs again even
     * for the quote it already holds.
     */
    public boolean stale;

    public DateFormatter priceFormat;
    public boolean useStreaming;
    public SubscriptionTask subscription;

    public TradingAccountService session;
    public VeldeFenTradingAccount tradingAccount;
    public SubscriptionManager subscriptionManager;

    /**
     * The quote the caller passed in, and the one posted on every update; pendingRequest is what
     * is actually subscribed and unsubscribed, and it is the same object unless the basic quote
     * has an alternate.
     */
    public Quote2 currentRequest;
    public Quote2 pendingRequest;

    public AsyncRequestDispatcher(Handler uiHandler, BaseTradingSession app) {
        if (uiHandler == null) {
            throw new NullPointerException("UI handler cannot be null");
        }

        this.uiHandler = uiHandler;

        // The thread is started here so that its looper exists before workerHandler is built on
        // it; shutdown is the only place that stops it.
        workerThread = new HandlerThread("Handler Thread");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Worker messages must carry a Quote2. Snapshots without a source are
                // dropped.
                Quote2 quote = (Quote2) msg.obj;
                if (quote.getSource() != null) {
                    forwardRequest(AsyncRequestDispatcher.this, quote);
                }
            }
        };

        subscriptionManager = app.getStreamHandler();
        session = app.getTradingClientOf();

        priceFormat = app.getAppConfig().getFormatter();
    }

    public static void forwardRequest(AsyncRequestDispatcher dispatcher, Quote2 quote) {
        dispatcher.sendToUi(quote);
    }

    public static void forwardUpdate(AsyncRequestDispatcher dispatcher, String key, ItemLookup packet) {
        dispatcher.handleUpdate(key, packet);
    }

    public void setStreaming(boolean value) {
        useStreaming = value;
    }

    public void setRequest(Quote2 quote, WorkspaceDTO app, VeldeFenTradingAccount activeAccount) {

        // The check is reference equality, so a different Quote2 with equal contents still
        // resubscribes.
        if (currentRequest == quote && stale == false) {
            return;
        }

        currentRequest = quote;

        if (currentRequest.getBasicQuote().getAlternate() == null) {
            pendingRequest = currentRequest;
        } else {
            // With an alternate, a separate Quote2 is built from the basic quote and given that
            // alternate, so pendingRequest and currentRequest are different objects in this
            // branch.
            pendingRequest = new Quote2(currentRequest.getBasicQuote());
            pendingRequest.getBasicQuote().setAlternate(currentRequest.getBasicQuote().getAlternate());
        }

        tradingAccount = activeAccount;

        stale = false;

        // subscribe
        List requests = new ArrayList();

        requests.add(pendingRequest);

        // The mode is read at call time, so setStreaming must come before setRequest to affect
        // this subscription.
        if (useStreaming) {
            subscriptionManager.requestWorkspaceData(workerHandler, app, requests);
        } else {
            subscriptionManager.requestWorkspaces(workerHandler, app, requests);
        }

        // Without an account no SubscriptionTask is created, so this request never triggers
        // handleUpdate, and subscription keeps whatever value it had before.
        if (tradingAccount != null) {

            subscription = new SubscriptionTask(currentRequest.getBasicQuote(), currentRequest.getBasicQuote().getSymbol());

            session.setAccountOption(tradingAccount, quote.getBasicQuote().getSymbol(), subscription);
        }
    }

    public final void sendToUi(Quote2 quote) {

        if (quote.getBasicQuote().getFormat() != null) {
            QuoteFieldFormatting.formatPrice(quote.getSource(), quote.getBasicQuote().getAllDecimals(), priceFormat, -1.0);
        }

        // Snapshots are posted as what 1 with arg1 2, while handleUpdate posts what 1 with arg1 1.
        // Once busy is true, snapshots are still formatted but are no longer sent.
        if (!busy) {
            uiHandler.obtainMessage(1, 2, -1, quote).sendToTarget();
        }
    }

    public final void handleUpdate(String symbolKey, ItemLookup packet) {

        // This is set before posting, so any snapshot the worker handles afterwards is suppressed
        // in sendToUi.
        busy = true;

        // complete if a necessary value is missing
        if (!subscription.isDelayed()) {

            // The last snapshot on pendingRequest supplies values the streamed packet lacks. The
            // fields guarded by hasLow, hasHigh and hasChange are copied only when those return
            // false, and the last three fields are copied whenever a source exists.
            ItemLookup source = pendingRequest.getSource();

            if (source != null) {

                if (!subscription.hasLow()) {
                    packet.register((short) 3, source.labelOf((short) 3));
                }
                if (!subscription.hasHigh()) {
                    packet.register((short) 2, source.labelOf((short) 2));
                }

                if (!subscription.hasChange()) {
                    packet.register((short) 14, source.labelOf((short) 14));
                    packet.register((short) 15, source.labelOf((short) 15));
                }

                packet.register((short) 247, source.labelOf((short) 247));
                packet.register((short) 39, source.labelOf((short) 39));
                packet.register((short) 147, source.labelOf((short) 147));
            }
        }

        // The merged packet replaces currentRequest's source. When pendingRequest is the same
        // object, later updates backfill from this packet instead of the original snapshot.
        currentRequest.setSource(packet);

        uiHandler.obtainMessage(1, 1, -1, currentRequest).sendToTarget();
    }

    public void shutdown() {
        // Quitting the looper drops messages still queued, so subscription answers that arrive
        // afterwards never reach the UI.
        workerThread.quit();
    }

    public void unsubscribe() {
        // Uses the account saved by setRequest. The monitored request is then stopped twice, once
        // as a list entry and once by its full key.
        if (subscription != null) {
            session.getCore().unsubscribeFeed(tradingAccount, subscription);
        }

        if (currentRequest != null) {

            List requests = new ArrayList();
            requests.add(pendingRequest);
            subscriptionManager.stopMonitoring(workerHandler, requests);

            Set workspaceRequests = new HashSet();
            workspaceRequests.add(pendingRequest.getBasicQuote().getFullKey());
            subscriptionManager.stopMonitoringSet(workerHandler, workspaceRequests);

        }

        // Marks the state stale even when nothing was subscribed, which forces the next setRequest
        // to run.
        stale = true;
    }

    public Quote2 getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Sends a one-off request on the worker handler without touching currentRequest,
     * pendingRequest or stale; answers come back through the same worker path as subscriptions.
     */
    public void fetchRequest(Quote2 quote, WorkspaceDTO ctx2) {
        List requests = new ArrayList();
        requests.add(quote);

        if (useStreaming) {
            subscriptionManager.monitorWorkspaces(requests, workerHandler, ctx2);
        } else {
            subscriptionManager.monitorList(requests, workerHandler, ctx2);
        }
    }

    public class SubscriptionTask extends PriceBookHandler {

        public WorkspaceInstrument workspace;

        public SubscriptionTask(WorkspaceInstrument instrument, String accountId) {
            // The symbol is passed as the third argument. getPrecision and getScale read the
            // instrument on each call instead of returning the values given here.
            super(instrument.getAllDecimals(), instrument.getPipDecimals(), accountId);
            workspace = instrument;
        }

        @Override
        public int getPrecision() {
            return workspace.getAllDecimals();
        }

        @Override
        public int getScale() {
            return workspace.getPipDecimals();
        }

        @Override
        public void publish(SideQuotes update) {
            // Runs on whatever thread publishes the update and goes through handleUpdate, which
            // marks the dispatcher busy.
            forwardUpdate(AsyncRequestDispatcher.this, getSymbol(), update);
        }
    }
}
