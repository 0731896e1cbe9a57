/*
 * A count request for one instrument id, tagged with the snapshot-analyses type.
 */
package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

public class SnapshotAnalysesRequest extends NftaCountRequest {
    public SnapshotAnalysesRequest(int count, String instrumentId) {
        super(NftaRequest.Type.SNAPSHOT_ANALYSES, count, instrumentId);
    }
}
