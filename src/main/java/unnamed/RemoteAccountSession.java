package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

/**
 * The data feed of a trading account whose provider serves its own chart history
 * (TradingAccountService.getOrCreateSession): the time scales are the ones the account's trading
 * session supports, the secondary axis the account's saved ids.
 */
public class RemoteAccountSession implements DataRange {
    public final TradingSessionManager core;
    public final VeldeFenTradingAccount account;
    public final TradingAccountService service;
    public final DataRequestHandler dataStore;
    public final boolean live;

    public RemoteAccountSession(TradingSessionManager core, VeldeFenTradingAccount account,
                                TradingAccountService service, DataRequestHandler dataStore, boolean live) {
        this.core = core;
        this.account = account;
        this.service = service;
        this.dataStore = dataStore;
        this.live = live;
    }

    @Override
    public long[] getTimestamps() {
        return this.core.getChartTimeScales(this.account);
    }

    @Override
    public long[] getSecondaryTimestamps() {
        return this.service.getSavedIds(this.account);
    }

    @Override
    public long[] getTimescales() {
        return this.core.getChartTimeScales(this.account);
    }
}
