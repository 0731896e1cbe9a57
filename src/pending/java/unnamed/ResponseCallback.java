package unnamed;

import java.io.IOException;

/**
* Callback for an async Http request.
*
*/
public interface ResponseCallback {

    /**
     * Called when the request fails
     */
    void onFailure(HttpCall request, IOException exception);

    /**
     * Called when a response is received
     */
    void onResponse(HttpCall request, Response2 response);
}
