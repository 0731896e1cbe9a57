/*
 * List response tagged MONITOR_SIGNALS_HEADLINES, passing its order details and client identifier
 * to the parent.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class MonitorSignalsHeadlinesRequest extends ListResponse {

    public MonitorSignalsHeadlinesRequest(OrderDetails[] ordersdtl, String clientJid) {
        super(Response.Type.MONITOR_SIGNALS_HEADLINES, ordersdtl, clientJid);
    }

}
