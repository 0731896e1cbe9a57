/*
 * Parses a JSON tree of news sources for one language into read-only lists: each source lists its
 * types, and each type may list countries. The constructors read short keys and fill missing names
 * and counts with defaults. A single source or type that fails to parse is logged and skipped,
 * while a missing required field at the current level throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourcesBySource {
    public final String language;
    public final List<SourceDetails> sources;

    /**
     * Stores the given list as passed, without the unmodifiable wrapper the JSON constructor
     * applies.
     */
    public SourcesBySource(String language, List<SourceDetails> sources) {
        this.language = language;
        this.sources = sources;
    }

    /**
     * Reads "l" and the "s" array; both are required, so a missing one throws JSONException.
     */
    public SourcesBySource(JSONObject jobj) throws JSONException {
        this.language = jobj.getString("l");
        JSONArray sourcesA = jobj.getJSONArray("s");
        List<SourceDetails> sourceDetailsList = new ArrayList<SourceDetails>();
        for (int i = 0; i < sourcesA.length(); i++) {
            // getJSONObject sits outside the try, so an element that is not an object aborts the
            // whole parse, while a bad object drops only that one source.
            JSONObject jsrc = sourcesA.getJSONObject(i);
            try {
                sourceDetailsList.add(new SourceDetails(jsrc));
            } catch (JSONException e) {
                // TODO handle exception
                e.printStackTrace();
            }
        }
        // Wrapped unmodifiable so callers cannot change the parsed sources.
        this.sources = Collections.unmodifiableList(sourceDetailsList);
    }

    public String getLanguage() {
        return language;
    }

    public List<SourceDetails> getSources() {
        return sources;
    }

    @Override
    public String toString() {
        return "SourcesBySource{" +
                "language='" + language + '\'' +
                ", sources=" + sources +
                '}';
    }

    /**
     * One source: "s" is its code, "sn" its display name, which falls back to the code, and "cnt"
     * its news count, -1 when absent. For example, {"s":"AB","t":[]} gives sourceName "AB",
     * newsCount -1 and no types.
     */
    public static class SourceDetails {
        public final String source;
        public final String sourceName;
        public final int newsCount;
        public final List<SourceDetailsType> types;

        public SourceDetails(JSONObject jobj) throws JSONException {
            this.source = jobj.getString("s");
            this.sourceName = jobj.optString("sn", source);
            this.newsCount = jobj.optInt("cnt", -1);
            // The "t" array is required; each type that fails to parse is skipped, just as sources
            // are.
            JSONArray typesA = jobj.getJSONArray("t");
            List<SourceDetailsType> sourceDetailsTypeList = new ArrayList<>();
            for (int i = 0; i < typesA.length(); i++) {
                JSONObject jtype = typesA.getJSONObject(i);
                try {
                    sourceDetailsTypeList.add(new SourceDetailsType(jtype));
                } catch (JSONException e) {
                    // TODO handle exception
                    e.printStackTrace();
                }
            }
            this.types = Collections.unmodifiableList(sourceDetailsTypeList);
        }

        public String getSource() {
            return source;
        }

        public String getSourceName() {
            return sourceName;
        }

        public List<SourceDetailsType> getTypes() {
            return types;
        }

        @Override
        public String toString() {
            return new StringBuffer("SourceDetails{")
                    .append("source='").append(source).append('\'')
                    .append(", sourceName='").append(sourceName).append('\'')
                    .append(", newsCount=").append(newsCount)
                    .append(", types=").append(types)
                    .append('}').toString();
        }
    }

    /**
     * One type: "t" is required, "tn" defaults to the value of "t", and "cnt" defaults to -1.
     */
    public static class SourceDetailsType {
        public final String type;
        public final String typeName;
        public final int newsCount;
        public final List<String> countries;

        public SourceDetailsType(JSONObject jobj) throws JSONException {
            this.type = jobj.getString("t");
            this.typeName = jobj.optString("tn", type);
            this.newsCount = jobj.optInt("cnt", -1);
            // Countries are optional: a missing "c" yields an empty list, so getCountries never
            // returns null. A country that fails to read throws out of this constructor, and the
            // enclosing loop then drops the whole type.
            JSONArray countriesA = jobj.optJSONArray("c");
            if (countriesA != null) {
                List<String> countryList = new ArrayList<String>(countriesA.length());
                for (int i = 0; i < countriesA.length(); i++) {
                    countryList.add(countriesA.getString(i));
                }
                this.countries = Collections.unmodifiableList(countryList);
            } else {
                this.countries = Collections.emptyList();
            }
        }

        public List<String> getCountries() {
            return countries;
        }

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        @Override
        public String toString() {
            return new StringBuffer("SourceDetailsType{")
                    .append("type='").append(type).append('\'')
                    .append(", typeName='").append(typeName).append('\'')
                    .append(", newsCount=").append(newsCount)
                    .append(", countries=").append(countries)
                    .append('}').toString();
        }
    }
}
