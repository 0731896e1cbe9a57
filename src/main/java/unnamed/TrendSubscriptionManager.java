/*
 * Keeps one trend subscription per RIC, caches the latest analysis detail per RIC and passes
 * updates to registered listeners. subscribe picks an analysis config by provider name, falling
 * back to a general entry, starts a last-value request and stores its id by RIC; unsubscribe
 * releases that request. The shared NftaListener receives series updates and messages, caches them
 * and notifies every listener. Lookups read the cache first and otherwise take the first item that
 * any analysis type already holds in the connection's subscription manager.
 */
package unnamed;

import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.nfta.client.requests.NftaRequest;
import com.veldefen.ui.nfta.Trend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TrendSubscriptionManager {

    public final RequestManager nftaClient;

    public final AccountSectionRegistry providerRegistry;

    public final Collection<TrendListener> listeners;

    public final NftaListener nftaListener;

    /**
     * Latest detail per RIC, written by updates and by findSnapshot; this class never removes
     * entries.
     */
    public final Map<String, AnalysisDetail> trendCache;

    /**
     * Maps a RIC to its request id; a key here means a live subscription.
     */
    public final Map<String, Integer> subscriptions;

    /**
     * When false, subscribe refuses new subscriptions, while existing ones stay.
     */
    public boolean enabled = true;

    public TrendSubscriptionManager(RequestManager nftaClient, AccountSectionRegistry providerRegistry) {
        this.nftaClient = nftaClient;
        this.providerRegistry = providerRegistry;
        // The synchronized wrappers make single calls atomic; iteration and check-then-act still
        // need the explicit locks used below.
        this.listeners = Collections.synchronizedSet(new HashSet<>());
        this.nftaListener = new NftaListener();
        this.trendCache = Collections.synchronizedMap(new HashMap<>());
        this.subscriptions = Collections.synchronizedMap(new HashMap<>());
    }

    public boolean addListener(TrendListener listener) {
        return listeners.add(listener);
    }

    /**
     * Copies the listeners under the set's lock and calls them outside it, so a listener may
     * register others without a ConcurrentModificationException. An exception from one listener is
     * printed, and the remaining listeners still run.
     */
    public final void notifyListeners(String ric, AnalysisDetail trend) {
        Trend value = Trend.fromString(trend.getNewsHeadline().getTrend());
        List<TrendListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (TrendListener listener : listenersSnapshot) {
            try {
                listener.onTrendUpdated(ric, value, trend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AnalysisDetail findSnapshot(String ric) {
        AnalysisDetail cachedTrend = trendCache.get(ric);
        if (cachedTrend != null) {
            return cachedTrend;
        }
        // Tries the analysis types in the order given and caches the first non-empty result.
        for (int analysisType : NftaRequest.getAnalysisTypes()) {
            List<AnalysisDetail> trends = nftaClient.getConnection().getSubscriptionManager().getItems(ric, analysisType);
            if (trends != null && !trends.isEmpty()) {
                AnalysisDetail trend = trends.get(0);
                trendCache.put(ric, trend);
                return trend;
            }
        }
        return null;
    }

    public Trend getTrend(String ric) {
        AnalysisDetail trend = findSnapshot(ric);
        return trend == null ? null : Trend.fromString(trend.getNewsHeadline().getTrend());
    }

    /**
     * A quote is supported when the registry has an entry for its default provider or for the
     * general fallback.
     */
    public boolean isSupported(Quote2 quote) {
        String providerName = AnalysisUtils.getDefaultProviderName(quote);
        AnalysesConfig analysesConfig = providerRegistry.getEntry(providerName);
        if (analysesConfig == null) {
            analysesConfig = providerRegistry.getEntry("Veldefen_General");
        }
        return analysesConfig != null;
    }

    public boolean isSubscribed(String ric) {
        return subscriptions.containsKey(ric);
    }

    public void onEnabledChanged(boolean enabled) {
    }

    /**
     * Returns true only when a new request was started. It refuses when no config is found, when
     * the manager is disabled, when the RIC is already subscribed, when the config has no
     * profiles, or when no profile applies to the instrument.
     */
    public boolean subscribe(String ric, String defaultProviderName, Quote2 quote, BaseTradingSession session) {
        AnalysesConfig analysesConfig = providerRegistry.getEntry(defaultProviderName);
        if (analysesConfig == null) {
            analysesConfig = providerRegistry.getEntry("Veldefen_General");
        }
        if (analysesConfig == null || !enabled || subscriptions.containsKey(ric) || analysesConfig.getProfiles() == null) {
            return false;
        }
        MonitorAnalysisParams params = new MonitorAnalysisParams(analysesConfig, nftaListener);
        if (AnalysisUtils.applyProfileForInstrument(quote, params, session.getSymbolLists())) {
            // Checking again under the lock stops two threads that both passed the first check
            // from starting two requests for the same RIC.
            synchronized (subscriptions) {
                if (subscriptions.containsKey(ric)) {
                    return false;
                }
                int requestId = nftaClient.startLastValue(params);
                subscriptions.put(ric, requestId);
            }
            return true;
        }
        return false;
    }

    public void unsubscribe(String ric) {
        // Removing the entry first means a repeated call finds nothing and releases no request a
        // second time.
        Integer requestId = subscriptions.remove(ric);
        if (requestId != null) {
            nftaClient.releaseRequest(requestId, nftaListener);
        }
    }

    public interface TrendListener {

        void onTrendUpdated(String ric, Trend trend, AnalysisDetail analysisDetail);

    }

    public class NftaListener implements MarketEventListener {

        @Override
        public void onRequestFailed(String ric, int requestType) {
        }

        @Override
        public void onSeriesLoaded(String ric, int requestType, List data, boolean subscribed) {
        }

        @Override
        public void onSeriesUpdated(String ric, int requestType, List data, boolean subscribed) {
            // Only the first element of the update is cached and reported.
            cacheAndNotify(ric, requestType, (AnalysisDetail) data.get(0));
        }

        @Override
        public void onQuoteUpdated(String ric, int requestType, AnalysisHeadline headline, List data) {
        }

        @Override
        public void onMessage(String ric, int requestType, AnalysisDetail message) {
            cacheAndNotify(ric, requestType, message);
        }

    }

    public final void cacheAndNotify(String ric, int requestType, AnalysisDetail message) {
        trendCache.put(ric, message);
        notifyListeners(ric, message);
    }

}
