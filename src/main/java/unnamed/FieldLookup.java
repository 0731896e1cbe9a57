package unnamed;

import com.veldefen.trade.api.util.TimeScaleConstants;
import com.veldefen.ui.AbstractBaseApplication;

/**
 * Picks the bar time scale for a chart time period (ChartLoadTask: the saved or requested period,
 * in days as in the timePeriodValues array) so the period fills the chart with a readable number
 * of bars, and names a time scale (the alert timescale dialog, AlertHelper.idsToStrings).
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

    /**
     * The name of a time scale (seconds) as the alert panel's label gives it (alert_timescale_<seconds>), or else
     * as the chart title does.
     */
    public static String getFieldName(int timeScale) {
        int name = AbstractBaseApplication.resources.getIdentifier("alert_timescale_" + timeScale, "string",
                AbstractBaseApplication.appContext.getPackageName());
        return name != 0 ? AbstractBaseApplication.resources.getString(name) : TimescaleFormatter.formatTimescale(timeScale);
    }
}
