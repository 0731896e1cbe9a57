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

    public static RecordList fromJson(JSONArray json) throws JSONException {
        RecordList recordList = new RecordList();
        for (int i = 0; i < json.length(); i++) {
            recordList.addItem(Subscription.fromJson(json.getJSONObject(i)));
        }
        recordList.jsonArray = json;
        return recordList;
    }

    public void addItem(Subscription item) {
        this.items.add(item);
    }

    public String toJsonString() {
        return jsonArray.toString();
    }

    public List getItems() {
        return items;
    }
}
