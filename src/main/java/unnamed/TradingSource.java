package unnamed;

/**
 * A source of trading accounts that the app can be built with.
 */
public interface TradingSource {
}
