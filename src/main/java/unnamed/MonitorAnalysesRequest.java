/*
 * Creates an instrument request of type MONITOR_ANALYSES and passes the number and string through.
 */
package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

public class MonitorAnalysesRequest extends InstrumentRequest {
    public MonitorAnalysesRequest(int i, String str) {
        super(NftaRequest.Type.MONITOR_ANALYSES, i, str);
    }
}
