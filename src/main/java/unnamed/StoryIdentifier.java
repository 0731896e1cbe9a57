/*
 * Identifies a story by the RT, TF and SID fields of a JSON response, each -1 when absent.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class StoryIdentifier {
    public final int rtType;
    public final int timeframe;
    public final int storyId;

    public StoryIdentifier(JSONObject json) {
        this.rtType = json.optInt(Field.RT.getKey(), -1);
        this.timeframe = json.optInt(Field.TF.getKey(), -1);
        this.storyId = json.optInt(Field.SID.getKey(), -1);
    }

    /**
     * Equality uses only timeframe and storyId, so two identifiers that differ only in rtType are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoryIdentifier that = (StoryIdentifier) o;

        if (timeframe != that.timeframe) return false;
        if (storyId != that.storyId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by leaving rtType out; for example, tf 2 and sid 5 give 31*2+5 = 67.
        int result = timeframe;
        result = 31 * result + storyId;
        return result;
    }

    @Override
    public String toString() {
        return "StoryIdentifier{" +
                "rt=" + rtType +
                ", tf=" + timeframe +
                ", sid=" + storyId +
                '}';
    }
}
