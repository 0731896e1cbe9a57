/*
 * Pairs a news request model with the callback for its result and an integer request id, all set
 * once by the constructor and read back through getters.
 */
package unnamed;

import com.veldefen.news.framework.requests.model.BaseNewsRequestModel;

public class NewsRequestWrapper
{

	public BaseNewsRequestModel request;
	public NewsRequestManager.RequestCallback callback;
	public int requestId;

	public NewsRequestWrapper(BaseNewsRequestModel req, NewsRequestManager.RequestCallback callback, int requestId)
	{
		this.request = req;
		this.callback = callback;
		this.requestId = requestId;
	}

	public int getRequestId()
	{
		return requestId;
	}

	public NewsRequestManager.RequestCallback getCallback()
	{
		return callback;
	}

	public BaseNewsRequestModel getRequest()
	{
		return request;
	}

}
