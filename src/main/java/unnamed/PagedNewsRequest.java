/*
 * Wraps a news request model with a page number; the request is fixed, while the page can change
 * through setPage.
 */
package unnamed;

import com.veldefen.news.framework.requests.model.BaseNewsRequestModel;

public abstract class PagedNewsRequest {

    public final BaseNewsRequestModel request;
    public int page;

    public PagedNewsRequest(BaseNewsRequestModel request) {
        // The page defaults to 0 when none is given.
        this(request, 0);
    }

    public PagedNewsRequest(BaseNewsRequestModel request, int page) {
        this.request = request;
        this.page = page;
    }

    public BaseNewsRequestModel.Type getRequestType() {
        return this.request.getType();
    }

    public BaseNewsRequestModel getRequest() {
        return request;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
