package unnamed;

/**
 * The streaming setup of the app, fixed when the application is built: whether trading runs over
 * the stream and whether the compact layout is used.
 */
public class StreamingManager {
    public final boolean tradingSupported;
    public final boolean compactMode;

    public StreamingManager(boolean tradingSupported, boolean compactMode) {
        this.tradingSupported = tradingSupported;
        this.compactMode = compactMode;
    }

    /** Set at logout, when the signed-out user's streaming ends; the setup flags stay as built. */
    public volatile boolean stopped;

    public void stop() {
        this.stopped = true;
    }
}
