package unnamed;

/**
 * Whether the trading engine is ready; live trading waits for it.
 */
public class TradingEngine {
    private static final TradingEngine INSTANCE = new TradingEngine();

    public volatile boolean ready;

    public static TradingEngine getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
