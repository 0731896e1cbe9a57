/*
 * Parses a JSON object held in the resource's name into a title, symbol, tag and type lists, and a
 * version. Missing title or symbol become empty strings, missing arrays leave empty lists, and a
 * missing version becomes -1. Construction throws JSONException when the name is not a JSON
 * object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggedItem
        extends SymbolDescriptor {

    public final String title;

    public final String symbol;

    public final List<String> tags;

    public final List<String> types;
    public int version;

    public TaggedItem(OrderDetails resource, String template) throws JSONException {
        super(resource, template);

        JSONObject jsonObject = new JSONObject(resource.getName());

        this.title = jsonObject.optString("t", "");
        this.symbol = jsonObject.optString("s", "");

        tags = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("tg");
        if (jsonArray != null) {
            for (int i = 0, cnt = jsonArray.length(); i < cnt; i ++) {
                // Entries that optString cannot turn into a string come back as null and are
                // skipped, so the list can be shorter than the array.
                String tag = jsonArray.optString(i, null);
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }

        types = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray("tp");
        if (jsonArray != null) {
            for (int i =0, cnt = jsonArray.length(); i < cnt; i ++) {
                String type = jsonArray.optString(i, null);
                if (type != null) {
                    types.add(type);
                }
            }
        }

        // Not final, unlike the other parsed values, so it can change after parsing.
        this.version = jsonObject.optInt("v", -1);
    }

    public String getSymbol() {
        return symbol;
    }

    public List<String> getTags2() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTypes() {
        return types;
    }

    public int getVersion() {
        return version;
    }

}
