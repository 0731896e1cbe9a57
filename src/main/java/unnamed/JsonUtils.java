package unnamed;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON text helpers on json-simple.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The JSON value of the text (JSONObject, JSONArray, String, Number, Boolean), or null when the
     * text is null or no JSON.
     */
    public static Object parseString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONParser().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the text is a JSON value. */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONParser().parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
