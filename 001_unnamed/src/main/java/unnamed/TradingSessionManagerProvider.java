package unnamed;

/**
 * Supplies the TradingSessionManager2 instance to its callers.
 */
public interface TradingSessionManagerProvider {
    TradingSessionManager2 getTradingSessionManager();
}
