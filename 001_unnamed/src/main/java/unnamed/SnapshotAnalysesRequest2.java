package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class SnapshotAnalysesRequest2 extends AnalysisDetailsResponse {

	/**
	 * Tags the details as a SNAPSHOT_ANALYSES response for accountId.
	 */
	public SnapshotAnalysesRequest2(OrderDetails[] details, String accountId) {
		super(Response.Type.SNAPSHOT_ANALYSES, details, accountId);
	}

}
