package unnamed;

/**
 * Instrument facts as the usage reports ("market", "instr_type") and the per-market chart
 * defaults (time scale ranges, default chart records) key them, and the chart's time values
 * (seconds) as milliseconds.
 */
public final class AlertMarketInfo {

    private AlertMarketInfo() {
    }

    public static String getMarket(Quote2 quote) {
        return quote.getBasicQuote().getMarket();
    }

    public static String getMarketName(Quote2 quote) {
        return quote.getBasicQuote().getMarket();
    }

    public static String getInstrumentType(Quote2 quote) {
        return String.valueOf(quote.getBasicQuote().getInstrumentType());
    }

    /** The key of the market's time scale range. */
    public static String getMarketKey(Quote2 quote) {
        return quote.getBasicQuote().getMarket();
    }

    /** The key of the market's default chart record. */
    public static String getTimeKey(Quote2 quote) {
        return quote.getBasicQuote().getMarket();
    }

    public static long toMillis(double seconds) {
        return (long) (seconds * 1000d);
    }
}
