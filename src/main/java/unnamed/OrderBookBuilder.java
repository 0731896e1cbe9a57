package unnamed;

import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;

/**
 * Helpers for the order books of currency conversion.
 */
public final class OrderBookBuilder {

    private OrderBookBuilder() {
    }

    /** True for a foreign-exchange instrument (with or without leverage): a pair of currencies. */
    public static boolean isCurrencyPair(InstrumentInformation instrument) {
        InstrumentType type = instrument.getInstrumentType();
        return type == InstrumentType.FOREX || type == InstrumentType.FOREX_NO_LEVERAGE;
    }

    /**
     * Fills qty from the book levels in order, top of the book first. The entry's price is the
     * size-weighted average of the filled part, rounded to the instrument's decimals; low and high
     * are the lowest and highest level prices reached; it is complete when the levels held the
     * whole qty. Null or empty levels, or levels with no size, give null.
     */
    public static OrderBookEntry createEntry(InstrumentInformation instrument, Quote[] levels, double qty) {
        if (levels == null || levels.length == 0) {
            return null;
        }
        double filled = 0;
        double cost = 0;
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (Quote level : levels) {
            if (filled >= qty) {
                break;
            }
            if (level == null || level.getSize() <= 0) {
                continue;
            }
            double take = Math.min(level.getSize(), qty - filled);
            filled += take;
            cost += take * level.getPrice();
            low = Math.min(low, level.getPrice());
            high = Math.max(high, level.getPrice());
        }
        if (filled <= 0) {
            return null;
        }
        double price = cost / filled;
        if (instrument != null) {
            double scale = Math.pow(10, instrument.getAllDecimals());
            price = Math.round(price * scale) / scale;
        }
        return new OrderBookEntry(price, low, high, filled >= qty);
    }

    /**
     * The expected fill of an order of a given size against the book.
     */
    public static final class OrderBookEntry {
        private final double price;
        private final double low;
        private final double high;
        private final boolean complete;

        public OrderBookEntry(double price, double low, double high, boolean complete) {
            this.price = price;
            this.low = low;
            this.high = high;
            this.complete = complete;
        }

        public double getPrice() {
            return price;
        }

        public double getLow() {
            return low;
        }

        public double getHigh() {
            return high;
        }

        public boolean isComplete() {
            return complete;
        }
    }
}
