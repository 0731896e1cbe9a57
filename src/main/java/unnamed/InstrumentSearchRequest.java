/*
 * Builds the JSON body of an instrument search from the fields held by JsonPayload, adding the
 * markets and providers arrays only when their lists are non-empty.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstrumentSearchRequest extends JsonPayload {

    public InstrumentSearchRequest(
        int reqType,
        SearchDirectory directory,
        String keywords,
        List symbols,
        List providers,
        int pageSize,
        int pageIndex
    ) {
        // The last JsonPayload argument is always null for this request type.
        super(reqType, directory, keywords, symbols, providers, pageSize, pageIndex, null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject content = new JSONObject();
        content.put("count", this.limit);
        content.put("index", this.count);
        content.put("req_type", this.id);
        content.put("directory", this.kind.getName());
        content.put("search", this.title);
        // A null or empty list omits the key entirely rather than sending an empty array.
        if (this.items != null && !this.items.isEmpty()) {
            JSONArray assets = new JSONArray(this.items);
            content.put("markets", assets);
        }

        if (this.options != null && !this.options.isEmpty()) {
            JSONArray providers = new JSONArray(this.options);
            content.put("providers", providers);
        }

        return content;
    }
}
