/*
 * Background task that calls refreshData on the chart's ChartController when open is true, and
 * refreshAll when it is false; the same flag picks the log tag.
 */
package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

public class ChartInterestTask extends AbstractAsyncTask {

    public final boolean open;

    public final TradingChartView chart;

    public ChartInterestTask(final boolean open, final TradingChartView chart) {
        this.open = open;
        this.chart = chart;
    }

    /**
     * The log tag text follows the open flag, so each branch's failures are reported under their
     * own message.
     */
    @Override public final String getLogTag() {
        if (open) {
            return "Exception while opening the chart interest.";
        } else {
            return "Exception while closing the chart interest.";
        }
    }

    @Override public final Void runInBackground(Startable target) throws MarketDataException {
        final ChartController dataManager = chart.getDataManager();
        if (open) {
            dataManager.refreshData();
        } else {
            dataManager.refreshAll();
        }
        return null;
    }
}
