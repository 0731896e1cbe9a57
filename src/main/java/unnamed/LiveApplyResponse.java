/*
 * Carries no data; toString returns a fixed label with empty brackets.
 */
package unnamed;

public class LiveApplyResponse {

	@Override
	public String toString() {
		return "ApplyForLiveResponse []";
	}

}
