package unnamed;

/**
 * Supplies the AccountTradingSession instance to its callers.
 */
public interface TradingSessionManagerProvider {
    AccountTradingSession getTradingSessionManager();
}
