package unnamed;

/**
 * Callbacks of a MonitorPriceRequest: the price snapshot, a failure, and each later update.
 */
public interface MonitorPriceListener {

    void onSuccess(MonitorPriceRequest request, ValueSource prices);

    void onFailure(MonitorPriceRequest request, String error);

    void onProgress(MonitorPriceRequest request, TypedValues update);
}
