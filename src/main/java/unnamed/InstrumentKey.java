package unnamed;

/**
 * A key of two parts: an exchange (or trading provider) and a symbol (or account) within it. Keys are equal when both
 * parts are.
 */
public class InstrumentKey {
    public final String exchange;
    public final String symbol;

    public InstrumentKey(String exchange, String symbol) {
        this.exchange = exchange;
        this.symbol = symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    /** For a trading account key: the provider, the first part. */
    public String getProviderId() {
        return exchange;
    }

    /** For a trading account key: the account's user name, the second part. */
    public String getUsername() {
        return symbol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InstrumentKey)) {
            return false;
        }
        final InstrumentKey other = (InstrumentKey) o;
        return (exchange == null ? other.exchange == null : exchange.equals(other.exchange))
                && (symbol == null ? other.symbol == null : symbol.equals(other.symbol));
    }

    @Override
    public int hashCode() {
        return 31 * (exchange == null ? 0 : exchange.hashCode()) + (symbol == null ? 0 : symbol.hashCode());
    }

    @Override
    public String toString() {
        return exchange + "|" + symbol;
    }
}
