package unnamed;

/**
 * The time axis of the chart data kept for one instrument (AppServices.getDataCache): the bar
 * time stamps of the main and of the secondary series, and the time scales the data is offered
 * in.
 */
public interface DataRange {

    long[] getTimestamps();

    long[] getSecondaryTimestamps();

    long[] getTimescales();

    /**
     * The earliest bar time the range holds data from, or null when it holds none. Series ending
     * before it have to be reloaded (ChartController.registerSeriesData).
     */
    default Double getTimeLimit() {
        long[] times = getTimestamps();
        if (times == null || times.length == 0) {
            return null;
        }
        long min = times[0];
        for (long t : times) {
            min = Math.min(min, t);
        }
        return Double.valueOf(min);
    }

    /**
     * The panels a chart of this range offers (TradingChartView.updatePanels): one per time scale
     * the data is offered in, in seconds, for the series config's instrument.
     */
    default java.util.List buildPanels(SeriesConfig config) {
        java.util.List panels = new java.util.ArrayList();
        long[] scales = getTimescales();
        if (scales != null) {
            for (long scale : scales) {
                panels.add(Long.valueOf(scale));
            }
        }
        return panels;
    }

    /**
     * The key ChartDataCache stores the chart data of one instrument's series under: the provider,
     * the symbol and the series' time scale.
     */
    default String buildKey(ChartSeriesInstrument instrument, ChartSeriesState series) {
        return instrument.getProvider() + "|" + instrument.getSymbol() + "|" + series.getScale();
    }
}
