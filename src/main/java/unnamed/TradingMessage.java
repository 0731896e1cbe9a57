package unnamed;

/**
 * A message of a trading session: a request that the session sends to its server (TradingSession.sendMessage,
 * e.g. the login request) or a message that the server sends to the listeners (TradingListener.onTradingMessage).
 */
public interface TradingMessage {
}
