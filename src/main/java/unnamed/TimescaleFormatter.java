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
     * The label of a time period in days, as the chart is handed it ("1 day" for 1, "5 days" for 5, by
     * timePeriodValues); empty for a period outside the list.
     */
    public static String formatRange(int days) {
        if (AppGlobals.resources != null) {
            String[] entries = AppGlobals.resources.getStringArray(ArrayIds.timePeriodEntries);
            String[] values = AppGlobals.resources.getStringArray(ArrayIds.timePeriodValues);
            for (int i = 0; i < values.length && i < entries.length; i++) {
                if (Integer.parseInt(values[i]) == days) {
                    return entries[i];
                }
            }
        }
        return "";
    }
}
