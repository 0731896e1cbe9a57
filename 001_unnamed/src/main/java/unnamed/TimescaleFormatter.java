package unnamed;

import com.veldefen.stocks.R;

/**
 * Labels for the chart title (TradingChartView.buildTitle): the bar time scale by the
 * timescale_values/timescale_labels arrays, the time period by timePeriodEntries.
 */
public final class TimescaleFormatter {

    private TimescaleFormatter() {
    }

    /**
     * The label of a time scale in seconds ("5 minutes", "Daily"); a scale not in the list is
     * shown in seconds.
     */
    public static String formatTimescale(int timescale) {
        if (AppGlobals.resources != null) {
            String[] values = AppGlobals.resources.getStringArray(R.array.timescale_values);
            String[] labels = AppGlobals.resources.getStringArray(R.array.timescale_labels);
            for (int i = 0; i < values.length && i < labels.length; i++) {
                if (Integer.parseInt(values[i]) == timescale) {
                    return labels[i];
                }
            }
        }
        return timescale + "s";
    }

    /**
     * The label of a time period index ("1 day", "5 days"); empty for an index outside the list.
     */
    public static String formatRange(int rangeIndex) {
        if (AppGlobals.resources != null) {
            String[] entries = AppGlobals.resources.getStringArray(ArrayIds.timePeriodEntries);
            if (rangeIndex >= 0 && rangeIndex < entries.length) {
                return entries[rangeIndex];
            }
        }
        return "";
    }
}
