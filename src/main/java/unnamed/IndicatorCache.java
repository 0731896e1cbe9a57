package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * How often the user picked each time period lately (BaseTradingSession.getIndicatorCache):
 * filled from the user's RecentStore when the session loads its recent data and saved again by
 * SaveChartDataTask.
 */
public class IndicatorCache {
    public final Map indicators = new HashMap();

    /**
     * The loaded frequencies replace the ones held so far.
     */
    public synchronized void setEntries(Map entries) {
        this.indicators.clear();
        this.indicators.putAll(entries);
    }

    public Map getIndicators() {
        return this.indicators;
    }
}
