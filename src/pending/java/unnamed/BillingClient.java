/*
 * Abstract billing client with a Builder that validates its settings and returns a
 * DefaultBillingClient. newBuilder starts a builder for a Context. Callers add a purchase listener
 * and enable pending purchases before calling build.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class BillingClient {
    public static Builder newBuilder(Context context) {
        return new Builder(context, null);
    }
    public abstract void startConnection(BillingConnectionListener listener);
    public abstract void endConnection();
    public abstract void queryPurchasesAsync(PurchasesQuery queryPurchasesParams, PurchasesCallback listener);
    public abstract void acknowledgePurchase(AcknowledgeRequest request, AcknowledgeCallback callback);
    public abstract com.android.billingclient.api.BillingResult launchBillingFlow(Activity activity, BillingFlowRequest request);

    public static final class Builder {
        public final Context context;
        /**
         * The builder fields are volatile, so values set on one thread are visible to a build on
         * another.
         */
        public volatile PendingPurchasesConfig pendingPurchases;
        public volatile PurchaseUpdateListener listener;
        public volatile boolean listenerOptional;

        /**
         * The token argument is not stored; only the context is kept.
         */
        public Builder(Context context, BuilderToken token) {
            this.context = context;
        }
        public BillingClient build() {
            // Checks run in order: context, then listener, then pending purchases. A missing
            // listener is accepted only when listenerOptional is true; in that case a client is
            // built from the context alone and the pending-purchases check is skipped.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                if (listenerOptional) {
                    return new DefaultBillingClient(null, context, null, null);
                }
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchases == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            if (listener != null) {
                return new DefaultBillingClient(null, pendingPurchases, context, listener, null, null, null);
            }
            return new DefaultBillingClient(null, pendingPurchases, context, null, null, null);
        }
        public Builder enablePendingPurchases() {
            // Builds a pending-purchases config with withPendingPurchases turned on and stores it,
            // which satisfies the check in build.
            PurchaseBuilder builder = new PurchaseBuilder(null);
            builder.withPendingPurchases();
            pendingPurchases = builder.build();
            return this;
        }
        public Builder setListener(PurchaseUpdateListener billingListener) {
            listener = billingListener;
            return this;
        }
    }
}
