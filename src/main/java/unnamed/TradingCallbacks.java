package unnamed;

/**
 * Told by a GrpcConnection when its channel becomes ready, stops being ready, or fails.
 */
public interface TradingCallbacks {
    void onConnected();

    void onDisconnected();

    void onError(Throwable throwable);
}
