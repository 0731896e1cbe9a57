/*
 * An analysis details response tagged as the snapshot analyses type, with its orders and account.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class SnapshotAnalysesResponse extends AnalysisDetailsResponse {

	public SnapshotAnalysesResponse(OrderDetails[] details, String accountId) {
		super(Response.Type.SNAPSHOT_ANALYSES, details, accountId);
	}

}
