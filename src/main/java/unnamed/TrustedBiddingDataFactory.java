/*
 * Static helper that returns a new, empty Android TrustedBiddingData builder on every call.
 */
package unnamed;

import android.adservices.customaudience.TrustedBiddingData;

public abstract class TrustedBiddingDataFactory {

    public static TrustedBiddingData.Builder newBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
