/*
 * Turns the time window of a snapshot chart request into request criteria for one symbol. The
 * date-based window kinds are cast to their concrete window class and copied into a
 * HistoricalChartRequestCriteria, with the anchor date converted to whole seconds, the bar count
 * as period and the request's time scale. A type with no case raises IllegalArgumentException
 * naming that type.
 */
package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

public abstract class ChartWindowFactory {

    /**
     * The switch is on window.getType(), so the cast in each case relies on that type matching the
     * window's concrete class; a mismatch throws ClassCastException.
     */
    public static final ChartRequest createWindow(SnapshotChartWindowRequest request, String symbol) {
        ChartWindow window = request.getChartWindow();
        switch (window.getType()) {
            case BARS_MOST_RECENT: {
                NullCheck.checkNull(window);

                new SimpleCriteria();
                throw null;
            }
            case BARS_FROM_DATE: {
                ChartWindowBarsFromDate actual = (ChartWindowBarsFromDate) window;

                HistoricalChartRequestCriteria criteria = new HistoricalChartRequestCriteria();
                // Milliseconds become seconds and are narrowed to int: 1,700,000,000,123 ms
                // becomes 1,700,000,000. Unlike the two to-date cases, the direction flag is true
                // here, so the bars run forward from the start date.
                criteria.setFromTime((int) (actual.getFromDate().getTime() / 1000L));
                criteria.setFromTimeInclusive(actual.isFromDateInclusive());
                criteria.setPeriod(actual.getBars());
                criteria.setFutureDirection(true);
                criteria.setSymbol(symbol);
                criteria.setTimeScale(request.getTimeScale());


                return criteria;
            }
            case BARS_TO_DATE: {
                BarsToDateWindow actual = (BarsToDateWindow) window;

                HistoricalChartRequestCriteria criteria = new HistoricalChartRequestCriteria();
                // The end date fills the from-time field; with the direction flag false the bars
                // are taken back from it, and inclusiveness follows the end date's own flag.
                criteria.setFromTime((int) (actual.getToDate().getTime() / 1000L));
                criteria.setFromTimeInclusive(actual.isToDateInclusive());
                criteria.setPeriod(actual.getBars());
                criteria.setFutureDirection(false);
                criteria.setSymbol(symbol);
                criteria.setTimeScale(request.getTimeScale());

                return criteria;
            }
            case BARS_FROM_DATE_TO_DATE: {
                DateRangeChartWindow actual = (DateRangeChartWindow) window;

                HistoricalChartRequestCriteria criteria = new HistoricalChartRequestCriteria();
                criteria.setFromTime((int) (actual.getToDate().getTime() / 1000L));
                criteria.setFromTimeInclusive(actual.isToDateInclusive());
                criteria.setPeriod(actual.getBars());
                // Counts backward from the end date; the window's series asks for the bars still
                // missing back to the start date.
                criteria.setFutureDirection(false);
                criteria.setSymbol(symbol);
                criteria.setTimeScale(request.getTimeScale());


                return criteria;
            }
            default:
                throw new IllegalArgumentException(
                    "Unmanaged chart window type: " + window.getType());
        }
    }
}
