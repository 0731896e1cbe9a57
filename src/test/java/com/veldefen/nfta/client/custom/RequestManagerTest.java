/*
 * Checks that RequestManager shares feed requests between callers. FeedClient stands in for the
 * feed's symbol table and records every key it is given. Two listeners start requests for the same
 * instrument with the same config. The test counts the keys after each start, then hands one
 * analysis to the manager's connection and expects both listeners to record the same update.
 */
package com.veldefen.nfta.client.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.AnalysesConfig;
import unnamed.AnalysisDetail;
import unnamed.AnalysisHeadline;
import unnamed.MarketEventListener;
import unnamed.MonitorAnalysisParams;
import unnamed.OrderDetails;
import unnamed.OrderRecord;
import unnamed.Partner;
import unnamed.ProviderDto;
import unnamed.SymbolTable;

/**
 * Monitored analyses: callers asking for the same instrument share one feed request per timeframe,
 * and the analyses the feed delivers reach every caller.
 */
public class RequestManagerTest {

    /** The feed client: hands out application ids and remembers the request keys. */
    static class FeedClient implements SymbolTable {
        /**
         * Each name passed to putId is appended, and putId returns the new size. Ids are therefore
         * 1, 2, 3 and so on in call order, and idOf and lookupId also add a key because they go
         * through putId.
         */
        final List<String> keys = new ArrayList<String>();

        public int putId(String name, int id) {
            keys.add(name);
            return keys.size();
        }

        public int idOf(String symbol) {
            return putId(symbol, 0);
        }

        public int lookupId(OrderRecord quote) {
            return putId(quote.getTitle(), 0);
        }

        public void removeIds(int[] symbolIds) {
        }

        public void removeId(int symbolId) {
        }
    }

    static class Listener implements MarketEventListener {
        final List<String> series = new ArrayList<String>();

        /**
         * Records one line per update with the symbol, the timeframe id, the item count, the
         * complete flag and the first item's trend. The first item is cast to AnalysisDetail, so
         * an empty list would throw.
         */
        public void onSeriesUpdated(String symbol, int nftaId, List items, boolean complete) {
            AnalysisDetail detail = (AnalysisDetail) items.get(0);
            series.add(symbol + " tf" + nftaId + " " + items.size() + " " + complete + " "
                    + detail.getNewsHeadline().getTrend());
        }

        /**
         * Failures are recorded too, so a failed request would show up as an unexpected entry in
         * the expected strings.
         */
        public void onRequestFailed(String symbol, int nftaId) {
            series.add("failed " + nftaId);
        }

        public void onSeriesLoaded(String symbol, int nftaId, List items, boolean complete) {
        }

        public void onQuoteUpdated(String market, int nftaId, AnalysisHeadline headline, List items) {
        }

        public void onMessage(String symbol, int nftaId, AnalysisDetail detail) {
        }
    }

    /**
     * The unit EUR= is what later appears under "ric" in the request keys.
     */
    private static MonitorAnalysisParams params(AnalysesConfig config, MarketEventListener listener) {
        MonitorAnalysisParams p = new MonitorAnalysisParams(config, listener);
        p.setSymbol("EURUSD");
        p.setUnit("EUR=");
        return p;
    }

    @Test
    public void twoCallersShareTheFeedRequestAndBothGetTheSeries() throws Exception {
        // The empty braces make an anonymous subclass of ProviderDto named Analyses, and that name
        // ends each request key.
        ProviderDto provider = new ProviderDto("Analyses") {
        };
        provider.addPartner(new Partner("TC"));
        AnalysesConfig config = new AnalysesConfig();
        config.add(provider);
        config.setMaxAnalyses(50);

        FeedClient feed = new FeedClient();
        RequestManager manager = new RequestManager(feed);
        Listener first = new Listener();
        Listener second = new Listener();

        int id1 = manager.startRequest(params(config, first));
        // The size is kept so the test can show that the second start adds no key.
        int keysAfterFirst = feed.keys.size();
        int id2 = manager.startRequest(params(config, second));

        // one monitor request per timeframe, none more for the second caller
        assertEquals(4, keysAfterFirst);
        // Still four keys after the second caller, so the second request reuses the first caller's
        // four.
        assertEquals(4, feed.keys.size());
        // The second key, which got application id 2, has to carry the unit as ric and end with
        // the provider name.
        assertTrue(feed.keys.get(1), feed.keys.get(1).contains("\"ric\":\"EUR=\"") && feed.keys.get(1).endsWith("|Analyses"));
        // The callers still get separate request ids even though they share the feed requests.
        assertNotEquals(id1, id2);

        // The analysis carries its JSON in name and its routing JSON, with timeframe 1, in symbol.
        // matchesAny is then expected to accept it for application id 2.
        OrderDetails analysis = new OrderDetails();
        analysis.name = "{\"trend\":\"up\",\"instrument\":{\"ric\":\"EUR=\"},\"chart\":{\"last\":\"1.1\"}}";
        analysis.symbol = "{\"rt\":2,\"tf\":1,\"aid\":7}";
        analysis.count = 1700000000;
        // the feed answers the timeframe 1 request (application id 2)
        assertTrue(manager.getConnection().matchesAny(new OrderDetails[] {analysis}, 2));

        // Both callers get the same line: timeframe 1, one item, complete, trend up.
        assertEquals("[EURUSD tf1 1 true up]", first.series.toString());
        assertEquals("[EURUSD tf1 1 true up]", second.series.toString());
    }
}
