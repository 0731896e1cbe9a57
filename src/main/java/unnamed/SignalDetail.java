/*
 * Value object that parses two JSON strings into a StoryIdentifier and a TradeSignal, and keeps a
 * timestamp and a source. Equality and hash use only newsId, so two details with the same id but a
 * different signal, timestamp or source are equal.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalDetail {
    public final int timestamp;
    public final String signalSource;
    public final TradeSignal newsHeadline;
    public final StoryIdentifier newsId;

    public SignalDetail(String newsHeadline, String id, int timestamp, String source) throws JSONException {
        super();
        // The null check runs before any parsing; malformed JSON then raises JSONException from
        // the constructor.
        if (newsHeadline == null || id == null) {
            throw new NullPointerException("News headline and id string cannot be null!");
        }
        this.timestamp = timestamp;
        this.signalSource = source;
        // The first string argument is parsed into newsId and the second into the newsHeadline
        // field.
        this.newsId = new StoryIdentifier(new JSONObject(newsHeadline));
        this.newsHeadline = new TradeSignal(new JSONObject(id));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SignalDetail that = (SignalDetail) o;

        return this.newsId.equals(that.newsId);
    }

    @Override
    public int hashCode() {
        return this.newsId.hashCode();
    }

    @Override
    public String toString() {
        // signalSource is not part of the text.
        return "SignalDetail{newsHeadline=" + this.newsHeadline + ", newsId=" + this.newsId + ", timestamp=" + this.timestamp + '}';
    }
}
