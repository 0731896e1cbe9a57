/*
 * Returns a new LeaveCustomAudienceRequest.Builder from the Android ad services API on each call.
 */
package unnamed;

import android.adservices.customaudience.LeaveCustomAudienceRequest;

public abstract class CustomAudienceRequests {
   public static LeaveCustomAudienceRequest.Builder createLeaveBuilder() {
      return new LeaveCustomAudienceRequest.Builder();
   }
}
