/*
 * Callback with separate methods for a JSON object, an array, a status code or an empty result.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonResponseCallback {
    void onObject(JSONObject jsonObject);
    void onArray(JSONArray jsonArray);
    void onStatus(int statusCode);
    void onEmpty();
}
