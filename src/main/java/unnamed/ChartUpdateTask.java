package unnamed;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * Reloads a chart cell for an instrument in place of the cell's current chart: the chart load of
 * MainChartLoadTask with the session's settings and the given timescale, period and bar count (null,
 * null and 0 or less use the saved ones). The loaded chart goes to onChartLoaded.
 */
public abstract class ChartUpdateTask extends MainChartLoadTask {

    public ChartUpdateTask(Quote2 instrument, TradingChartView currentChart, ChartView chartView, Integer timescale,
                           Long period, int bars, ChartSeriesState state, AbstractBaseApplication application) {
        // The current chart's drawings are saved before it is replaced, as ChartFragment does for
        // a chart with content.
        super(state, instrument, false, application, application.getCurrentSession().getSettings(),
                application.getCurrentSession().getAppConfig().getFormatter().getNamedValues(), application,
                timescale, period, bars, currentChart, currentChart != null, chartView, false);
        state.setInstrument(new ChartSeriesInstrument(instrument.getBasicQuote().getDisplayName(), instrument.getCurrency(),
                instrument.getBasicQuote().getDisplayName(), null, 5, 5));
    }

    /**
     * Stops the running load; its result then goes to onCancelled.
     */
    public void cancel() {
        rerun();
    }

    public abstract void onChartLoaded(TradingChartView chart);

    @Override
    public void populateChart(TradingChartView chart) {
        onChartLoaded(chart);
    }
}
