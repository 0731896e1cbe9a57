/*
 * Callback interface for market data events: a series loaded or updated, a quote updated, a
 * message carrying analysis detail, and a request that failed with an error code.
 */
package unnamed;

import java.util.List;

public interface MarketEventListener {
    void onSeriesUpdated(String requestedId, int requestCode, List items, boolean status);

    void onRequestFailed(String message, int errorCode);

    void onSeriesLoaded(String requestedId, int requestCode, List items, boolean status);

    void onQuoteUpdated(String market, int errorCode, AnalysisHeadline quote, List items);

    void onMessage(String message, int code, AnalysisDetail details);
}
