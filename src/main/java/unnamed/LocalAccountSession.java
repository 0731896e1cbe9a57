package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

/**
 * The data feed of a trading account whose provider serves no chart data of its own
 * (TradingAccountService.getOrCreateSession): like the session's own quote feed it offers the
 * time axis configured on the shared subscriptions.
 */
public class LocalAccountSession extends QuoteFeed {
    public final TradingAccountService service;
    public final VeldeFenTradingAccount account;

    public LocalAccountSession(TradingAccountService service, VeldeFenTradingAccount account,
                               ChartDataRequest subscriptions, DataRequestHandler dataStore, boolean live) {
        super(subscriptions, dataStore, live);
        this.service = service;
        this.account = account;
    }
}
