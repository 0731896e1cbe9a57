/*
 * Callbacks for a stream closing, a text message, a billing purchase update, and a subscription
 * status.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

public abstract interface StreamListener {
    void onClose();

    void onMessage(String ua);

    void onUpdate(Purchase update, BillingClient env);

    void onStatus(Subscription status);
}
