package unnamed;

import com.veldefen.nfta.client.responses.Response;

/**
 * Fixes the response type to SNAPSHOT_SIGNALS_HEADLINES; the orders and client id go straight to
 * the superclass.
 */
public class SnapshotSignalsHeadlinesResult extends ListResponse {

    public SnapshotSignalsHeadlinesResult(final OrderDetails[] response, final String rid) {
        super(Response.Type.SNAPSHOT_SIGNALS_HEADLINES, response, rid);
    }
}
