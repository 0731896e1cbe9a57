package unnamed;

import android.adservices.topics.GetTopicsRequest;

public abstract class TopicsRequests {

	/**
	 * Creates a new {@link GetTopicsRequest.Builder}.
	 */
	public static GetTopicsRequest.Builder newBuilder() {
		// Each call returns a new builder, so callers never share builder state.
		return new GetTopicsRequest.Builder();
	}
}
