/*
 * Value object for an instrument's exchange and symbol, plus category and quote lists, realtime
 * and delayed flags, precision and multiplier, all in final fields. Identity rests only on
 * exchange and symbol: equals and hashCode use just these two, so directories that differ in lists
 * or flags still compare equal.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public class SearchDirectory {

    public final String exchange;
    public final String symbol;
    public final List categories;
    public final List quotes;
    public final boolean realtime;
    public final boolean delayed;
    public final int precision;
    public final int multiplier;

    /**
     * delayed comes third, ahead of the lists, unlike the field order; copy passes arguments in
     * this same order.
     */
    public SearchDirectory(String exchange, String symbol, boolean delayed, List categories, List quotes, boolean realtime, int precision, int multiplier) {
        this.exchange = exchange;
        this.symbol = symbol;
        this.delayed = delayed;
        this.categories = categories;
        this.realtime = realtime;
        this.precision = precision;
        this.multiplier = multiplier;
        this.quotes = quotes;
    }

    public SearchDirectory copy() {
        // Shallow copy: the new object shares the same categories and quotes lists.
        return new SearchDirectory(this.exchange, this.symbol, this.delayed, this.categories, this.quotes, this.realtime, this.precision, this.multiplier);
    }

    /**
     * Returns the exchange, not the symbol.
     */
    public String getName() {
        return this.exchange;
    }

    public List getCategories() {
        return this.categories;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public List getQuotes() {
        return this.quotes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchDirectory)) {
            return false;
        } else {
            SearchDirectory other = (SearchDirectory) o;
            // The other object's exchange and symbol must be non-null, since equals is invoked on
            // them.
            return other.exchange.equals(this.exchange) && other.symbol.equals(this.symbol);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.exchange, this.symbol);
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getMultiplier() {
        return this.multiplier;
    }

    public boolean isRealtime() {
        return this.realtime;
    }

    public boolean isDelayed() {
        return this.delayed;
    }

    @Override
    public String toString() {
        return "[" + this.exchange + ", " + this.symbol + "]";
    }
}
