/*
 * Immutable analysis headline whose equality and hash rest on the parsed story identifier alone,
 * while its ordering rests on the timestamp alone.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analysis headline with its story identifier, timestamp and provider;
 * sorts newest first.
 */
public class AnalysisHeadline implements Comparable {


    /**
     * Text of the headline
     */
    public final String title;

    /**
     * Story identifier, parsed from JSON
     */
    public final AnalysisIdentifier headline;

    /**
     * Timestamp of the headline
     */
    public final int timestamp;

    /**
     * Provider of the headline
     */
    public final String provider;


    public AnalysisHeadline(String title, String headline, String provider, int timestamp) throws JSONException {
        this.title = title;
        // A headline string that is not valid JSON makes the constructor throw JSONException
        // before any field is set.
        this.headline = new AnalysisIdentifier(new JSONObject(headline));
        this.timestamp = timestamp;
        this.provider = provider;
    }

    /**
     * Orders newest first by returning -1 when this timestamp is larger, for example 200 against
     * 100 gives -1. Comparing rather than subtracting keeps extreme int values from overflowing.
     */
    public int compareTimestamp(AnalysisHeadline another) {
        if (timestamp == another.timestamp) {
            return 0;
        }

        return timestamp < another.timestamp ? 1 : -1;
    }

    public AnalysisIdentifier getHeadline() {
        return headline;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not an AnalysisHeadline throws ClassCastException. Two headlines
        // with equal timestamps compare as 0 even when equals is false.
        return compareTimestamp((AnalysisHeadline) another);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalysisHeadline that = (AnalysisHeadline) o;

        return headline.equals(that.headline);

    }

    @Override
    public int hashCode() {
        return headline.hashCode();
    }

    @Override
    public String toString() {
        return "AnalysisSimpleHeadline{" +
                "headline='" + title + '\'' +
                ", id=" + headline +
                ", timestamp=" + timestamp +
                ", provider=" + provider +
                '}';
    }
}
