/*
 * Builds a headlines response fixed to the snapshot analyses headlines type from a page of entries
 * and its uri.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class SnapshotHeadlinesRequest extends AnalysisHeadlinesResponse {
    
    public SnapshotHeadlinesRequest(final OrderDetails [] page, final String uri) {
        super(Response.Type.SNAPSHOT_ANALYSES_HEADLINES, page, uri);
    }
    
}
