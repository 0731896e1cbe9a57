/*
 * Base for payloads that serialize to JSON: it holds a search kind, title, item and option lists,
 * a count, a limit, a context and a mutable note. Subclasses supply toJson, and toJsonString and
 * toString build on it.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPayload {
    public final List items;
    public final List options;
    public final int id;
    public final int limit;
    public final String title;
    public int count;
    public final SearchDirectory kind;
    public String note;

    public final PayloadContext info;

    public JsonPayload(int id, SearchDirectory kind, String title, List items, List options, int count, int limit, PayloadContext info) {
        this.id = id;
        this.kind = kind;
        this.info = info;
        this.title = title;
        this.items = items;
        this.options = options;
        this.count = count;
        this.limit = limit;
        // The note starts empty rather than null, so getNote returns null only after setNote is
        // given null.
        this.note = "";
    }

    public abstract JSONObject toJson() throws JSONException;

    public final String toJsonString() throws JSONException {
        return toJson().toString();
    }

    public String getNote() {
        return note;
    }

    public final SearchDirectory getKind() {
        return kind;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(toJsonString());
            sb.append("]");
            return sb.toString();
        } catch (JSONException ex) {
            // If serialization fails, toString falls back to Object's default form instead of
            // throwing; otherwise the JSON is wrapped in square brackets.
            return super.toString();
        }
    }
}
