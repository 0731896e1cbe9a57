/*
 * Static factory that returns a fresh Android ad-services measurement DeletionRequest builder.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequests {

	public static DeletionRequest.Builder newBuilder() {
		return new DeletionRequest.Builder();
	}
}
