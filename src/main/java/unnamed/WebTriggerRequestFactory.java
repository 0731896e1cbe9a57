package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

/**
 * Creates builders for {@link WebTriggerRegistrationRequest} objects.
 */
public abstract class WebTriggerRequestFactory {

    /**
     * Creates a builder for WebTriggerRegistrationRequest.
     *
     * @param registration the trigger parameters
     * @param destination the destination URI
     * @return a builder for {@link WebTriggerRegistrationRequest}.
     */
    public static WebTriggerRegistrationRequest.Builder newBuilder(List registration,
    		Uri destination) {
    	
        // This returns the builder, not a built request, so callers must call build() themselves.
        // Arguments are passed through unchanged.
        return new WebTriggerRegistrationRequest.Builder(registration, destination);
    }
  
}
