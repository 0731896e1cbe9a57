/*
 * Callback with one method for each JSON message and one for completion.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonCallback {

    void onComplete();

    void onMessage(JSONObject json);

}
