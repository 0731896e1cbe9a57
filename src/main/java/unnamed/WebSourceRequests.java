/*
 * Builds a WebSourceRegistrationRequest.Builder for Android ad services from a raw list of source
 * parameters and a URI.
 */
package unnamed;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRequests {
	public static WebSourceRegistrationRequest.Builder createBuilder(
	List requests,Uri uri){
		return new WebSourceRegistrationRequest.Builder(requests,uri);
	}
}
