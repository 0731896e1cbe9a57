/*
 * Wraps a JSON array of subscriptions, holding both the parsed Subscription objects and the array
 * it was parsed from.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordList {
    public List items;
    public JSONArray jsonArray;

    public RecordList() {
        items = new ArrayList<>();
    }

    /**
     * The subscriptions of a server answer, one per array element.
     */
    public RecordList(JSONArray json) throws JSONException {
        this();
        for (int i = 0; i < json.length(); i++) {
            addItem(Subscription.fromJson(json.getJSONObject(i)));
        }
        this.jsonArray = json;
    }

    public static RecordList fromJson(JSONArray json) throws JSONException {
        return new RecordList(json);
    }

    public void addItem(Subscription item) {
        this.items.add(item);
    }

    /**
     * Returns the stored array's text, not the items, so items added through addItem are not
     * reflected. A list made with the no-argument constructor has no array, and this call throws
     * NullPointerException.
     */
    public String toJsonString() {
        return jsonArray.toString();
    }

    public List getItems() {
        return items;
    }
}
