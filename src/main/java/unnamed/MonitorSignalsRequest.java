/*
 * Wraps an OrderDetails array and a request id as a list response typed MONITOR_SIGNALS.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class MonitorSignalsRequest extends ListResponse {

    public MonitorSignalsRequest(final OrderDetails[] response, final String rid) {
        super(Response.Type.MONITOR_SIGNALS, response, rid);
    }

}
