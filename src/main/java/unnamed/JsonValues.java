/*
 * Reads a JSON field holding a string as a Double, or returns null when the field is absent.
 */
package unnamed;

import org.json.simple.JSONObject;

public abstract class JsonValues {

    public static Double parseDoubleField(JSONObject json, String nameKey) {
        Object obj = json.get(nameKey);
        if (obj != null) {
            return Double.parseDouble((String) obj);
        }
        return null;
    }
}
