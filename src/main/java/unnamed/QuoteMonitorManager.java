package unnamed;

/**
 * A session's quote monitoring (SubscriptionManager built for a BaseTradingSession), under the
 * name the session and the screens hand it on by.
 */
public class QuoteMonitorManager extends SubscriptionManager {

    public QuoteMonitorManager(BaseTradingSession session) {
        super(session);
    }
}
