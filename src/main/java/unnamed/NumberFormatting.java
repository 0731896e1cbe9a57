package unnamed;

import java.text.NumberFormat;

/**
 * Fits a number format's fraction digits to the size of the value it is about to format, for
 * values that come without a precision of their own (study outputs, ticker values).
 */
public final class NumberFormatting {

    /**
     * Sets both the minimum and the maximum fraction digits by the rule QuoteFieldFormatting applies
     * to prices without a set precision: 8 below 0.00001, 5 below 10, else 3 (by absolute value,
     * so -2.5 gets 5 like 2.5). Callers that share the format restore its digits afterwards.
     */
    public static void configure(double value, NumberFormat format) {
        int digits = QuoteFieldFormatting.resolveDecimals(null, -1, String.valueOf(Math.abs(value)));
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
    }
}
