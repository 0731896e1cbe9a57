package unnamed;

/**
 * Whether the market data engine is ready; live trading waits for it.
 */
public class DataEngine {
    private static final DataEngine INSTANCE = new DataEngine();

    public volatile boolean ready;

    public static DataEngine getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
