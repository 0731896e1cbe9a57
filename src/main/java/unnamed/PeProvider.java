package unnamed;

/**
 * Host of the trading detail screens: the activity that supplies the trading session whose
 * orders and positions they show.
 */
public interface PeProvider {
    AccountTradingSession getTradingSession();
}
