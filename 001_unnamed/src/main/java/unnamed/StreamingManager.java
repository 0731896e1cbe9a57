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
}
