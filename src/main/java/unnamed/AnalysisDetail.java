package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analysis as the analyses server delivers it: the story identifier (request type, timeframe, article id),
 * the parsed headline body (partner, trend, strategies, chart levels), the provider it came from and its
 * timestamp in seconds. Like {@link AnalysisHeadline}, two details are the same analysis when their story
 * identifiers are equal.
 */
public class AnalysisDetail {

    /** The headline body: partner, headline, trend, strategies and chart levels. */
    public final NewsHeadline newsHeadline;

    /** The story identifier, parsed from its JSON. */
    public final AnalysisIdentifier newsId;

    /** Seconds since the epoch; -1 when the server sent none. */
    public final int timestamp;

    /** The provider the analysis came from. */
    public final String id;

    /**
     * headline and identifier are JSON object strings; invalid JSON throws JSONException.
     */
    public AnalysisDetail(String headline, String identifier, int timestamp, String provider) throws JSONException {
        this(new NewsHeadline(new JSONObject(headline)), new AnalysisIdentifier(new JSONObject(identifier)), timestamp,
                provider);
    }

    private AnalysisDetail(NewsHeadline newsHeadline, AnalysisIdentifier newsId, int timestamp, String id) {
        this.newsHeadline = newsHeadline;
        this.newsId = newsId;
        this.timestamp = timestamp;
        this.id = id;
    }

    /** The same analysis with another timestamp. */
    public static AnalysisDetail withTimestamp(AnalysisDetail detail, int timestamp) {
        return new AnalysisDetail(detail.newsHeadline, detail.newsId, timestamp, detail.id);
    }

    public NewsHeadline getNewsHeadline() {
        return newsHeadline;
    }

    public AnalysisIdentifier getNewsId() {
        return newsId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return newsId.equals(((AnalysisDetail) o).newsId);
    }

    @Override
    public int hashCode() {
        return newsId.hashCode();
    }

    @Override
    public String toString() {
        return "AnalysisDetail{" +
                "id=" + newsId +
                ", provider=" + id +
                ", timestamp=" + timestamp +
                ", headline=" + newsHeadline +
                '}';
    }
}
