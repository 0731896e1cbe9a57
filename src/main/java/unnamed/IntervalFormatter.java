package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a point in time (milliseconds) as text, with the date, the time and the seconds each
 * included on request: "yyyy-MM-dd HH:mm:ss" with all three.
 */
public final class IntervalFormatter {

    private IntervalFormatter() {
    }

    public static String format(long millis, boolean withDate, boolean withTime, boolean withSeconds) {
        StringBuilder pattern = new StringBuilder();
        if (withDate) {
            pattern.append("yyyy-MM-dd");
        }
        if (withTime) {
            if (pattern.length() > 0) {
                pattern.append(' ');
            }
            pattern.append(withSeconds ? "HH:mm:ss" : "HH:mm");
        }
        return new SimpleDateFormat(pattern.toString(), Locale.ROOT).format(new Date(millis));
    }
}
