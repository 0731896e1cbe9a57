/*
 * Rounds a double half-up to 0 to 10 decimal places using a power-of-ten table; other counts
 * return the input unchanged.
 */
package unnamed;

public abstract class DecimalRounder2 {

    public static final long[] POWERS_OF_TEN = new long[]{1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L};

    public static double roundToDecimals(double number, int decimals) {
        // For example, 1.25 with 1 decimal gives round(12.5) = 13, and 13 / 10 = 1.3.
        return decimals >= 0 && decimals <= 10 ? (double) Math.round(number * POWERS_OF_TEN[decimals]) / POWERS_OF_TEN[decimals] : number;
    }
}
