/*
 * Shared numeric and date helpers for trading values. Doubles are compared using a fixed EPSILON
 * tolerance. The class also provides millisecond time constants, tables of powers of ten indexed
 * by exponent, and shared static formatters. Price formatters are built on demand and cached per
 * digit count in a static map. The private constructor prevents instantiation.
 */
package com.veldefen.trade.commons.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TradingUtilities {
    /**
     * Tolerance used by areEqual, differentFromZero and isValidAmount.
     */
    public static final double EPSILON = 1.0E-10;
    public static final Logger LOGGER = Logger.getLogger(TradingUtilities.class.getName());

    public static final long SECONDS_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = SECONDS_IN_MILLIS * 60;
    public static final long HOURS_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    public static final long DAY_IN_MILLIS = HOURS_IN_MILLIS * 24;

    /**
     * The tolerance is absolute: for example, 1.00000000001 and 1.0 count as equal.
     */
    public static boolean areEqual(double value1, double value2) {
        return Math.abs(value1 - value2) < EPSILON;
    }

    public static List<InstrumentInformation> getAllInstruments(List<InstrumentCategory> categories) {
        List<InstrumentInformation> allInstruments = new ArrayList<InstrumentInformation>();
        // categories must not be null, since the loop dereferences it; a null instrument list
        // within a category is skipped.
        for (InstrumentCategory instrumentCategory : categories) {
            List<InstrumentInformation> instruments = instrumentCategory.getAllInstruments();
            if (instruments != null) {
                allInstruments.addAll(instruments);
            }
        }

        return allInstruments;
    }

    public static Date getDateShiftedWithDays(int days) {
        long now = System.currentTimeMillis();
        // The int days is widened to long before multiplying, so there is no int overflow. For
        // example, 2 days adds 172,800,000 ms to the current time, and a negative count moves into
        // the past.
        return new Date(now + (days * DAY_IN_MILLIS));
    }

    public static boolean differentFromZero(double value) {
        return !areEqual(value, 0.0);
    }

    public static final String DECIMAL_FORMAT = "#,##0.########";

    /**
     * Entry i holds 10 to the power i, for i from 0 to 9.
     */
    public static final int[] TEN_POWERS = new int[]{
            1, 10, 100, 1_000,
            10_000, 100_000, 1_000_000, 10_000_000,
            100_000_000, 1_000_000_000
    };

    /**
     * Entry i holds 10 to the power -i, for i from 0 to 9.
     */
    public static final double[] NEGATIVE_TEN_POWERS = new double[]{
            1.0, 0.1, 0.01, 0.001,
            0.0001, 1e-05, 1e-06, 1e-07,
            1e-08, 1e-09
    };

    public static final DecimalFormat AMOUNT_DECIMAL_FORMAT = new DecimalFormat(DECIMAL_FORMAT);
    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    public static final SimpleDateFormat DAY_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    public static final DateFormat BASE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd. MMMM yyyy");

    private static Map<Integer, DecimalFormat> Decimals2priceDecimalFormat = new HashMap<>();

    /**
     * Method to get a cached decimal formatter that will print a price with exactly {@code digits} decimals.
     *
     * @param digits number of decimals; 0 gives up to eight decimals
     * @return a decimal format #,##0.## with exactly {@code digits} decimal characters, or {@link #DECIMAL_FORMAT} for 0
     */
    public static DecimalFormat getPriceDecimalFormat(int digits) {
        // The cache is filled lazily, so each digit count builds its formatter only once and later
        // calls return the same instance.
        DecimalFormat df = Decimals2priceDecimalFormat.get(digits);
        if (df == null) {
            if (digits != 0) {
                StringBuilder zero_fill = new StringBuilder();
                for (int i = 0; i < digits; i++) {
                    zero_fill.append('0');
                }
                // For digits 3, the pattern "#,##0.000" prints 1234.5 as "1,234.500".
                df = new DecimalFormat("#,##0." + zero_fill.toString());
            } else {
                df = new DecimalFormat(DECIMAL_FORMAT);
            }
            Decimals2priceDecimalFormat.put(digits, df);
        }

        return df;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }

        DateFormat df = BASE_DATE_FORMAT;
        // Dates are compared by their yyyyMMdd text in the formatter's time zone, so the time of
        // day is ignored.
        return df.format(date1).equals(df.format(date2));
    }

    public static boolean isValidAmount(double value) {
        // Returns true when the magnitude is at least EPSILON, so 0 and values like 1e-11 are
        // rejected.
        return (Double.compare(Math.abs(value), EPSILON) >= 0);
    }

    /**
     * Создание экземпляра {@code TradingUtilities}.
     */
    private TradingUtilities() {
    }
}
