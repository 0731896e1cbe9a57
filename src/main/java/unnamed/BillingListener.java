package unnamed;

/**
 * billing event processing
 */
public interface BillingListener {

    /**
     * Called when a billing event has occurred
     */
    void onBillingResult(com.android.billingclient.api.BillingResult result);
}
