/*
 * Adds nothing to BaseNewsRequest and only passes the sourced request model up to it.
 */
package unnamed;

import com.veldefen.news.framework.requests.model.SourcedRequestModel;

public class NewsRequest extends BaseNewsRequest {
    public NewsRequest(SourcedRequestModel sourcedRequestModel) {
        super(sourcedRequestModel);
    }
}
