/*
 * Analysis-details response tagged MONITOR_ANALYSES, passing its order details and client
 * identifier to the parent.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class MonitorAnalysesResponse extends AnalysisDetailsResponse {

    public MonitorAnalysesResponse(OrderDetails[] ordersdtl, String clientJid) {
        super(Response.Type.MONITOR_ANALYSES, ordersdtl, clientJid);
    }
}
