/*
 * Wraps the Subscription parsed from the first object of a JSON array.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class FirstItemHolder {
    public Subscription parsed;

    /**
     * Throws JSONException when the array is empty or its first element is not an object; later
     * elements are ignored.
     */
    public static FirstItemHolder parseFrom(JSONArray array) throws JSONException {
        FirstItemHolder holder = new FirstItemHolder();
        holder.setParsed(Subscription.fromJson(array.getJSONObject(0)));
        return holder;
    }

    public Subscription getParsed() {
        return parsed;
    }

    public void setParsed(Subscription parsed) {
        this.parsed = parsed;
    }
}
