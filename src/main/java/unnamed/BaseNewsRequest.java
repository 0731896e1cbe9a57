/*
 * Abstract paged news request. The one-argument constructor starts at page 0, and the other passes
 * the page through.
 */
package unnamed;

import com.veldefen.news.framework.requests.model.SourcedRequestModel;

public abstract class BaseNewsRequest extends PagedNewsRequest {

    public BaseNewsRequest(SourcedRequestModel aRequest) {
        this(aRequest, 0);
    }

    public BaseNewsRequest(SourcedRequestModel aRequest, int aPage) {
        super(aRequest, aPage);
    }

}
