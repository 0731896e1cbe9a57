/*
 * A news source search that serialises its type, terms and provider paths to a compact JSON object
 * through toJson.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSourcesQuery implements SourceMarker {

    /**
     * Only 1 or 2 get past the constructor.
     */
    public final int searchType;

    /**
     * The symbols to search
     */
    public java.util.List searchTerms;

    /**
     * Provider symbols
     */
    public final String[] paths;


    /**
     * Creates a new search request
     */
    public NewsSourcesQuery(java.util.List symbolTerms,
                          int type,
                          String[] paths) {
        // Rejects any other type before any field is set.
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException("Search type can only be 1 or 0");
        }


        this.searchTerms = symbolTerms;
        this.searchType = type;
        this.paths = paths;
    }

    public int getSearchType() {
        return searchType;
    }


    @Override
    public String toJson() {
        JSONObject obj;

        try {
            obj = new JSONObject();

            obj.put("t", searchType);

            // Null or empty terms leave out the "l" key instead of writing an empty array. Each
            // element must be a String, or the cast in the loop throws ClassCastException.
            if (searchTerms != null && !searchTerms.isEmpty()) {

                JSONArray arr = new JSONArray();

                for (String s : (List<String>) searchTerms) {
                    arr.put(s);
                }

                obj.put("l", arr);
            }

            // The same rule applies to paths under "pbl". For example, type 2 with terms [A] and
            // no paths gives {"t":2,"l":["A"]}.
            if (paths != null && paths.length > 0) {
                JSONArray arr = new JSONArray();
                for (String path : paths) {
                    arr.put(path);
                }
                obj.put("pbl", arr);
            }

            return obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers must handle a null result.
        return null;
    }
}
