package unnamed;

import com.veldefen.nfta.client.responses.Response;

/**
 * Fixes the response type to SNAPSHOT_SIGNALS; the orders and client id go straight to the
 * superclass.
 */
public class SnapshotSignalsResult extends ListResponse {

    public SnapshotSignalsResult(final OrderDetails[] response, final String rid) {
        super(Response.Type.SNAPSHOT_SIGNALS, response, rid);
    }
}
