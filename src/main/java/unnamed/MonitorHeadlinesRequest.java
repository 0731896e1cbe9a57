/*
 * Fixes the response type to monitor analyses headlines and passes the details array and label
 * through to the parent.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class MonitorHeadlinesRequest extends AnalysisHeadlinesResponse {
  public MonitorHeadlinesRequest(OrderDetails[] requestModels, String label) {
    super(Response.Type.MONITOR_ANALYSES_HEADLINES, requestModels, label);
  }
}
