/*
 * Hands out a fresh Android JoinCustomAudienceRequest builder on each call, with nothing preset.
 */
package unnamed;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class AudienceRequestFactory {
    public static JoinCustomAudienceRequest.Builder newBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }
}
