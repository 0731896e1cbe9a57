package unnamed;

import com.veldefen.trade.api.util.TimeScaleConstants;

/**
 * Picks the bar time scale for a chart time period (ChartLoadTask: the saved or requested period,
 * in days as in the timePeriodValues array) so the period fills the chart with a readable number
 * of bars.
 */
public final class FieldLookup {

    private FieldLookup() {
    }

    /**
     * The time scale in seconds (TimeScaleConstants) for a period of the given number of days.
     */
    public static int getTimeScaleForPeriod(int days) {
        if (days <= 1) {
            return TimeScaleConstants.M_5MIN;
        }
        if (days <= 5) {
            return TimeScaleConstants.M_30MIN;
        }
        if (days <= 30) {
            return TimeScaleConstants.M_4HOURS;
        }
        if (days <= 365) {
            return TimeScaleConstants.M_DAILY;
        }
        return TimeScaleConstants.M_WEEKLY;
    }
}
