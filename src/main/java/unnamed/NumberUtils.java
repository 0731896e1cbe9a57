package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number helpers of the trading records: hashing doubles, formatting and rounding to a number of
 * decimals.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The hash of a double, as Double.hashCode gives it. */
    public static int hash(double value) {
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }

    /**
     * Formats value with between minDecimals and maxDecimals decimals, in the given locale (the
     * default locale when null), with or without grouping separators.
     */
    public static String format(double value, int minDecimals, int maxDecimals, Locale locale, boolean grouping) {
        NumberFormat format = NumberFormat.getNumberInstance(locale != null ? locale : Locale.getDefault());
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        format.setGroupingUsed(grouping);
        return format.format(value);
    }

    /** Rounds half up to the given number of decimals; NaN and infinities come back unchanged. */
    public static double roundToDecimals(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
