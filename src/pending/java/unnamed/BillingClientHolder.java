/*
 * Pairs a context with the PurchaseBroadcastReceiver it creates, passing itself in as the
 * receiver's owner. The two constructors differ only in which receiver constructor they use and
 * which listeners reach it. connect and registerPurchaseReceiver forward to the receiver with the
 * stored context, and the static getters expose both fields.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

/**
 * Holds the context and the receiver for billing broadcasts.
 */
public final class BillingClientHolder {
    public final Context context;

    public final PurchaseBroadcastReceiver manager;

    public BillingClientHolder(Context context2, DefaultBillingListener defaultBilling, BillingConfig billingConfig) {
        super();
        this.context = context2;
        this.manager = new PurchaseBroadcastReceiver(this, null, billingConfig, null);
    }

    /**
     * This form gives the receiver a purchases listener and an alternative billing callback.
     */
    public BillingClientHolder(Context context2, PurchasesListener query, AlternativeBillingCallback callback, BillingConfig billingConfig) {
        super();
        this.context = context2;
        this.manager = new PurchaseBroadcastReceiver(this, query, callback, billingConfig, null);
    }

    public static Context getContext(BillingClientHolder billingClientHolder) {
        return billingClientHolder.context;
    }

    public static PurchaseBroadcastReceiver getBillingManager(BillingClientHolder billingClientHolder) {
        return billingClientHolder.manager;
    }

    public final DefaultBillingListener getDefaultBilling() {
        PurchaseBroadcastReceiver.getDefaultListener(this.manager);
        return null;
    }

    public final PurchasesListener getBillingConfig() {
        return PurchaseBroadcastReceiver.getPurchasesListener(this.manager);
    }

    /**
     * Connects the receiver using the stored context.
     */
    public final void connect() {
        this.manager.connect(this.context);
    }

    public final void registerPurchaseReceiver(boolean isAltBillingOnly) {
        // One filter carries both the purchases-updated action and the alternative-billing action,
        // so a single registration receives both broadcasts.
        IntentFilter purchases = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        this.context.getApplicationContext().getPackageName();
        purchases.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");

        this.manager.register(this.context, purchases, null, null);
    }
}
