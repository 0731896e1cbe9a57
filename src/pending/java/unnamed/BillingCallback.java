/*
 * Receives a billing status result, a product details list and a purchase history record list,
 * each through its own method.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zziz;

public interface BillingCallback {
    void onStatus(zzhy billingResult);
    void onDetails(zziz productDetailsList);
    void onHistory(zzic purchaseHistoryRecordList);
}
