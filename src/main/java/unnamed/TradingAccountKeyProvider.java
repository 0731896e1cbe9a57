package unnamed;

/** Something tied to a trading account: it gives the account's key (provider and account). */
public interface TradingAccountKeyProvider {
    InstrumentKey getTradingAccountKey();
}
