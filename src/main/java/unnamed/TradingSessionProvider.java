package unnamed;

/**
 * A screen that hands its fragments the trading session of the account it shows.
 */
public interface TradingSessionProvider {
    AccountTradingSession getTradingSession();
}
