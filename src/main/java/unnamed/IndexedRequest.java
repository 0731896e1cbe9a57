/*
 * Pairs a paged news request built from a monitor request model with an integer index fixed at
 * construction.
 */
package unnamed;

import com.veldefen.news.framework.requests.model.MonitorRequestModel;

public class IndexedRequest extends PagedNewsRequest {
  public int index;

  public IndexedRequest(MonitorRequestModel requestModel, int index) {
    super(requestModel);
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

}
