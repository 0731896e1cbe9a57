package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * How often the user picked each time scale lately (BaseTradingSession.getQuoteCache): filled
 * from the user's RecentStore when the session loads its recent data, read back by the chart's
 * time range bar and saved again by SaveChartDataTask.
 */
public class ScoreRanking {
    public final Map quotes = new HashMap();

    /**
     * The loaded frequencies replace the ones held so far.
     */
    public synchronized void loadEntries(Map entries) {
        this.quotes.clear();
        this.quotes.putAll(entries);
    }

    public Map getQuotes() {
        return this.quotes;
    }
}
