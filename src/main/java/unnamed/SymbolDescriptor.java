/*
 * Describes a symbol entry copied from an OrderDetails item, plus an optional info block parsed
 * from JSON embedded in the key. Equality and hash code depend only on revision, name and key, so
 * two descriptors that differ only in description, entries, tags, enabled state or info are equal.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SymbolDescriptor {

    public final String key;

    public final int revision;

    public final String name;

    public final String description;

    public final List entries;

    public final boolean enabled;

    public final List tags;

    public InfoBlock info;

    public SymbolDescriptor(OrderDetails item, String name) {
        // Key, revision, description, entries, enabled and tags are read from the item; only name
        // comes from the caller. A null key throws NullPointerException at indexOf.
        this.key = item.getSymbol();
        this.revision = item.getCount();
        this.name = name;
        this.description = item.getStatus();

        this.entries = item.getAlerts();
        this.enabled = item.getActive();
        this.tags = item.getNotes();

        // the key may carry a JSON block after the first "@"
        int index = key.indexOf("@");
        // index > 0, so a key starting with "@" gets no info block. For "ABC@{...}" or
        // "ABC@SYMBOL{...}" the text from the first "{" after the "@", "{...}", is parsed.
        int start = index > 0 ? key.indexOf("{", index) : -1;
        if (start > 0) {
            String json = key.substring(start);
            try {
                // Any JSON error, including a missing Inf object, leaves info null.
                info = new InfoBlock(new JSONObject(json));
            } catch (JSONException ignore) { }
        }
    }

    public List getEntries() {
        return entries;
    }

    public List getTags() {
        return tags;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getInfoCode() {
        // Null when the key had no readable info block; an info block without PBL gives the empty
        // string.
        return info != null ? info.getPbl() : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SymbolDescriptor)) return false;

        SymbolDescriptor that = (SymbolDescriptor) other;
        if (this.revision != that.revision) return false;
        // name and key must not be null, or equals and hashCode throw NullPointerException.
        if (!this.name.equals(that.name)) return false;
        if (!this.key.equals(that.key)) return false;

        return true;
    }

    public String getKey() {
        return key;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal descriptors get equal hash codes.
        int result = name.hashCode();
        result = 31 * result + revision;
        result = 31 * result + key.hashCode();
        return result;
    }

    public static class InfoBlock {

        public final JSONObject json;

        public String pbl;

        /**
         * Throws JSONException when Inf is absent or not an object, which the outer constructor
         * catches and ignores.
         */
        public InfoBlock(JSONObject json) throws JSONException {
            this.json = json;
            pbl = json.getJSONObject("Inf").optString("PBL");
        }

        public String getPbl() {
            return pbl;
        }
    }

}
